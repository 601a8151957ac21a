package im.zego.zpns.internal.util;

import android.content.Context;
import android.os.Build;

/**
 * Tells the device's maker from Build.MANUFACTURER.
 */
public class RomTypeUtil {

    public static boolean isEMUI() {
        return isManufacturer("huawei");
    }

    public static boolean isMIUI() {
        return isManufacturer("xiaomi");
    }

    public static boolean isVivo() {
        return isManufacturer("vivo");
    }

    /**
     * Takes a context, as OppoPushClient.isSupportPush does; the maker alone decides.
     */
    public static boolean isOppo(Context context) {
        return isManufacturer("oppo");
    }

    private static boolean isManufacturer(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
