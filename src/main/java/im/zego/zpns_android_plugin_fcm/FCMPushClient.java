/*
 * Connects Firebase Cloud Messaging to the library. register initializes Firebase and requests the
 * token; its completion listener wraps the token or the failure in a ZPNsRegisterMessage and sends
 * it through ZPNsBroadcastDispatcher. unRegister deletes the token, and getZPNsMessage reads a
 * clicked notification's extras into a ZPNsMessage.
 */
package im.zego.zpns_android_plugin_fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.basic.PushClient;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;
import im.zego.zpns.util.ZPNsConfig;

import org.json.JSONObject;

/**
 * PushClient for Firebase Cloud Messaging. register returns SUCCESS at once, and the token arrives
 * later through the dispatcher.
 */
public class FCMPushClient extends PushClient {

    public FCMPushClient(ZPNsConfig config) {
        super(config);
    }

    @Override
    public ZPNsErrorCode register(final Context context) {
        // Firebase must be initialized with this context before FirebaseMessaging.getInstance can
        // find a default app.
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            // Runs when the token task ends, which may be long after register has returned, so
            // context is kept final for this later use.
            @Override
            public void onComplete(Task<String> task) {
                ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                        .pushSource(ZPNsConstants.PushSource.FCM);
                if (task.isSuccessful()) {
                    builder.errorCode(ZPNsErrorCode.SUCCESS).commandResult(task.getResult());
                } else {
                    // On failure the exception's message goes into msg and commandResult stays
                    // null.
                    builder.errorCode(ZPNsErrorCode.OBTAIN_PUSH_ID_FAILS).msg(task.getException().getMessage());
                }
                ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
            }
        });
        return ZPNsErrorCode.SUCCESS;
    }

    @Override
    public ZPNsErrorCode unRegister(Context context) {
        // deleteToken returns a task that is not awaited, so SUCCESS is returned whatever the
        // deletion's outcome.
        FirebaseMessaging.getInstance().deleteToken();
        return ZPNsErrorCode.SUCCESS;
    }

    @Override
    public void setApplicationIconBadgeNumber(Context context, int number) {
    }

    @Override
    public ZPNsConstants.PushSource getType() {
        return ZPNsConstants.PushSource.FCM;
    }

    @Override
    public ZPNsMessage getZPNsMessage(Intent intent) {
        Bundle bundle = intent.getExtras();
        ZPNsMessage.Builder builder = ZPNsMessage.builder();
        builder.pushType(ZPNsType.NOTIFICATION_CLICK);
        builder.pushSource(ZPNsConstants.PushSource.FCM);

        if (bundle != null) {
            // When the zego extra is absent, the empty string makes the JSONObject constructor
            // throw. A missing version does the same in getInt, and the catch below swallows both.
            // For example, {"version":1,"zpns_request_id":"req-1"} gives request id req-1, and
            // version 2 gives none.
            String zpns = bundle.getString("zego", "");
            try {
                JSONObject jsonObject = new JSONObject(zpns);
                if (jsonObject.getInt("version") == 1) {
                    builder.requestID(jsonObject.getString("zpns_request_id"));
                }
            } catch (Exception | Error e) {

            }
            // The payload is read outside the try, so a bad zego extra does not lose it; an absent
            // payload becomes the empty string.
            builder.payload(bundle.getString("payload", ""));
        }

        // With no extras at all, the message carries only its type and source.
        return builder.build();
    }
}
