/*
 * Handles Heytap data-message callbacks in the same way as the other OPPO data service, logging
 * under its own tag. Each DataMessage becomes a NOTIFICATION_THROUGH ZPNsMessage with the OPPO
 * source and goes through ZPNsBroadcastDispatcher before being logged.
 */
package im.zego.zpns_android_plugin_oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.ZPNsBridge;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;
import im.zego.zpns.internal.util.Converter;

import java.util.Map;

import org.json.JSONObject;

public class OppoDataMessage extends DataMessageCallbackService {
    public static final String TAG = "ZPNsOppoNewService";

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        // Remains an empty string when the map conversion or JSON construction throws; dispatch is
        // not skipped in that case.
        String extras = "";
        try {
            Map<String, Object> resultMap = Converter.ObjectToMap(dataMessage);
            extras = new JSONObject(resultMap).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Title and content are read straight from the DataMessage, and the full object is
        // attached as pushMessage.
        ZPNsMessage zpnsMessage = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.OPPO)
                .title(dataMessage.getTitle())
                .content(dataMessage.getContent())
                .extras(extras)
                .pushMessage(dataMessage)
                .pushType(ZPNsType.NOTIFICATION_THROUGH).build();

        ZPNsBroadcastDispatcher.create(context).messageDispatch(zpnsMessage);
        ZPNsBridge.zpnsLogInfo(TAG, "onMessageReceived. title: " + zpnsMessage.getTitle()
                        + ",content: " + zpnsMessage.getContent() + ", extras: " + zpnsMessage.getExtras());
    }

}
