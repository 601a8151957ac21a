/*
 * Connects the ZPNs push layer to the vivo push SDK under the VIVO source. register first checks
 * whether the SDK offers PushConfig. If it does, it initializes through the typed API; if not, it
 * switches to a compatible mode that calls initialize and getRegId by reflection. It then turns
 * push on and, once the state callback reports 0, fetches the registration ID and dispatches a
 * ZPNsRegisterMessage carrying either the token or REGISTER_FAILS. The other overrides turn push
 * off, set the launcher badge by broadcast and rebuild a click message from a launch Intent.
 */
package im.zego.zpns_android_plugin_vivo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.basic.PushClient;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;
import im.zego.zpns.util.ZPNsConfig;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class VivoPushClient extends PushClient {
    private static final String TAG = "ZPNsVivoPushClient";
    private final boolean isRegister = true;
    /**
     * Set to true by register when PushConfig cannot be loaded, and never reset, so it stays true
     * for later calls on this instance. It selects both the initialize path and the reg ID path.
     */
    private boolean isCompatibleMode = false;

    public VivoPushClient(ZPNsConfig config) {
        super(config);
    }

    @Override
    public ZPNsErrorCode register(final Context context) {
        try {
            try {
                // Probing by name means the PushConfig branch below runs only when that class can
                // actually be loaded at run time.
                Class.forName("com.vivo.push.PushConfig");
            } catch (ClassNotFoundException e1) {
                Log.w(TAG, "DO NOT found com.vivo.push.PushConfig, DO compatible logic!!!");
                isCompatibleMode = true;
            }

            if (!isCompatibleMode) {
                // Agreement to the privacy statement is always passed as true.
                PushConfig pushConfig = new PushConfig.Builder()
                        .agreePrivacyStatement(true)
                        .build();
                com.vivo.push.PushClient.getInstance(context).initialize(pushConfig);
            } else {
                // Failures inside this reflective call are printed and ignored, so turnOnPush
                // below still runs.
                compatibleInitialize(context);
            }

            // Only state 0 goes on to fetch the reg ID. Any other state dispatches REGISTER_FAILS.
            com.vivo.push.PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Log.d(TAG, "trunOnPush with state: " + state);
                    if (state == 0) {
                        if (!isCompatibleMode) {
                            // In normal mode the ID comes asynchronously through this listener,
                            // and each outcome dispatches its own register message.
                            com.vivo.push.PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                                @Override
                                public void onSuccess(String token) {
                                    ZPNsRegisterMessage.Builder builder1 =
                                            ZPNsRegisterMessage.builder()
                                                    .errorCode(ZPNsErrorCode.SUCCESS)
                                                    .pushSource(ZPNsConstants.PushSource.VIVO)
                                                    .commandResult(token);
                                    ZPNsBroadcastDispatcher.create(context).commandDispatch(builder1.build());
                                }

                                @Override
                                public void onFail(Integer errCode) {
                                    // The SDK's numeric error code survives only in the message
                                    // text; for example, errCode 10 gives "error code:10".
                                    ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                                            .errorCode(ZPNsErrorCode.REGISTER_FAILS)
                                            .msg("error code:" + errCode)
                                            .pushSource(ZPNsConstants.PushSource.VIVO)
                                            .commandResult(null);
                                    ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
                                }
                            });
                        } else {
                            // In compatible mode the ID is read synchronously, by reflection,
                            // inside the state callback.
                            String regId = compatibleGetRegId(context);
                            Log.d(TAG, "compatibleGetRegId: " + regId);
                            // compatibleGetRegId returns an empty string when reflection fails, so
                            // the emptiness check is what catches that case. Here state is 0, so
                            // the text reads "error code:0".
                            if (regId == null || TextUtils.isEmpty(regId)) {
                                ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                                        .errorCode(ZPNsErrorCode.REGISTER_FAILS)
                                        .msg("error code:" + state)
                                        .pushSource(ZPNsConstants.PushSource.VIVO)
                                        .commandResult(null);
                                ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
                            } else {
                                ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                                        .errorCode(ZPNsErrorCode.SUCCESS)
                                        .pushSource(ZPNsConstants.PushSource.VIVO)
                                        .commandResult(regId);
                                ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
                            }
                        }
                    } else {
                        // The nonzero state value itself is kept only in the message text.
                        ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                                .errorCode(ZPNsErrorCode.REGISTER_FAILS)
                                .msg("error code:" + state)
                                .pushSource(ZPNsConstants.PushSource.VIVO)
                                .commandResult(null);
                        ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
                    }
                }
            });
        } catch (VivoPushException e) {
            // Only a VivoPushException thrown in the block above becomes a REGISTER_FAILS message;
            // other exceptions propagate to the caller.
            ZPNsRegisterMessage.Builder builder = ZPNsRegisterMessage.builder()
                    .errorCode(ZPNsErrorCode.REGISTER_FAILS)
                    .msg(e.getMessage())
                    .pushSource(ZPNsConstants.PushSource.VIVO)
                    .commandResult(null);
            ZPNsBroadcastDispatcher.create(context).commandDispatch(builder.build());
        }
        // SUCCESS only means that registration was started. The outcome reaches listeners through
        // the dispatcher, possibly later from a callback.
        return ZPNsErrorCode.SUCCESS;
    }

    @Override
    public ZPNsErrorCode unRegister(Context context) {
        // The state reported by turnOffPush is ignored, and SUCCESS is returned at once.
        com.vivo.push.PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {

            }
        });

        return ZPNsErrorCode.SUCCESS;
    }

    @Override
    public void setApplicationIconBadgeNumber(Context context, int badgeNum) {
        // Sends the launcher a CHANGE_APPLICATION_NOTIFICATION_NUM broadcast naming this package,
        // the class from getMainActivityClass and the count.
        final String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", packageName);
        intent.putExtra("className", getMainActivityClass(context));
        intent.putExtra("notificationNum", badgeNum);
        intent.addFlags(0x01000000);
        context.sendBroadcast(intent);
    }

    @Override
    public ZPNsConstants.PushSource getType() {
        return ZPNsConstants.PushSource.VIVO;
    }

    @Override
    public ZPNsMessage getZPNsMessage(Intent intent) {
        // A request ID is set only from a zego JSON extra with version 1, and any parse failure is
        // swallowed. The payload extra defaults to an empty string.
        Bundle bundle = intent.getExtras();
        ZPNsMessage.Builder builder = ZPNsMessage.builder();
        builder.pushType(ZPNsType.NOTIFICATION_CLICK);
        builder.pushSource(ZPNsConstants.PushSource.VIVO);

        if (bundle != null) {
            String zpns = bundle.getString("zego",  "");
            try {
                JSONObject jsonObject = new JSONObject(zpns);
                if (jsonObject.getInt("version") == 1) {
                    builder.requestID(jsonObject.getString("zpns_request_id"));
                }
            } catch (Exception | Error e) {

            }
            builder.payload(bundle.getString("payload",  ""));
        }

        return builder.build();
    }

    private void compatibleInitialize(Context context) {
        try {
            Class<?> clazz = Class.forName("com.vivo.push.PushClient");
            // getDeclaredMethod finds only methods declared on PushClient itself, here a
            // no-argument initialize; setAccessible lets a non-public one be called.
            Method initializeMethod = clazz.getDeclaredMethod("initialize");
            initializeMethod.setAccessible(true);

            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);

            // getInstance is static, so it is invoked with a null receiver, and its result becomes
            // the target of initialize.
            initializeMethod.invoke(getInstanceMethod.invoke(null, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String compatibleGetRegId(Context context) {
        // Returned unchanged as an empty string if any lookup or invocation throws; a null from
        // getRegId itself is passed through.
        String regId = "";
        try {
            Class<?> clazz = Class.forName("com.vivo.push.PushClient");
            Method getRegIdMethod = clazz.getDeclaredMethod("getRegId");
            getRegIdMethod.setAccessible(true);

            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);

            regId = (String) getRegIdMethod.invoke(getInstanceMethod.invoke(null, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regId;
    }
}
