// Stand-in for vivo push's client. As with the real SDK, the app id and api key come from the
// app's manifest meta-data (com.vivo.push.app_id, com.vivo.push.api_key): initialize fails when
// either is missing. turnOnPush answers state 0 once initialised with the network connected, and
// getRegId then answers a regId computed from the app id and the app's package; after turnOffPush
// it fails.
package com.vivo.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {

    private static final int STATE_NOT_INITIALIZED = 101;
    private static final int STATE_PUSH_OFF = 102;
    private static final int STATE_NO_NETWORK = 103;
    private static String appId;
    private static boolean pushOn;
    private final Context context;

    private PushClient(Context context) {
        this.context = context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context.getApplicationContext());
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (!config.isAgreePrivacyStatement()) {
            throw new VivoPushException("initialize failed: the privacy statement is not agreed");
        }
        String id = getMetaData("com.vivo.push.app_id");
        if (id.isEmpty() || getMetaData("com.vivo.push.api_key").isEmpty()) {
            throw new VivoPushException("initialize failed: the app id or api key is missing from the manifest");
        }
        appId = id;
    }

    public void turnOnPush(IPushActionListener listener) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        pushOn = appId != null && network != null && network.isConnected();
        listener.onStateChanged(pushOn ? 0 : appId == null ? STATE_NOT_INITIALIZED : STATE_NO_NETWORK);
    }

    public void turnOffPush(IPushActionListener listener) {
        pushOn = false;
        listener.onStateChanged(0);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (!pushOn) {
            listener.onFail(STATE_PUSH_OFF);
            return;
        }
        String source = appId + "/" + context.getPackageName();
        listener.onSuccess(UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private String getMetaData(String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
