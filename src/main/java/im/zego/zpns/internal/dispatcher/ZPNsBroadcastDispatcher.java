/*
 * Delivers push results to a broadcast receiver in the host app's own package. The push services
 * call commandDispatch with registration results and messageDispatch with incoming messages. Each
 * result is wrapped in an Intent whose action is "im.zego.zim.zpns.intent.action.MESSAGE", whose
 * "method" extra tells the receiver which callback it is, and whose "zego_push_message" extra
 * carries the payload. reflectReceiver then looks up the first receiver declared for that action
 * and calls its onReceive directly; only when none is declared does it fall back to an ordinary
 * package-scoped broadcast.
 */
package im.zego.zpns.internal.dispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.internal.util.ExecutorProxy;
import im.zego.zpns.util.ZPNsUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 推送消息分发器
 */
public class ZPNsBroadcastDispatcher {

    public static final String TAG = "ZPNsBroadcastDispatcher";

    /**
     * Process-wide instance kept by create; it holds whichever context the first caller passed.
     */
    private static ZPNsBroadcastDispatcher zegoPushCommandDispatcher = null;
    private Context mContext;


    /**
     * The class lock makes concurrent first calls build only one instance. Later calls return that
     * instance and ignore their context argument, so the first context stays in use for the life
     * of the process.
     */
    public static ZPNsBroadcastDispatcher create(Context context) {
        synchronized (ZPNsBroadcastDispatcher.class) {
            if (zegoPushCommandDispatcher == null) {
                zegoPushCommandDispatcher = new ZPNsBroadcastDispatcher(context);
            }
        }
        return zegoPushCommandDispatcher;
    }

    public ZPNsBroadcastDispatcher(Context context) {
        mContext = context;
    }


    /**
     * Registration results always run on ExecutorProxy, never on the caller's thread, whatever
     * thread the caller is on.
     */
    public void commandDispatch(ZPNsRegisterMessage zegoCommandMessage) {

        Runnable command = new Runnable() {
            @Override
            public void run() {
                //notify
                sendCommandToZIMReceiver(zegoCommandMessage);
            }
        };
        ExecutorProxy.execute(command);
    }


    /**
     * With a null context the result is dropped without any log; otherwise the receiver sees
     * method "on_registered".
     */
    private void sendCommandToZIMReceiver(ZPNsRegisterMessage message) {
        if (mContext != null) {
            Intent intent = new Intent("im.zego.zim.zpns.intent.action.MESSAGE");
            intent.putExtra("method", "on_registered");
            intent.putExtra("zego_push_message", message);

            sendBroadcast(intent, "im.zego.zim.zpns.intent.action.MESSAGE", mContext.getPackageName());
        }
    }

    /**
     * The action and package given here are also used for the receiver lookup, so delivery stays
     * inside the app's own package.
     */
    private void sendBroadcast(Intent intent, String action, String packageName) {
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        String receiver = findReceiver(action, packageName);
        if (!TextUtils.isEmpty(receiver)) {
            intent.setClassName(packageName, receiver);
            ComponentName componentName = new ComponentName(packageName, receiver);
            intent.setComponent(componentName);
        }
        // reflectReceiver repeats the lookup from the intent's action and the context's package
        // and sets the class name again, so it does not depend on the component set above.
        reflectReceiver(intent, mContext);
    }

    /**
     * Finds the first broadcast receiver in the package that handles the action.
     */
    private String findReceiver(String action, String packageName) {
        String receiver = null;
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
            return receiver;
        }
        Intent detectIntent = new Intent(action);
        detectIntent.setPackage(packageName);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> infos = pm.queryBroadcastReceivers(detectIntent, 0);
        if (infos != null && infos.size() > 0) {
            receiver = infos.get(0).activityInfo.name;
        }

        return receiver;
    }

    /**
     * 发送消息
     */
    private void sendMessageToZIMReceiver(ZPNsMessage message) {
        // A null context drops the message without any log, as in sendCommandToZIMReceiver.
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent("im.zego.zim.zpns.intent.action.MESSAGE");
        // A push type other than these three cases leaves "method" unset, but the intent is still
        // built and delivered.
        switch (message.getPushType()) {
            case NOTIFICATION_THROUGH:
                intent.putExtra("method", "on_through_message");
                break;
            case NOTIFICATION_CLICK:
                intent.putExtra("method", "on_notification_clicked");
                break;
            case NOTIFICATION_ARRIVED:
                intent.putExtra("method", "on_notification_arrived");
                break;
        }
        intent.putExtra("zego_push_message", message);

        sendBroadcast(intent, "im.zego.zim.zpns.intent.action.MESSAGE", mContext.getPackageName());
    }


    public void messageDispatch(ZPNsMessage zpnsMessage) {
        Log.e(TAG, "messageDispatch, mContext:" + mContext + "zpnsMessage:" +zpnsMessage);
        // On the main thread, delivery moves to ExecutorProxy because reflectReceiver runs the
        // receiver's onReceive synchronously. On any other thread it runs inline.
        if (ZPNsUtils.isOnMainThread(mContext)) {
            Runnable command = new Runnable() {
                @Override
                public void run() {
                    //notify
                    sendMessageToZIMReceiver(zpnsMessage);
                }
            };
            ExecutorProxy.execute(command);
        } else {
            //notify
            sendMessageToZIMReceiver(zpnsMessage);
        }

    }

    /**
     * Same lookup as findReceiver, but it uses the given context. It returns the first match from
     * queryBroadcastReceivers with no flags, or null when either argument is empty or nothing
     * matches.
     */
    public String getReceiver(String packageName, String action, Context context) {
        String receiver = null;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
            return receiver;
        }
        Intent detectIntent = new Intent(action);
        detectIntent.setPackage(packageName);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryBroadcastReceivers(detectIntent, 0);
        if (infos != null && infos.size() > 0) {
            receiver = infos.get(0).activityInfo.name;
        }

        return receiver;
    }

    public void reflectReceiver(Intent intent, Context context) {
        // The action set by sendBroadcast drives this lookup, so an intent without an action
        // always takes the broadcast fallback.
        String receiver = getReceiver(context.getPackageName(), intent.getAction(), context);
        if (TextUtils.isEmpty(receiver)) {
            Log.i("NotificationService", " reflectReceiver error: receiver for: " + intent.getAction() + " not found, package: " + context.getPackageName());
            // Fallback: an implicit broadcast limited to the app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            // The receiver class must be public and have a public no-argument constructor. A new
            // instance is created on every call and gets the application context rather than the
            // context passed in.
            try {
                Class<?> reflectReceiver = Class.forName(receiver);
                Object instance = reflectReceiver.getConstructor().newInstance();
                Method method = reflectReceiver.getMethod("onReceive", Context.class, Intent.class);
                intent.setClassName(context.getPackageName(), receiver);
                method.invoke(instance, context.getApplicationContext(), intent);
            } catch (Exception e) {
                // Any reflection or receiver failure is logged and dropped, and no fallback
                // broadcast is sent, so the message is lost.
                Log.i("NotificationService", "reflect" + " e: " + e);
            }
        }
    }


}
