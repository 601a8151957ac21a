/*
 * Implements the push manager: it picks one vendor push client by reflection from the shared
 * config's enable flags and the device ROM, registers it or reports a caller-supplied token, and
 * forwards badge updates and intent parsing to it. registerPush saves the static mPushConfig to
 * SharedPreferences as Base64 text of Java-serialized bytes, and assignMyContext restores it.
 * initClient creates the client lazily and registerPush rebuilds it. setPushConfig and
 * setDeviceToken must come before registerPush for it to use them.
 */
package im.zego.zpns.internal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns.callback.ZPNsPushEventHandler;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.internal.basic.PushClient;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;
import im.zego.zpns.internal.util.RomTypeUtil;
import im.zego.zpns.util.ZPNsConfig;
import im.zego.zpns.util.ZPNsLogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;

public class ZPNsManagerInternal extends ZPNsManager {

    private static final String TAG = "ZPNsManagerInternal";
    private static final String PREFS_NAME = "ZPNsPushPrefs";
    private static final String PREF_KEY_PUSH_CONFIG = "PushConfig";
    /**
     * Static, so every instance and the static setPushConfig share one config; getPushApiClient
     * reads its flags and passes it to the chosen client's constructor.
     */
    public static ZPNsConfig mPushConfig = new ZPNsConfig();
    public static boolean mDebugMode = false;
    public Context mContext;
    public ZPNsPushEventHandler handler;
    public PushClient client;
    /**
     * Empty by default, which makes registerPush use the vendor client's own registration.
     */
    private String mCustomDeviceToken = "";

    @Override
    public String getVersion() {
        return "2.6.0";
    }

    @Override
    public void registerPush(Application context) {
        mContext = context;
        ZPNsBridge.zpnsLogInfo(TAG, "registerPush");

        initClient();

        initModule(mContext);

        // mContext was set just above, which this call needs to reach the preferences.
        persistPushConfig(mPushConfig);

        // Always builds a new client from the current config, replacing any client initClient
        // cached, so config changes made before this call decide the client.
        client = getPushApiClient();
        if (client != null) {
            ZPNsBridge.zpnsLogInfo(TAG, "get client success" + ". type: " + client.getType());

            // A null or empty custom token means the vendor client registers itself; any result
            // other than SUCCESS is reported to the handler as REGISTER_FAILS.
            if (mCustomDeviceToken == null || mCustomDeviceToken.isEmpty()) {
                ZPNsErrorCode errorCode = client.register(mContext);
                if (errorCode != ZPNsErrorCode.SUCCESS) {
                    onError(client.getType(), ZPNsErrorCode.REGISTER_FAILS);
                    ZPNsBridge.zpnsLogError(TAG, "register failed");
                }
            } else {
                ZPNsBridge.zpnsLogInfo(TAG, "no need to request client, use custom device token: " + mCustomDeviceToken);

                // With a custom token the vendor register call is skipped, and a SUCCESS register
                // result carrying that token as commandResult is broadcast, tagged with the
                // selected client's source.
                ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                        .errorCode(ZPNsErrorCode.SUCCESS)
                        .pushSource(client.getType())
                        .commandResult(mCustomDeviceToken)
                        .msg("");
                ZPNsBroadcastDispatcher.create(mContext)
                        .commandDispatch(builder.build());
            }
        } else {
            // No client means no branch matched the config and ROM, or the plugin class failed to
            // load; the error is reported under the ZEGO source.
            onError(ZPNsConstants.PushSource.ZEGO, ZPNsErrorCode.REGISTER_FAILS);
            ZPNsBridge.zpnsLogError(TAG, "get client failed");
        }
    }

    @Override
    public void unregisterPush() {
        if (client != null) {
            client.unRegister(mContext);
        }
        ZPNsBridge.zpnsLogInfo(TAG, "unregisterPush");
    }

    /**
     * The callback and this log line both run only when a handler is set, so an error raised
     * before setEventHandler reaches neither.
     */
    private void onError(ZPNsConstants.PushSource pushSource, ZPNsErrorCode errorCode) {
        if (handler != null) {
            handler.onError(pushSource, errorCode);
            ZPNsBridge.zpnsLogError(TAG, "onError  pushSource:" + pushSource + " errorCode :" + (errorCode != null ? errorCode.name() : " is null"));
        }
    }

