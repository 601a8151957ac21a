// Stand-in for OPPO HeyTap push's manager. register answers onRegister with code 0 and a regId
// computed from the app key, the app secret and the app's package, or with a non-zero code and the
// reason when the key or the secret is empty. unRegister drops the regId and answers onUnRegister.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HeytapPushManager {

    private static Context context;
    private static ICallBackResultService callback;
    private static String registerID;

    public static void init(Context context, boolean debugMode) {
        HeytapPushManager.context = context.getApplicationContext();
    }

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        HeytapPushManager.callback = callback;
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, "register failed: the app key or app secret is empty", packageName, null);
            return;
        }
        String source = appKey + "/" + appSecret + "/" + packageName;
        registerID = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
        callback.onRegister(0, registerID, packageName, null);
    }

    public static void unRegister() {
        registerID = null;
        if (callback != null) {
            callback.onUnRegister(0, context.getPackageName(), null);
        }
    }

    /**
     * The current regId, or null before a successful register and after unRegister.
     */
    public static String getRegisterID() {
        return registerID;
    }

    /**
     * The real SDK asks the user for the notification permission; this stand-in has no UI.
     */
    public static void requestNotificationPermission() {
    }
}
