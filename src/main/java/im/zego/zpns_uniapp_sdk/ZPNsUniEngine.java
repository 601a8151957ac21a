/*
 * Exposes a push SDK to uni-app JavaScript through a single entry, callMethod, which uses
 * reflection to run the public method named in the request with the request's args and the two JS
 * callbacks. Those methods call ZPNsManager or Android notification APIs and report back through
 * the callbacks. registerPush makes this module the dispatcher's event handler, so registration,
 * arrival, click and pass-through events return as global events whose names start with the
 * prefix. After registering, a countdown timer retries registration until the dispatcher reports
 * the registered callback or the 15-second window ends. Callbacks and events are dropped once the
 * SDK instance is destroyed.
 */
package im.zego.zpns_uniapp_sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns.callback.ZPNsPushEventHandler;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.util.ZPNsConfig;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZPNsUniEngine extends UniModule implements ZPNsUniEventDispatcher.ZPNsEvent {

    private static final String TAG = "ZPNsUniEngine";

    // Permission request ID
    private static int REQUEST_NOTIFICATION_PERMISSION = 777;

    /**
     * sendEvent puts this in front of each event name, so "registered" is fired as
     * "im.zego.zpns.uniapp.registered".
     */
    @UniJSMethod(uiThread = false)
    public String prefix() {
        return "im.zego.zpns.uniapp.";
    }

    // Call ZPNs API
    @UniJSMethod(uiThread = true)
    public void callMethod(JSONObject data, JSCallback successCallback, JSCallback errorCallback) {
        // The JS side sends {"method": name, "args": {...}}, and only args reaches the target
        // method.
        String methodName = data.getString("method");
        Log.i("CallMethod", methodName);
        JSONObject args = data.getJSONObject("args");
        try {
            // getDeclaredMethod matches only methods declared in this class with exactly the
            // (JSONObject, JSCallback, JSCallback) signature, so any new JS-callable method must
            // use that shape. A private method of that shape would be found, but invoking it
            // throws IllegalAccessException, which is reported as code -9.
            Method method = getClass().getDeclaredMethod(methodName, JSONObject.class, JSCallback.class, JSCallback.class);
            method.invoke(this, args, successCallback, errorCallback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            performUniModuleCallback(errorCallback, methodInvalidError());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            performUniModuleCallback(errorCallback, illegalAccessError(e.getMessage()));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            performUniModuleCallback(errorCallback, invocationTargetError(e.getTargetException().getMessage()));
        }
    }

    /////////////////////////// Engine Method Begin ////////////////////////
    public void getVersion(JSONObject data, JSCallback successCallback, JSCallback errorCallback) {
        // The version string goes straight to the success callback.
        String version = ZPNsManager.getInstance().getVersion();
        performUniModuleCallback(successCallback, version);
    }

    public void setPushConfig(JSONObject data, JSCallback successCallback, JSCallback errorCallback) {
        JSONObject config = data.getJSONObject("config");
        ZPNsConfig pushConfig = ZPNsUniConverter.convertPushConfig(config);
        // Success is reported without checking what the converter produced.
        ZPNsManager.setPushConfig(pushConfig);
        ZPNsUniUtils.writeCustomLog("PushConfig: " + pushConfig.toString());
        performUniModuleCallback(successCallback, null);
    }

    public void registerPush(JSONObject data, JSCallback successCallback, JSCallback errorCallback) {
        String deviceToken = data.getString("deviceToken");

        // The handler is installed before registering so that the registration result from this
        // attempt has somewhere to go.
        ZPNsUniEventDispatcher.getInstance().setZPNsEventHandler(this);
        // This handler only logs SDK errors, and none of them reaches JavaScript.
        ZPNsManager.getInstance().setEventHandler(new ZPNsPushEventHandler() {
            @Override
            public void onError(ZPNsConstants.PushSource source, ZPNsErrorCode errorCode) {
                super.onError(source, errorCode);
                String msg = "ZPNsError: " + errorCode + ", PushSource: " + source;
                ZPNsUniUtils.writeCustomLog(msg);
            }
        });

        // callOnRegistered ignores results once the flag is set, so the flag must be cleared
        // before registering or this attempt's result would be dropped.
        ZPNsUniEventDispatcher.getInstance().resetCallRegistered();

        ZPNsManager.getInstance().setDeviceToken(deviceToken);
        ZPNsManager.getInstance().registerPush((Application) mUniSDKInstance.getContext().getApplicationContext());
        // Success here means only that registration was started. The real outcome arrives later as
        // the "registered" event.
        performUniModuleCallback(successCallback, null);

        Log.i("ZPNs", "call uni registerPush");
        checkRegisteredIsSuccess();
    }

    /**
     * Keeps a second registerPush from starting another timer while one is running. onFinish
     * clears it.
     */
    private boolean mIsRegistering = false;
    private CountDownTimer mTimer;

    private void checkRegisteredIsSuccess() {
        if (mIsRegistering) {
            return;
        }

        // 15000 ms total with a 5000 ms interval: onTick runs roughly every 5 seconds, then
        // onFinish runs when the time is up.
        mTimer = new CountDownTimer(15 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the registered callback has been delivered, later ticks do nothing, but the
                // timer still runs until onFinish.
                if (!ZPNsUniEventDispatcher.getInstance().isCalledRegistered()) {
                    ZPNsManager.getInstance().registerPush((Application) ZPNsUniEngine.this.mUniSDKInstance.getContext().getApplicationContext());
                    Log.i(TAG, "Re-RegisterPush. millisUntilFinished: " + millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "Re-RegisterPush onFinish. is registered: " + ZPNsUniEventDispatcher.getInstance().isCalledRegistered());
                // The next registerPush can start a fresh retry window only after this.
                mIsRegistering = false;
            }
        };
        mTimer.start();
        mIsRegistering = true;
    }

    public void unregisterPush(JSONObject data, JSCallback successCallback, JSCallback errorCallback) {
        ZPNsManager.getInstance().unregisterPush();
        performUniModuleCallback(successCallback, null);
    }

    public void applyNotificationPermission(JSONObject data, JSCallback successCallback, JSCallback errorCallback) {
        // Runtime notification permission exists only from Android 13. Earlier versions skip
        // straight to success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The context must be an Activity for the request dialog. The user's answer goes
                // only to onRequestPermissionsResult, which logs it.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
            }
        }
        // Success fires immediately, before the user answers, so it does not mean the permission
        // was granted.
        performUniModuleCallback(successCallback, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            // An interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "User has allowed to push notification");
            } else {
                Log.e(TAG, "User does not allow to push notification");
            }
        }
    }

    /**
     * Below API 26, where channels do not exist, it only reports success. Missing keys become
     * empty strings.
     */
    public void createNotificationChannel(JSONObject data, JSCallback successCallback, JSCallback errorCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A missing "channel" object causes a NullPointerException, which callMethod reports
            // as code -10.
            JSONObject channel = data.getJSONObject("channel");

            Application context = (Application) mUniSDKInstance.getContext().getApplicationContext();
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            String channelID = channel.containsKey("channelID") ? channel.getString("channelID") : "";
            String channelName = channel.containsKey("channelName") ? channel.getString("channelName") : "";
            String channelSound = channel.containsKey("androidSound") ? channel.getString("androidSound") : "";

            Uri uri = null;
            if (!channelSound.isEmpty()) {
                uri = Uri.parse("android.resource://" + context.getPackageName() + channelSound);
            }

            // Importance is always IMPORTANCE_HIGH, whatever the caller sends.
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (uri != null) {
                // Null audio attributes leave the sound's attributes to the platform.
                notificationChannel.setSound(uri, null);
            }

            notificationManager.createNotificationChannel(notificationChannel);
        }
        performUniModuleCallback(successCallback, null);
    }

    public void addLocalNotification(JSONObject data, JSCallback successCallback, JSCallback errorCallback) {
        Application context = (Application) mUniSDKInstance.getContext().getApplicationContext();
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        JSONObject msg = data.getJSONObject("message");
        String title = msg.containsKey("title") ? msg.getString("title") : "";
        String content = msg.containsKey("content") ? msg.getString("content") : "";
        String payload = msg.containsKey("payload") ? msg.getString("payload") : "";
        String channelId = msg.containsKey("channelID") ? msg.getString("channelID") : "";
        String androidSound = msg.containsKey("androidSound") ? msg.getString("androidSound") : "";

        // The small icon is looked up by name in mipmap resources. The lookup yields 0 if the app
        // has no ic_launcher.
        int iconId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(iconId);
        // The channel ID is applied only on API 26 and above, and only when one was given.
        if (!channelId.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }
        }

        if (!androidSound.equals("")) {
            // This uses the same "/"-prefixed resource path rule as createNotificationChannel.
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + androidSound));
        }

        // A tap opens the app's launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The payload extra is added only when a payload was given, so the launched activity may
        // receive none.
        if (!payload.equals("")) {
            intent.putExtra("payload", payload);
        }
        // Request code 0 with the same intent shape makes notifications share one PendingIntent,
        // whose extras FLAG_UPDATE_CURRENT replaces with this notification's. FLAG_IMMUTABLE gives
        // the explicit mutability API 31+ requires.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        // Every local notification uses ID 1, so each new one replaces the previous one if it is
        // still shown.
        notificationManager.notify(1, builder.build());
        performUniModuleCallback(successCallback, null);
    }

    /////////////////////////// Engine Method End ////////////////////////

    /////////////////////////// ZPNs Event Callback //////////////////////
    @Override
    public void onNotificationClicked(JSONObject message) {
        // The message reaches JavaScript wrapped by sendEvent as {"data": [message]}.
        sendEvent("notificationClicked", message);
    }

    @Override
    public void onNotificationArrived(JSONObject message) {
        sendEvent("notificationArrived", message);
    }

    @Override
    public void onThroughMessageReceived(JSONObject message) {
        sendEvent("throughMessageReceived", message);
    }

    @Override
    public void onRegistered(JSONObject errorInfo) {
        // errorInfo is passed through exactly as the dispatcher received it.
        sendEvent("registered", errorInfo);
    }
    /////////////////////////// ZPNs Event Callback End //////////////////

    /////////////////////////// Error Code of Uni Engine /////////////////
    private JSONObject noInstanceError() {
        JSONObject errorCode = new JSONObject();
        errorCode.put("code", -1);
        errorCode.put("message", "no native instance");
        return errorCode;
    }

    private JSONObject paramInvalidError() {
        JSONObject errorCode = new JSONObject();
        errorCode.put("code", -3);
        errorCode.put("message", "param input error");
        return errorCode;
    }

    private JSONObject illegalAccessError(String message) {
        JSONObject errorCode = new JSONObject();
        // Error codes seen by JavaScript: -2 for an unknown method, -9 for an inaccessible method,
        // and -10 for an exception inside the method.
        errorCode.put("code", -9);
        errorCode.put("message", message);
        return errorCode;
    }

    private JSONObject invocationTargetError(String message) {
        JSONObject errorCode = new JSONObject();
        errorCode.put("code", -10);
        errorCode.put("message", message);
        return errorCode;
    }

    private JSONObject methodInvalidError() {
        JSONObject errorCode = new JSONObject();
        errorCode.put("code", -2);
        errorCode.put("message", "method does not exist");
        return errorCode;
    }
    /////////////////////////// Error Code of Uni Engine End /////////////

    /////////////////////////// Private Method //////////////////////////

    private void sendEvent(String eventName, Object ... args){
        // Arrays.asList keeps the varargs as a list, so one event argument becomes a one-element
        // list under "data".
        List arg = Arrays.asList(args);
        Map<String, Object> params = new HashMap<>();
        params.put("data", arg);

        // Events fired after the instance is destroyed are only logged, never delivered.
        if (!this.mUniSDKInstance.isDestroy()) {
            this.mUniSDKInstance.fireGlobalEventCallback(prefix() + eventName, params);
        } else {
            Log.e(TAG, "UniSDK instance has not created");
        }
    }

    private void performUniModuleCallback(JSCallback callback, Object resultObject){
        // A null callback is allowed. On a destroyed instance the result is silently dropped.
        if (callback != null && !this.mUniSDKInstance.isDestroy()) {
            callback.invoke(resultObject);
        }
    }

    /**
     * Sets a declared, possibly private, field of cls on object by name, then turns access
     * checking back on. A missing field or an access failure is printed and swallowed.
     */
    private void dynamicAccessField(Class<?> cls, Object object, String attr, Object value) {
        try {
            Field field = cls.getDeclaredField(attr);
            field.setAccessible(true);
            field.set(object, value);
            field.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