    /**
     * Replaces the config shared by all instances; getPushApiClient chooses and constructs clients
     * from it only on calls made afterwards.
     */
    public static void setPushConfig(ZPNsConfig config) {
        mPushConfig = config;
        ZPNsBridge.zpnsLogInfo(TAG, "setPushConfig  mPushConfig:" + (mPushConfig == null ? " is null" : mPushConfig.toString()));
    }

    @Override
    public ZPNsConfig getPushConfig() {
        return mPushConfig;
    }

    /**
     * Sets the context the preference methods need and pulls in any saved config, so calling this
     * before initClient or registerPush lets a new process choose the client from the saved flags.
     */
    public void assignMyContext(Context context) {
        this.mContext = context;

        // Restore the push config persisted by a previous registerPush. With none to restore, the
        // current config stays.
        ZPNsConfig persistedConfig = loadPushConfig();
        if (persistedConfig != null) {
            mPushConfig = persistedConfig;
        }
    }

    /**
     * Persist the push config to shared preferences.
     *
     * @param config The push config to persist.
     */
    private void persistPushConfig(ZPNsConfig config) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutput = new ObjectOutputStream(byteArrayOutputStream);
            objectOutput.writeObject(config);
            objectOutput.flush();
            byte[] configBytes = byteArrayOutputStream.toByteArray();

