// Stand-in for Xiaomi MiPush's client. registerPush and unregisterPush answer with a command result
// broadcast to the app's PushMessageReceiver; the regId is computed from the app id, the app key
// and the app's package, and an empty id or key fails with a non-zero result code.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    private static String regId;

    public static void registerPush(Context context, String appID, String appKey) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand("register");
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appKey)) {
            message.setResultCode(1);
            message.setReason("register failed: the app id or app key is empty");
        } else {
            String source = appID + "/" + appKey + "/" + context.getPackageName();
            regId = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
            message.setCommandArguments(Collections.singletonList(regId));
        }
        sendCommand(context, message);
    }

    public static void unregisterPush(Context context) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand("unregister");
        message.setCommandArguments(Collections.singletonList(regId));
        regId = null;
        sendCommand(context, message);
    }

    /**
     * The current regId, or null before a successful register and after unregisterPush.
     */
    public static String getRegId(Context context) {
        return regId;
    }

    private static void sendCommand(Context context, MiPushCommandMessage message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_COMMAND, message);
        context.sendBroadcast(intent);
    }
}
