package im.zego.zpns_uniapp_sdk;

import im.zego.zpns.internal.ZPNsBridge;

public class ZPNsUniUtils {

    private static final String TAG = "ZPNsUniApp";

    /**
     * Writes the line into the ZPNs log.
     */
    public static void writeCustomLog(String msg) {
        ZPNsBridge.zpnsLogInfo(TAG, msg);
    }
}
