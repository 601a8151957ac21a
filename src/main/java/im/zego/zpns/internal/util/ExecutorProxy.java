package im.zego.zpns.internal.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs commands one after another on a single background thread, in the order they were given.
 */
public class ExecutorProxy {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ZPNsExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable command) {
        executor.execute(command);
    }
}
