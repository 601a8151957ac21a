/*
 * Gives the library one shared manager: getInstance builds a ZPNsManagerInternal on first use and
 * returns that same object on every later call, and callers drive push through its abstract
 * methods. setPushConfig is static and passes the config straight to ZPNsManagerInternal, so a
 * config can be set before any instance exists.
 */
package im.zego.zpns;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import im.zego.zpns.callback.ZPNsPushEventHandler;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.internal.ZPNsManagerInternal;
import im.zego.zpns.util.ZPNsConfig;

/**
 * Public entry of ZPNs. Every caller gets the one ZPNsManagerInternal from getInstance().
 */
public abstract class ZPNsManager {

    private static ZPNsManager instance;

    public static ZPNsManager getInstance() {
        // The lock makes the null check and the creation one step, so two threads calling first at
        // the same moment still share a single instance.
        synchronized (ZPNsManager.class) {
            if (instance == null) {
                instance = new ZPNsManagerInternal();
            }
        }
        return instance;
    }

    /**
     * Sets the config that the next registerPush chooses and builds its client from.
     */
    public static void setPushConfig(ZPNsConfig config) {
        ZPNsManagerInternal.setPushConfig(config);
    }

    public abstract String getVersion();

    public abstract void registerPush(Application context);

    public abstract void unregisterPush();

    public abstract ZPNsConfig getPushConfig();

    public abstract void setApplicationIconBadgeNumber(Context context, int badgeNumber);

    public abstract void setDeviceToken(String tokenResult);

    public abstract ZPNsMessage getZPNsMessage(Application context, Intent intent);

    public abstract void setEventHandler(ZPNsPushEventHandler handler);
}
