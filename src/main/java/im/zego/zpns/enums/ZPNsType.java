/*
 * Push event kinds, each with a fixed integer code from 1 to 3, returned by code().
 */
package im.zego.zpns.enums;

public enum ZPNsType {
    NOTIFICATION_THROUGH(1),
    NOTIFICATION_CLICK(2),
    NOTIFICATION_ARRIVED(3);
    int code;

    public int code() {
        return code;
    }

    ZPNsType(int code) {
        this.code = code;
    }
}
