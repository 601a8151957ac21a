/*
 * Connects the ZPNs push layer to the Heytap push SDK under the OPPO source. register initializes
 * the SDK and checks the configured key and secret. It then starts an asynchronous registration
 * whose onRegister callback dispatches either the token or a failure through
 * ZPNsBroadcastDispatcher. unRegister and the badge setter call the SDK or the platform directly,
 * and getZPNsMessage rebuilds a click message from a launch Intent's extras.
 */
package im.zego.zpns_android_plugin_oppo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.basic.PushClient;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;
import im.zego.zpns.util.ZPNsConfig;

import org.json.JSONObject;

public class OppoPushClient extends PushClient {

    private volatile boolean isRegister = true;

    public OppoPushClient(ZPNsConfig config) {
        super(config);
    }

    /**
     * Catches Error as well as Exception, so a missing or failing SDK class makes this return
     * false instead of propagating.
     */
    public static boolean isSupportPush(final Context context) {
        boolean isSupport = false;
        try {
            isSupport = HeytapPushManager.isSupportPush(context);
        } catch (Exception | Error e) {

        }
        return isSupport;
    }

    @Override
    public ZPNsErrorCode register(final Context context) {
        // The SDK is initialized before the key check, so this runs even when registration is
        // refused for a missing key or secret.
        HeytapPushManager.init(context, false);
        String appKey = config.oppoAppKey;
        String appSecret = config.oppoAppSecret;
        // A missing key or secret dispatches APPID_KEY_ERROR with no token, and nothing is
        // registered.
        if (appKey == null || appSecret == null) {
            ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder().errorCode(ZPNsErrorCode.APPID_KEY_ERROR)
                    .pushSource(ZPNsConstants.PushSource.OPPO)
                    .commandResult(null);
            ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
            return ZPNsErrorCode.APPID_KEY_ERROR;
        }

        HeytapPushManager.register(context, appKey, appSecret, new ICallBackResultService() {

            @Override
            public void onRegister(int code, String regid, String s2, String s3) {
                /**
                 * 动态注册成功回调推送通道的注册信息，regid表示动态获取的Token信息
                 */
                // code 为注册结果 0 成功 其他：失败
                ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                        .errorCode(code == 0 ? ZPNsErrorCode.SUCCESS : ZPNsErrorCode.OBTAIN_PUSH_ID_FAILS)
                        .pushSource(ZPNsConstants.PushSource.OPPO);

                // 只有注册成功才返回 token
                builder.commandResult(code == 0 ? regid : null);
                if (code != 0) {
                    // On failure the callback's second argument is passed on as the message text,
                    // not as a token.
                    builder.msg(regid);
                }
                ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
            }

            @Override
            public void onUnRegister(int code, String regid, String s2) {

            }

            @Override
            public void onSetPushTime(int code, String s2) {
                /**
                 * 设置PUSH时间回调，code为0表示成功，其他为失败
                 */
            }

            @Override
            public void onError(int errCode, String msg, String packageName, String token) {

            }

            @Override
            public void onGetPushStatus(int code, int status) {

            }

            @Override
            public void onGetNotificationStatus(int code, int status) {

            }
        });
        // Asked right after register is called, without waiting for onRegister. The SUCCESS
        // returned below only means that registration was started; the real outcome arrives
        // through the dispatcher.
        HeytapPushManager.requestNotificationPermission();
        return ZPNsErrorCode.SUCCESS;
    }

    @Override
    public ZPNsErrorCode unRegister(Context context) {
        // The SDK's unregister result is not observed, and SUCCESS is returned unconditionally.
        HeytapPushManager.unRegister();
        return ZPNsErrorCode.SUCCESS;
    }

    @Override
    public void setApplicationIconBadgeNumber(Context context, int badgeNum) {
        // Sets the badge through the content provider method setAppBadgeCount, passing the count
        // under the key app_badge_count.
        Bundle bundle = new Bundle();
        bundle.putInt("app_badge_count", badgeNum);
        context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                "setAppBadgeCount", null, bundle);
    }

    @Override
    public ZPNsConstants.PushSource getType() {
        return ZPNsConstants.PushSource.OPPO;
    }

    @Override
    public ZPNsMessage getZPNsMessage(Intent intent) {
        // Every result is a NOTIFICATION_CLICK from OPPO; the request ID and payload are filled
        // only when the Intent has extras.
        Bundle bundle = intent.getExtras();
        ZPNsMessage.Builder builder = ZPNsMessage.builder();
        builder.pushType(ZPNsType.NOTIFICATION_CLICK);
        builder.pushSource(ZPNsConstants.PushSource.OPPO);

        if (bundle != null) {
            String zpns = bundle.getString("zego",  "");
            try {
                JSONObject jsonObject = new JSONObject(zpns);
                // A request ID is taken only when the zego extra parses as JSON with version 1. A
                // missing extra, bad JSON, another version or a missing zpns_request_id all leave
                // it unset, and the exception is swallowed.
                if (jsonObject.getInt("version") == 1) {
                    builder.requestID(jsonObject.getString("zpns_request_id"));
                }
            } catch (Exception | Error e) {

            }
            // The payload extra is copied as is, defaulting to an empty string.
            builder.payload(bundle.getString("payload",  ""));
        }

        return builder.build();
    }
}
