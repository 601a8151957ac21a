package im.zego.zpns.util;

import android.content.Context;

import java.io.File;

public class ZPNsLogUtils {

    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * The folder zpns_log in the app's files, from the context given to setContext.
     */
    public static String getDefaultLogPath() {
        return new File(mContext.getFilesDir(), "zpns_log").getAbsolutePath();
    }
}
