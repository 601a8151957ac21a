/*
 * Turns a fastjson configuration object from the uni-app side into a ZPNsConfig, and maps push
 * source enum values to fixed integer codes.
 */
package im.zego.zpns_uniapp_sdk;

import com.alibaba.fastjson.JSONObject;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.util.ZPNsConfig;

public class ZPNsUniConverter {

    /**
     * Absent enable flags become false and absent credential keys become empty strings, so a
     * caller may send only the keys for the vendors it uses.
     */
    public static ZPNsConfig convertPushConfig(JSONObject sourceConfig) {
        ZPNsConfig pushSourceConfig = new ZPNsConfig();

        pushSourceConfig.enableHWPush = sourceConfig.containsKey("enableHWPush") ? sourceConfig.getBoolean("enableHWPush").booleanValue() : false;
        pushSourceConfig.enableMiPush = sourceConfig.containsKey("enableMiPush") ? sourceConfig.getBoolean("enableMiPush").booleanValue() : false;
        pushSourceConfig.enableOppoPush = sourceConfig.containsKey("enableOppoPush") ? sourceConfig.getBoolean("enableOppoPush").booleanValue() : false;
        pushSourceConfig.enableVivoPush = sourceConfig.containsKey("enableVivoPush") ? sourceConfig.getBoolean("enableVivoPush").booleanValue() : false;
        pushSourceConfig.enableFCMPush = sourceConfig.containsKey("enableFCMPush") ? sourceConfig.getBoolean("enableFCMPush").booleanValue() : false;

        pushSourceConfig.miAppID = sourceConfig.containsKey("miAppID") ? sourceConfig.getString("miAppID") : "";
        pushSourceConfig.miAppKey = sourceConfig.containsKey("miAppKey") ? sourceConfig.getString("miAppKey") : "";

        pushSourceConfig.oppoAppID = sourceConfig.containsKey("oppoAppID") ? sourceConfig.getString("oppoAppID") : "";
        pushSourceConfig.oppoAppSecret = sourceConfig.containsKey("oppoAppSecret") ? sourceConfig.getString("oppoAppSecret") : "";
        pushSourceConfig.oppoAppKey = sourceConfig.containsKey("oppoAppKey") ? sourceConfig.getString("oppoAppKey") : "";

        pushSourceConfig.vivoAppID = sourceConfig.containsKey("vivoAppID") ? sourceConfig.getString("vivoAppID") : "";
        pushSourceConfig.vivoAppKey = sourceConfig.containsKey("vivoAppKey") ? sourceConfig.getString("vivoAppKey") : "";

        pushSourceConfig.hwAppID = sourceConfig.containsKey("hwAppID") ? sourceConfig.getString("hwAppID") : "";
        // appType is applied only when its key is present; otherwise the ZPNsConfig keeps whatever
        // app type it was constructed with.
        if (sourceConfig.containsKey("appType")) {
            pushSourceConfig.setAppType(sourceConfig.getIntValue("appType"));
        }
        return pushSourceConfig;
    }

    /**
     * Fixed codes are FCM 1, HUAWEI 2, XIAOMI 3, OPPO 4 and VIVO 5; any other source falls out of
     * the switch and gets 0.
     */
    public static int convertPushSourceType(ZPNsConstants.PushSource source) {
        switch (source) {
            case FCM: {
                return 1;
            }
            case HUAWEI: {
                return 2;
            }
            case XIAOMI: {
                return 3;
            }
            case OPPO: {
                return 4;
            }
            case VIVO: {
                return 5;
            }
        }
        return 0;
    }
}
