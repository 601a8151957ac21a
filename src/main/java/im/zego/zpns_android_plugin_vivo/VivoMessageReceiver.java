/*
 * Receives callbacks from the vivo push SDK. Notification clicks and pass-through messages are
 * each turned into a ZPNsMessage with the VIVO source and handed to ZPNsBroadcastDispatcher, while
 * a received registration ID is only logged. In both message cases the message params become the
 * JSON extras string.
 */
package im.zego.zpns_android_plugin_vivo;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.ZPNsBridge;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;

import org.json.JSONObject;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = "ZPNsVivoReceiver";

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The superclass handler runs first. The ID then goes to both the Android log and the ZPNs
        // log but is not dispatched from here.
        super.onReceiveRegId(context, regId);
        Log.i(TAG, "onReceiveRegId: " + regId);
        ZPNsBridge.zpnsLogInfo(TAG, "onReceiveRegId : " + regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        JSONObject extras = new JSONObject(message.getParams());
        // The long message ID is narrowed to int, so only its low 32 bits become notifyId.
        ZPNsMessage zpnsMessage = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.VIVO)
                .content(message.getContent())
                .extras(extras.toString())
                .title(message.getTitle())
                .pushMessage(message)
                .notifyId((int) message.getMsgId())
                .pushType(ZPNsType.NOTIFICATION_CLICK).build();

        ZPNsBroadcastDispatcher.create(context).messageDispatch(zpnsMessage);
        ZPNsBridge.zpnsLogInfo(TAG, "onNotificationClicked. title: " + zpnsMessage.getTitle()
                + ",content: " + zpnsMessage.getContent() + ", extras: " + zpnsMessage.getExtras());
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage vivoMessage) {
        JSONObject extras = new JSONObject(vivoMessage.getParams());
        // Unlike a click, only the message body, the params and the NOTIFICATION_THROUGH type are
        // set; no title, raw message or notify ID is attached.
        ZPNsMessage zpnsMessage = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.VIVO)
                .content(vivoMessage.getMessage())
                .extras(extras.toString())
                .pushType(ZPNsType.NOTIFICATION_THROUGH).build();

        ZPNsBroadcastDispatcher.create(context).messageDispatch(zpnsMessage);
        ZPNsBridge.zpnsLogInfo(TAG, "onMessageReceived. title: " + zpnsMessage.getTitle()
                + ",content: " + zpnsMessage.getContent() + ", extras: " + zpnsMessage.getExtras());
    }
}
