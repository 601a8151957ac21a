/*
 * Huawei implementation of PushClient that gets and deletes the HMS token, sets the launcher badge
 * and turns a notification-click intent into a ZPNsMessage. register and unRegister return at once
 * and do the HMS call on a new thread. register reports its token through
 * ZPNsBroadcastDispatcher.commandDispatch, while unRegister only logs its result. getZPNsMessage
 * reads the click intent's extras into the message.
 */
package im.zego.zpns_android_plugin_huawei;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.basic.PushClient;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;
import im.zego.zpns.util.ZPNsConfig;
import im.zego.zpns.util.ZPNsUtils;

import org.json.JSONObject;

/**
 * HuaWei user onboarding
 */
public class HuaWeiPushClient extends PushClient {

    private static final String TAG = "ZPNsHWService";
    /**
     * Set by register and used by sendRegTokenToServer on the background thread; it stays null
     * until register has run.
     */
    private Context context = null;

    public HuaWeiPushClient(ZPNsConfig config) {
        super(config);
    }

    /**
     * SUCCESS only means the request started. The real result arrives later as an "on_registered"
     * message whose error code may be OBTAIN_PUSH_ID_FAILS.
     */
    @Override
    public ZPNsErrorCode register(final Context context) {
        this.context = context;

        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = null;
                    // With no inherited config the thread exits without reporting anything, so the
                    // app never receives a registration result.
                    if (config != null) {
                        appId = config.hwAppID;
                    } else {
                        return;
                    }
                    // 带参数的getToken接口，入参appId、tokenScope，使用tokenScope参数时，scope需要参照接口定义的“申请方式”传入指定值
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if(!TextUtils.isEmpty(token)) {
                        sendRegTokenToServer(token, true, "");
                    } else {
                        // An empty token is reported as a failure even when getToken did not
                        // throw.
                        sendRegTokenToServer(token, false, "token is null");
                    }
                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);

                    // Failures report a null token with the exception's message.
                    sendRegTokenToServer(null, false, e.getMessage());
                }
            }

        }.start();

        return ZPNsErrorCode.SUCCESS;
    }


    private void sendRegTokenToServer(String token, boolean isSuccess, String msg) {
        ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                .errorCode(isSuccess ? ZPNsErrorCode.SUCCESS : ZPNsErrorCode.OBTAIN_PUSH_ID_FAILS)
                .pushSource(ZPNsConstants.PushSource.HUAWEI)
                .commandResult(token)
                .msg(msg);

        // The shared dispatcher keeps the first context it was created with, so this context is
        // used only if no earlier call created it.
        ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
    }

    /**
     * The app ID comes from the manifest meta-data "com.huawei.hms.appid", not from
     * config.hwAppID, so both must name the same app. The result is only logged, never dispatched.
     */
    @Override
    public ZPNsErrorCode unRegister(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = ZPNsUtils.getMetaStringValueByName(context, "com.huawei.hms.appid");
                    HmsInstanceId.getInstance(context).deleteToken(appId, "HCM");
                    Log.i(TAG, "token deleted successfully");
                } catch (ApiException e) {
                    Log.e(TAG, "deleteToken failed." + e);
                }
            }
        }.start();
        return ZPNsErrorCode.SUCCESS;
    }

    /**
     * Asks the Huawei launcher's content provider, through its "change_badge" call, to set the
     * badge for the package and main activity class.
     */
    @Override
    public void setApplicationIconBadgeNumber(Context context, int number) {
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", getMainActivityClass(context));
        extra.putInt("badgenumber", number);
        Uri contentUri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
        context.getContentResolver().call(contentUri, "change_badge", null, extra);
    }

    @Override
    public ZPNsConstants.PushSource getType() {
        return ZPNsConstants.PushSource.HUAWEI;
    }

    /**
     * The type is always NOTIFICATION_CLICK. With no extras the message has only its type and
     * source.
     */
    @Override
    public ZPNsMessage getZPNsMessage(Intent intent) {
        Bundle bundle = intent.getExtras();
        ZPNsMessage.Builder builder = ZPNsMessage.builder();
        builder.pushType(ZPNsType.NOTIFICATION_CLICK);
        builder.pushSource(ZPNsConstants.PushSource.HUAWEI);

        if (bundle != null) {
            // A missing "zego" extra yields "", which fails JSON parsing and is swallowed, leaving
            // no request ID.
            String zego = bundle.getString("zego", "");
            try {
                JSONObject jObj = new JSONObject(zego);
                int version = jObj.getInt("version");
                // The request ID is read only for version 1. For example,
                // {"version":1,"zpns_request_id":"r1"} gives requestID "r1", while version 2 or a
                // missing key gives none.
                if (version == 1) {
                    // use zpns_request_id
                    String requestId = jObj.getString("zpns_request_id");
                    builder.requestID(requestId);
                }
            } catch (Exception | Error e) {

            }

            // The payload defaults to "" and is set whether or not the "zego" parse succeeded.
            String payload = bundle.getString("payload", "");
            builder.payload(payload);
        }
        return builder.build();
    }

}
