/*
 * Receives Xiaomi push callbacks and turns them into the push layer's own message objects. The
 * pass-through, notification-arrived and notification-clicked callbacks each copy the title, the
 * body and the extra map into a ZPNsMessage. The two notification callbacks also copy the notify
 * ID. Each message is tagged with its own push type and handed to a broadcast dispatcher created
 * from the callback's context. Command results are split on the command name: a registration
 * result becomes a ZPNsRegisterMessage that is dispatched. Alias, account, topic and accept-time
 * results only update this receiver's fields, and only when the result code is zero.
 */
package im.zego.zpns_android_plugin_xiaomi;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.ZPNsBridge;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Every write to the fields below is guarded by a zero result code, so each field keeps the
 * argument of the last successful command of its kind.
 */
public class XiaoMiMessageReceiver extends PushMessageReceiver {
    final String TAG = "ZPNsXiaoMiReceiver";

    private String mRegId;
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private String mAccount;
    private String mTopic;

    /**
     * Formats the current time as month-day plus clock time; a new SimpleDateFormat is built on
     * each call because instances of that class are not thread-safe.
     */
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * Joins the values with single spaces and also pads both ends, so {"a", "b"} gives " a b " and
     * an empty array gives " ".
     */
    public String arrayToString(String[] strArray) {
        String str = " ";
        for (String value : strArray) {
            str = str + value + " ";
        }
        return str;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Log.i(TAG, "onReceivePassThroughMessage is called. " + miPushMessage.toString());
        // The extra map is re-serialized as JSON text so the dispatched message carries extras as
        // a single string; without a map it is "{}".
        JSONObject object = miPushMessage.getExtra() != null ? new JSONObject(miPushMessage.getExtra()) : new JSONObject();
        // Pass-through messages get no notify ID here, and their body comes from getContent.
        ZPNsMessage message = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.XIAOMI)
                .title(miPushMessage.getTitle())
                .content(miPushMessage.getContent())
                .extras(object.toString())
                .pushMessage(miPushMessage)
                .pushType(ZPNsType.NOTIFICATION_THROUGH)
                .build();
        ZPNsBroadcastDispatcher.create(context).messageDispatch(message);
        ZPNsBridge.zpnsLogInfo(TAG, "onMessageReceived. title: " +message.getTitle()+
                ",content: " +message.getContent() + ", extras: " + message.getExtras());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.i(TAG, "onNotificationMessageClicked is called. " + miPushMessage.toString());
        JSONObject object = miPushMessage.getExtra() != null ? new JSONObject(miPushMessage.getExtra()) : new JSONObject();
        // Same mapping as the pass-through case, but typed NOTIFICATION_CLICK and with the notify
        // ID added.
        ZPNsMessage message = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.XIAOMI)
                .content(miPushMessage.getContent())
                .extras(object.toString())
                .pushMessage(miPushMessage)
                .title(miPushMessage.getTitle())
                .notifyId(miPushMessage.getNotifyId())
                .pushType(ZPNsType.NOTIFICATION_CLICK)
                .build();
        ZPNsBroadcastDispatcher.create(context).messageDispatch(message);
        ZPNsBridge.zpnsLogInfo(TAG, "onNotificationClicked. title: " +message.getTitle()+
                ",content: " +message.getContent() + ", extras: " + message.getExtras());

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Log.i(TAG, "onNotificationMessageArrived is called. " + miPushMessage.toString());
        JSONObject object = miPushMessage.getExtra() != null ? new JSONObject(miPushMessage.getExtra()) : new JSONObject();
        // Unlike the click callback, the body here comes from getDescription rather than
        // getContent.
        ZPNsMessage message = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.XIAOMI)
                .content(miPushMessage.getDescription())
                .extras(object.toString())
                .pushMessage(miPushMessage)
                .title(miPushMessage.getTitle())
                .notifyId(miPushMessage.getNotifyId())
                .pushType(ZPNsType.NOTIFICATION_ARRIVED)
                .build();
        ZPNsBroadcastDispatcher.create(context).messageDispatch(message);
        ZPNsBridge.zpnsLogInfo(TAG, "onNotificationArrived. title: " +message.getTitle()+
                ",content: " +message.getContent() + ", extras: " + message.getExtras());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.i(TAG, "onCommandResult is called. " + miPushCommandMessage.toString());

        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();

        // Missing arguments become null: with one argument cmdArg2 is null, and with a null or
        // empty list both are null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // The source and the raw command message are set once here, because both the register
        // branch and the unregister branch build from this builder.
        ZPNsRegisterMessage.Builder registerMessageBuilder = ZPNsRegisterMessage.builder()
                .pushSource(ZPNsConstants.PushSource.XIAOMI)
                .pushMessage(miPushCommandMessage);
        // Both "register" and "Registration" count as a registration result, which is sent on
        // through commandDispatch.
        if ("register".equals(command) || "Registration".equals(command)) {
            registerMessageBuilder.pushCmdType(ZPNsConstants.PushCmdType.REGISTER);
            registerMessageBuilder.commandResult(cmdArg1);
            // Result code 0 maps to SUCCESS; any other code maps to OBTAIN_PUSH_ID_FAILS, with the
            // SDK's reason text as the message.
            if (miPushCommandMessage.getResultCode() == 0) {
                registerMessageBuilder.errorCode(ZPNsErrorCode.SUCCESS);
            } else {
                registerMessageBuilder.errorCode(ZPNsErrorCode.OBTAIN_PUSH_ID_FAILS);
                registerMessageBuilder.msg(miPushCommandMessage.getReason());
            }
            ZPNsBroadcastDispatcher.create(context).commandDispatch(registerMessageBuilder.build());
        } else if ("unregister".equals(command)) {
            // Unregister uses the same result-code mapping as register, including
            // OBTAIN_PUSH_ID_FAILS for a non-zero code.
            registerMessageBuilder.pushCmdType(ZPNsConstants.PushCmdType.UNREGISTER);
            registerMessageBuilder.commandResult(cmdArg1);
            if (miPushCommandMessage.getResultCode() == 0) {
                registerMessageBuilder.errorCode(ZPNsErrorCode.SUCCESS);
            } else {
                registerMessageBuilder.errorCode(ZPNsErrorCode.OBTAIN_PUSH_ID_FAILS);
                registerMessageBuilder.msg(miPushCommandMessage.getReason());
            }
        } else if ("set-alias".equals(command)) {
            // A failed set-alias result leaves the stored alias unchanged.
            if (miPushCommandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // unset-alias also stores its first argument, so mAlias holds the argument of
            // whichever alias command last succeeded.
            if (miPushCommandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time is the only command that reads the second argument: cmdArg1 becomes the
            // start time and cmdArg2 the end time.
            if (miPushCommandMessage.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.i(TAG, "onReceiveRegisterResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // On a zero result code, the first argument is kept as the registration ID; any other
        // command or code leaves mRegId as it was.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
    }
}
