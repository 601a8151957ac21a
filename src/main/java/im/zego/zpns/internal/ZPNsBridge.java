package im.zego.zpns.internal;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The library's log. Every line goes to android.util.Log and, once initLogModule has run, to a
 * file in the given folder.
 */
public class ZPNsBridge {

    private static final String TAG = "ZPNsBridge";
    private static final String LOG_FILE_NAME = "zpns.log";
    private static File logFile;
    private static long logMaxSize;

    /**
     * Later calls move the log to the new folder and size.
     */
    public static synchronized void initLogModule(String path, long maxSize) {
        File folder = new File(path);
        folder.mkdirs();
        logFile = new File(folder, LOG_FILE_NAME);
        logMaxSize = maxSize;
    }

    public static void zpnsLogInfo(String tag, String msg) {
        Log.i(tag, msg);
        writeLog("I", tag, msg);
    }

    public static void zpnsLogError(String tag, String msg) {
        Log.e(tag, msg);
        writeLog("E", tag, msg);
    }

    private static synchronized void writeLog(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        byte[] line = (time + " " + level + "/" + tag + ": " + msg + "\n").getBytes(StandardCharsets.UTF_8);
        // A line that would take the file past its size starts the file anew.
        boolean append = logFile.length() + line.length <= logMaxSize;
        try (FileOutputStream out = new FileOutputStream(logFile, append)) {
            out.write(line);
        } catch (IOException e) {
            Log.e(TAG, "write log failed: " + e);
        }
    }
}
