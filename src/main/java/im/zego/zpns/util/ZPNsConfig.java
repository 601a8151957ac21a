/*
 * Serializable settings object that chooses which push channels are enabled and holds the
 * credentials each one needs. Each enable or disable method flips a channel flag and sets or
 * clears that channel's ID, key or secret together, and returns this so calls can be chained. The
 * flag and credential fields are public, so they can also be set directly without keeping each
 * flag matched with its credentials. The badge flag and app type are private and go through their
 * own accessors.
 */
package im.zego.zpns.util;

import java.io.Serializable;

public class ZPNsConfig implements Serializable {

    /**
     * Whether to enable Huawei push
     */
    public boolean enableHWPush = false;

    /**
     * Whether to enable Xiaomi push
     */
    public boolean enableMiPush = false;

    /**
     * Whether to enable Vivo push
     */
    public boolean enableVivoPush = false;

    /**
     * Whether to enable OPPO push
     */
    public boolean enableOppoPush = false;

    /**
     * Whether to enable FCM push
     */
    public boolean enableFCMPush = false;

    /**
     * Xiaomi push APP ID
     */
    public String miAppID = "";

    /**
     * Xiaomi Push APP Key
     */
    public String miAppKey = "";

    /**
     * OPPO push APP ID
     */
    public String oppoAppID = "";

    /**
     * OPPO push APP Secret
     */
    public String oppoAppSecret = "";

    /**
     * OPPO push APP Key
     */
    public String oppoAppKey = "";

    /**
     * VIVO push APP ID
     */
    public String vivoAppID = "";

    /**
     * VIVO Push APP Key
     */
    public String vivoAppKey = "";

    /**
     * Huawei push APP ID
     */
    public String hwAppID = "";

    /**
     * Whether to enable the Huawei badge
     */
    private boolean enableHWBadge;

    /**
     * APP type
     */
    private int appType = 0;

    /**
     * FCM takes no credentials here, so only the flag changes.
     */
    public ZPNsConfig enableFCMPush() {
        this.enableFCMPush = true;
        return this;
    }

    public ZPNsConfig disableFCMPush() {
        this.enableFCMPush = false;
        return this;
    }

    /**
     * The ID is stored as given, with no check for empty or null.
     */
    public ZPNsConfig enableHWPush(String hwAppID) {
        this.enableHWPush = true;
        this.hwAppID = hwAppID;
        return this;
    }

    /**
     * Disabling resets the credentials to the same empty string the field starts with, so a later
     * read cannot tell disabled from never configured.
     */
    public ZPNsConfig disableHWPush() {
        this.enableHWPush = false;
        this.hwAppID = "";
        return this;
    }

    /**
     * Both values are stored as given; each disable method clears every credential its enable
     * method set.
     */
    public ZPNsConfig enableMiPush(String miAppID, String miAppKey) {
        this.enableMiPush = true;
        this.miAppID = miAppID;
        this.miAppKey = miAppKey;
        return this;
    }

    public ZPNsConfig disableMiPush() {
        this.enableMiPush = false;
        this.miAppID = "";
        this.miAppKey = "";
        return this;
    }


    /**
     * Same pattern as enableMiPush: the flag and both credentials change together.
     */
    public ZPNsConfig enableVivoPush(String vivoAppID, String vivoAppKey) {
        this.enableVivoPush = true;
        this.vivoAppID = vivoAppID;
        this.vivoAppKey = vivoAppKey;
        return this;
    }

    public ZPNsConfig disableVivoPush() {
        this.enableVivoPush = false;
        this.vivoAppID = "";
        this.vivoAppKey = "";
        return this;
    }

    /**
     * The arguments arrive in the order ID, key, secret, which differs from the field declaration
     * order, so callers must pass them in this order.
     */
    public ZPNsConfig enableOppoPush(String oppoAppID, String oppoAppKey, String oppoAppSecret) {
        this.enableOppoPush = true;
        this.oppoAppID = oppoAppID;
        this.oppoAppKey = oppoAppKey;
        this.oppoAppSecret = oppoAppSecret;
        return this;
    }

    public ZPNsConfig disableOppoPush() {
        this.enableOppoPush = false;
        this.oppoAppID = "";
        this.oppoAppKey = "";
        this.oppoAppSecret = "";
        return this;
    }

    /**
     * Any int is accepted, and the field starts at 0.
     */
    public ZPNsConfig setAppType(int appType) {
        this.appType = appType;
        return this;
    }

    public int getAppType() {
        return this.appType;
    }

    public boolean isEnableHWBadge() {
        return enableHWBadge;
    }

    /**
     * Unlike the other setters it returns void, so it cannot be chained.
     */
    public void enableHwBadge(boolean hwBadge) {
        enableHWBadge = hwBadge;
    }

    /**
     * Every credential is printed in plain text. appType is not included in the output.
     */
    @Override
    public String toString() {
        return "{" +
                "enableHWPush='" + enableHWPush + '\'' +
                ", enableMiPush='" + enableMiPush + '\'' +
                ", enableVivoPush='" + enableVivoPush + '\'' +
                ", enableOppoPush='" + enableOppoPush + '\'' +
                ", enableFCMPush='" + enableFCMPush + '\'' +
                ", miAppID='" + miAppID + '\'' +
                ", miAppKey='" + miAppKey + '\'' +
                ", oppoAppID='" + oppoAppID + '\'' +
                ", oppoAppSecret='" + oppoAppSecret + '\'' +
                ", oppoAppKey='" + oppoAppKey + '\'' +
                ", vivoAppID='" + vivoAppID + '\'' +
                ", vivoAppKey='" + vivoAppKey + '\'' +
                ", hwAppID='" + hwAppID + '\'' +
                ", enableHWBadge='" + enableHWBadge + '\'' +
                '}';
    }
}