            String configString;
            // java.util.Base64 exists only from API 26. On older devices the value is null, and
            // putString with null removes the key, so nothing is saved and loadPushConfig later
            // returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                configString = Base64.getEncoder().encodeToString(configBytes);
            } else {
                configString = null;
            }
            editor.putString(PREF_KEY_PUSH_CONFIG, configString);
            editor.apply();
        } catch (IOException e) {
            Log.e(TAG, "Failed to persist push config", e);
        }
    }

    /**
     * Load the push config from shared preferences.
     *
     * @return The loaded push config.
     */
    public ZPNsConfig loadPushConfig() {
        // Returns null when there is no context, and assignMyContext then keeps the current
        // config.
        if (mContext == null) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String configString = prefs.getString(PREF_KEY_PUSH_CONFIG, null);

        if (configString != null) {
            try {
                // Below API 26 the bytes stay empty, so ObjectInputStream fails to read its stream
                // header with an EOFException and the catch returns null.
                byte[] configBytes = new byte[0];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    configBytes = Base64.getDecoder().decode(configString);
                }
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(configBytes);
                ObjectInputStream objectInput = new ObjectInputStream(byteArrayInputStream);
                return (ZPNsConfig) objectInput.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Log.e(TAG, "Failed to load push config", e);
                return null;
            }
        }
        return null;
    }

    @Override
    public void setApplicationIconBadgeNumber(Context context, int badgeNumber) {
        mContext = context;

        initClient();
        if (client != null) {
            ZPNsBridge.zpnsLogInfo(TAG, "setApplicationIconBadgeNumber  badgeNumber:" + badgeNumber + " pushSource :" + client.getType());
            client.setApplicationIconBadgeNumber(context, badgeNumber);
        } else {
            ZPNsBridge.zpnsLogError(TAG, "setApplicationIconBadgeNumber client is null");
        }
    }

    @Override
    public void setDeviceToken(String tokenResult) {
        // Any non-empty value makes registerPush skip vendor registration and report this token
        // instead. Null or empty leaves vendor registration on.
        mCustomDeviceToken = tokenResult;
        ZPNsBridge.zpnsLogInfo(TAG, "setDeviceToken: " + mCustomDeviceToken);
    }

    @Override
    public ZPNsMessage getZPNsMessage(Application context, Intent intent) {
        // intent must not be null, because its extras are read below even when no client exists.
        mContext = context;

        initClient();
        ZPNsMessage message = null;
        if (null != client) {
            // Parsing the intent is left to the selected client: null is returned when there is no
            // client, and otherwise whatever the client returns.
            message = client.getZPNsMessage(intent);
        } else {
            ZPNsBridge.zpnsLogError(TAG, "getZPNsInfo client is null");
        }
        Bundle bundle = intent.getExtras();
        ZPNsBridge.zpnsLogInfo(TAG, "get zpns intent bundle: " + (bundle == null ? " is null" : bundle.toString()));
        ZPNsBridge.zpnsLogInfo(TAG, "get zpns message: " + (message == null ? " is null" : message.toString()));

        return message;
    }

    private void initClient() {
        // Creates a client only when none is cached, so a config change does not swap it here;
        // only registerPush rebuilds it.
        if (null == client) {
            client = getPushApiClient();
        }
        ZPNsBridge.zpnsLogInfo(TAG, "init client: " + (client == null ? "is null" : client.getType()));
    }

    @Override
    public void setEventHandler(ZPNsPushEventHandler handler) {
        this.handler = handler;
    }

    private ZPNsConstants.PushSource getType() {
        if (client != null) {
            return client.getType();
        }
        return null;
    }

    // Instantiate the push plugin client matching the config and the device ROM
    private PushClient getPushApiClient() {
        PushClient pushClient = null;
        try {
            if (getPushConfig().enableFCMPush) {
                pushClient = (PushClient) Class.forName("im.zego.zpns_android_plugin_fcm.FCMPushClient")
                        .getDeclaredConstructor(ZPNsConfig.class)
                        .newInstance(mPushConfig);
            } else if (getPushConfig().enableHWPush && RomTypeUtil.isEMUI()) {
                pushClient = (PushClient) Class.forName("im.zego.zpns_android_plugin_huawei.HuaWeiPushClient")
                        .getDeclaredConstructor(ZPNsConfig.class)
                        .newInstance(mPushConfig);
            } else if (getPushConfig().enableMiPush && RomTypeUtil.isMIUI()) {
                pushClient = (PushClient) Class.forName("im.zego.zpns_android_plugin_xiaomi.XiaoMiPushClient")
                        .getDeclaredConstructor(ZPNsConfig.class)
                        .newInstance(mPushConfig);
            } else if (getPushConfig().enableVivoPush && RomTypeUtil.isVivo()) {
                pushClient = (PushClient) Class.forName("im.zego.zpns_android_plugin_vivo.VivoPushClient")
                        .getDeclaredConstructor(ZPNsConfig.class)
                        .newInstance(mPushConfig);
            } else if (getPushConfig().enableOppoPush && RomTypeUtil.isOppo(mContext)) {
                pushClient = (PushClient) Class.forName("im.zego.zpns_android_plugin_oppo.OppoPushClient")
                        .getDeclaredConstructor(ZPNsConfig.class)
                        .newInstance(mPushConfig);
            } else if (getPushConfig().enableMiPush) {
                pushClient = (PushClient) Class.forName("im.zego.zpns_android_plugin_xiaomi.XiaoMiPushClient")
                        .getDeclaredConstructor(ZPNsConfig.class)
                        .newInstance(mPushConfig);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return pushClient;
    }

    private void initModule(Context context) {
        ZPNsLogUtils.setContext(context);
        String zpLogPath = "";
        try {
            // The ZIM SDK's log settings are read by reflection, so this module runs without that
            // SDK. Any failure, including the class being absent, is printed and the default is
            // kept.
            Method logUtilMethod = Class.forName("im.zego.zim.internal.util.ZIMLogUtil").getDeclaredMethod("getZIMLogPath");
            logUtilMethod.setAccessible(true);
            String path = (String) logUtilMethod.invoke(null);
            if (null != path && !path.isEmpty()) {
                zpLogPath = path;
            }
            logUtilMethod.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default cap is 5 MiB, 5 * 1024 * 1024 = 5,242,880 bytes, used when ZIM is absent or
        // reports 0.
        long zpLogSize = 5 * 1024 * 1024;
        try {
            Method logUtilMethod = Class.forName("im.zego.zim.internal.util.ZIMLogUtil").getDeclaredMethod("getZIMLogSize");
            logUtilMethod.setAccessible(true);
            // Unboxing a null result throws NullPointerException, and the catch below keeps the
            // default size.
            long size = (long) logUtilMethod.invoke(null);
            if (size != 0) {
                zpLogSize = size;
            }
            logUtilMethod.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty path here means ZIM supplied none, so the default path from ZPNsLogUtils is
        // used.
        ZPNsBridge.initLogModule(zpLogPath.isEmpty() ? ZPNsLogUtils.getDefaultLogPath() : zpLogPath, zpLogSize);
    }
}
