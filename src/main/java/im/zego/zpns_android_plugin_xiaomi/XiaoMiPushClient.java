/*
 * Adapts the Xiaomi push SDK to the generic PushClient interface. Registration reads the app ID
 * and key from the shared ZPNsConfig and calls the SDK only from the app's main process.
 * Unregistration goes straight to the SDK. getZPNsMessage rebuilds a click message from an Intent
 * by pulling the Xiaomi message out of its extras and decoding an optional "zego" JSON entry for a
 * request ID.
 */
package im.zego.zpns_android_plugin_xiaomi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.basic.PushClient;
import im.zego.zpns.util.ZPNsConfig;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XiaoMiPushClient extends PushClient {

    private static final String TAG = "ZPNsXMPushClient";

    public XiaoMiPushClient(ZPNsConfig config) {
        super(config);
    }

    @Override
    public ZPNsConstants.PushSource getType() {
        return ZPNsConstants.PushSource.XIAOMI;
    }

    @Override
    public ZPNsErrorCode register(Context context) {
        String miAppID = this.config.miAppID;
        String miAppKey = this.config.miAppKey;
        // If either value is null, APPID_KEY_ERROR is returned without touching the SDK.
        if (miAppID != null && miAppKey != null) {
            // Outside the main process the SDK call is skipped, yet SUCCESS is still returned.
            if (shouldInit(context)) {
                MiPushClient.registerPush(context, miAppID, miAppKey);
            }
            return ZPNsErrorCode.SUCCESS;
        } else {
            return ZPNsErrorCode.APPID_KEY_ERROR;
        }
    }

    @Override
    public ZPNsErrorCode unRegister(Context context) {
        MiPushClient.unregisterPush(context);
        return ZPNsErrorCode.SUCCESS;
    }

    /**
     * Returns true only if some running process has this process's PID and a name equal to the
     * package name, which is the default name of an app's main process. A null process list or no
     * match gives false.
     */
    private boolean shouldInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ZPNsMessage getZPNsMessage(Intent intent) {
        final Bundle bundle = intent.getExtras();
        ZPNsMessage.Builder builder = ZPNsMessage.builder();
        builder.pushType(ZPNsType.NOTIFICATION_CLICK);
        builder.pushSource(ZPNsConstants.PushSource.XIAOMI);
        // With no extras, or without a "key_message" entry, the result carries only the click type
        // and the Xiaomi source.
        if (bundle != null) {
            Serializable objMessage = intent.getSerializableExtra("key_message");
            if (objMessage != null) {
                MiPushMessage message = (MiPushMessage) objMessage;
                builder.title(message.getTitle());
                builder.content(message.getDescription());
                builder.notifyId(message.getNotifyId());
                builder.pushMessage(message);
                // Extras stay unset when the message has no extra map.
                if (message.getExtra() != null) {
                    JSONObject object = new JSONObject(message.getExtra());
                    builder.extras(object.toString());
                }

                // A message without an extra map reads as one with no entries.
                Map<String, String> messageMap = message.getExtra() != null ? message.getExtra() : Collections.<String, String>emptyMap();
                // The "zego" entry is JSON text, and only version 1 is read.
                // {"version":1,"zpns_request_id":"r1"} sets request ID r1, while version 2 or a
                // malformed value leaves it unset, because any exception or error is swallowed.
                String zegoExtra = messageMap.get("zego");
                if(zegoExtra != null) {
                    try {
                        JSONObject extraObject = new JSONObject(zegoExtra);
                        int version = extraObject.getInt("version");
                        if(version == 1) {
                            String requestID = extraObject.getString("zpns_request_id");
                            builder.requestID(requestID);
                        }
                    } catch (Exception | Error ignore) {
                    }
                }

                // The payload is passed through as-is and is null when the entry is absent.
                String payload = messageMap.get("payload");
                builder.payload(payload);
            }
        }
        return builder.build();
    }

    @Override
    public void setApplicationIconBadgeNumber(Context context, int number) {
    }
}
