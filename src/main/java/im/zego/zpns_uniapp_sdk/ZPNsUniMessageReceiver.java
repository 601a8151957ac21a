/*
 * Reads the method and the serialized message from each broadcast. A register result goes to
 * callOnRegistered. A push message is mapped to one of three event calls according to the method.
 */
package im.zego.zpns_uniapp_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;

/**
 * The app's receiver for ZPNsBroadcastDispatcher's intents. It turns each register result and push
 * message into a JSONObject of its fields and hands it to ZPNsUniEventDispatcher, by the intent's
 * "method".
 */
public class ZPNsUniMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "ZPNsUniMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        // Registered intents carry a ZPNsRegisterMessage under this key and the others a
        // ZPNsMessage, so the casts below depend on method matching the type of the message.
        Object message = intent.getSerializableExtra("zego_push_message");
        Log.i(TAG, "onReceive. method: " + method + ", message: " + message);

        if ("on_registered".equals(method)) {
            ZPNsRegisterMessage registerMessage = (ZPNsRegisterMessage) message;
            JSONObject errorInfo = new JSONObject();
            // The code goes out as its ordinal, for example SUCCESS as 0 and OBTAIN_PUSH_ID_FAILS
            // as 2.
            errorInfo.put("errorCode", registerMessage.getErrorCode().ordinal());
            errorInfo.put("pushSource", ZPNsUniConverter.convertPushSourceType(registerMessage.getPushSource()));
            errorInfo.put("commandResult", registerMessage.getCommandResult());
            errorInfo.put("msg", registerMessage.getMsg());
            ZPNsUniEventDispatcher.getInstance().callOnRegistered(errorInfo);
            return;
        }

        // Any method other than on_registered, including a missing one, is treated as a push
        // message.
        ZPNsMessage zpnsMessage = (ZPNsMessage) message;
        JSONObject messageInfo = new JSONObject();
        messageInfo.put("title", zpnsMessage.getTitle());
        messageInfo.put("content", zpnsMessage.getContent());
        messageInfo.put("payload", zpnsMessage.getPayload());
        messageInfo.put("extras", zpnsMessage.getExtras());
        messageInfo.put("requestID", zpnsMessage.getRequestID());
        messageInfo.put("pushSource", ZPNsUniConverter.convertPushSourceType(zpnsMessage.getPushSource()));
        // For a method outside these three, the JSON is built but nothing is called, so that
        // message is dropped.
        if ("on_through_message".equals(method)) {
            ZPNsUniEventDispatcher.getInstance().callOnThroughMessageReceived(messageInfo);
        } else if ("on_notification_clicked".equals(method)) {
            ZPNsUniEventDispatcher.getInstance().callOnNotificationClicked(messageInfo);
        } else if ("on_notification_arrived".equals(method)) {
            ZPNsUniEventDispatcher.getInstance().callOnNotificationArrived(messageInfo);
        }
    }
}
