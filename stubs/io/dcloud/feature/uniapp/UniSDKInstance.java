// Stand-in for the uni-app runtime's SDK instance, which the runtime gives each module it loads.
// Only what ZPNsUniEngine calls, plus the constructor and destroy() that the host uses.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {

    /**
     * The host's side: receives each global event that a module fires.
     */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final GlobalEventListener listener;
    private volatile boolean destroyed;

    public UniSDKInstance(Context context, GlobalEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDestroy() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        listener.onGlobalEvent(eventName, params);
    }
}
