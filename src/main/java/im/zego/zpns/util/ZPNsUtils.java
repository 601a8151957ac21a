package im.zego.zpns.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

public class ZPNsUtils {

    public static boolean isOnMainThread(Context context) {
        return Looper.myLooper() == context.getMainLooper();
    }

    /**
     * The application's meta-data value under name, as a string (a number that the manifest gives
     * becomes its text), or null when there is none.
     */
    public static String getMetaStringValueByName(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
