/*
 * Huawei HMS service that receives the platform's callbacks and forwards them to
 * ZPNsBroadcastDispatcher. Incoming pass-through messages become ZPNsMessage objects of type
 * NOTIFICATION_THROUGH and go through messageDispatch. New tokens become successful
 * ZPNsRegisterMessage results and go through commandDispatch. The dispatcher is always obtained
 * with the application object, so if this service creates the shared dispatcher first, it holds
 * the application context.
 */
package im.zego.zpns_android_plugin_huawei;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.ZPNsBridge;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;

import org.json.JSONObject;

/**
 * 华为推送透传
 */
public class HuaWeiMessageService extends HmsMessageService {

    public static final String TAG = "ZPNsHWService";

    /**
     * Title and content fall back to "" only when the data map lacks those keys.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String title = "";
        String content = "";

        // Notification fields take precedence. Only without them are title and content read from
        // the data map, each on its own.
        if (message.getNotification() != null){
            title = message.getNotification().getTitle();
            content = message.getNotification().getBody();
        } else {
            if (message.getDataOfMap().containsKey("title")) {
                title = message.getDataOfMap().get("title");
            }
            if(message.getDataOfMap().containsKey("content")){
                content = message.getDataOfMap().get("content");
            }
        }

        // Built only for logging. getData is printed twice, under the "get Data" and "getDataMap"
        // labels.
        String addition = "get Data: " + message.getData()
                + " getFrom: " + message.getFrom()
                + " getTo: " + message.getTo()
                + " getMessageId: " +message.getMessageId()
                + " getSendTime: " + message.getSentTime()
                + " getDataMap: " + message.getData()
                + " getMessageType: " +message.getMessageType()
                + " getTtl: " + message.getTtl()
                + " getCollapseKey: "+ message.getCollapseKey();

        Log.i(TAG, "onMessageReceived is called. title: " + title + " content: " + content + " " + addition);

        // The whole data map becomes the extras string. An empty map gives "{}", so the extras are
        // never empty.
        JSONObject jsonObject = new JSONObject(message.getDataOfMap());

        // The NOTIFICATION_THROUGH type makes the dispatcher send method "on_through_message". The
        // service's own thread is handled by messageDispatch, which moves work off the main
        // thread.
        ZPNsMessage zpnsMessage = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.HUAWEI)
                .pushMessage(message)
                .title(title)
                .content(content)
                .extras(jsonObject.toString())
                .pushType(ZPNsType.NOTIFICATION_THROUGH)
                .build();
        //推送消息分发
        ZPNsBroadcastDispatcher.create(getApplication()).messageDispatch(zpnsMessage);

        // This may run before delivery finishes, since messageDispatch can hand delivery to
        // ExecutorProxy.
        ZPNsBridge.zpnsLogInfo(TAG,
                "onMessageReceived. title: " + title +
                        ",content: " + content +
                        ", extras: " + zpnsMessage.getExtras() +
                        ", src remote msg params: " + addition);
    }


    /**
     * Adds nothing; it returns whatever the HMS base class returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * If the token changes, the onNewToken method is called back to obtain the new token.
     */
    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken: " + token);
        // A null or empty token is logged but not reported.
        if (!TextUtils.isEmpty(token)) {
            // get token
            refreshedTokenToServer(token);
            ZPNsBridge.zpnsLogInfo(TAG, "onNewToken: " + token);
        }
    }

    /**
     * bundle 暂未使用
     */
    @Override
    public void onNewToken(String token, Bundle bundle) {
        // The bundle is ignored, so both onNewToken overloads report a token the same way.
        Log.i(TAG, "onNewTokenAndBundle: " + token);
        if (!TextUtils.isEmpty(token)) {
            refreshedTokenToServer(token);
            ZPNsBridge.zpnsLogInfo(TAG, "onNewTokenAndBundle: " + token);
        }
    }

    /**
     * 更新 token 到上层
     */
    private void refreshedTokenToServer(final String token) {
        // Always reported as SUCCESS with the token as the command result. The dispatcher sends it
        // with method "on_registered" from a background executor.
        ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                .errorCode(ZPNsErrorCode.SUCCESS)
                .pushSource(ZPNsConstants.PushSource.HUAWEI)
                .commandResult(token);

        ZPNsBroadcastDispatcher.create(getApplication()).commandDispatch(builder.build());
    }


}
