/*
 * Relays push events from the SDK side to one ZPNsEvent handler, which the engine installs in
 * registerPush. Events that arrive before a handler is set are dropped. The registration result is
 * delivered at most once between resets: callOnRegistered sets a flag, resetCallRegistered clears
 * it, and the engine's retry timer polls it through isCalledRegistered.
 */
package im.zego.zpns_uniapp_sdk;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class ZPNsUniEventDispatcher {
    private static final String TAG = "ZPNsUniEventDispatcher";
    private static ZPNsUniEventDispatcher instance;
    /**
     * True once a registration result has been handed to the handler. It is read and written under
     * the class lock.
     */
    private boolean mIsCalledRegistered;

    /**
     * Created lazily. The second null check inside the class lock stops two threads from each
     * creating an instance.
     */
    public static ZPNsUniEventDispatcher getInstance() {
        if (null == instance) {
            synchronized (ZPNsUniEventDispatcher.class) {
                if (null == instance) {
                    instance = new ZPNsUniEventDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * Only one handler is kept, so a later setZPNsEventHandler replaces the earlier one.
     */
    private ZPNsEvent mEvent;

    private ZPNsUniEventDispatcher() {

    }

    public boolean isCalledRegistered() {
        synchronized (ZPNsUniEventDispatcher.class) {
            return mIsCalledRegistered;
        }
    }

    public void resetCallRegistered() {
        synchronized (ZPNsUniEventDispatcher.class) {
            mIsCalledRegistered = false;
        }
    }

    public void setZPNsEventHandler(ZPNsEvent event) {
        Log.i(TAG, "setZPNsEventHandler. event: " + event + ", this ptr: " + this);
        this.mEvent = event;
    }

    public void callOnRegistered(JSONObject errorInfo) {
        // Results that arrive after one was already delivered are ignored, so retried
        // registrations produce a single "registered" event until the next reset.
        if (mEvent == null || isCalledRegistered()) {
            Log.i(TAG, "no event object for callOnRegistered. this ptr: " + this);
            return;
        }

        Log.i(TAG, "callOnRegistered success. data: " + errorInfo);
        mEvent.onRegistered(errorInfo);
        // The flag is set only after the handler returns, which also makes the engine's retry
        // timer stop re-registering.
        synchronized (ZPNsUniEventDispatcher.class) {
            mIsCalledRegistered = true;
        }
    }

    public void callOnNotificationClicked(JSONObject message) {
        if (mEvent == null) {
            return;
        }

        Log.i(TAG, "callOnNotificationClicked success. data: " + message);
        mEvent.onNotificationClicked(message);
    }

    public void callOnNotificationArrived(JSONObject message) {
        if (mEvent == null) {
            return;
        }

        Log.i(TAG, "callOnNotificationArrived success. data: " + message);
        mEvent.onNotificationArrived(message);
    }

    public void callOnThroughMessageReceived(JSONObject message) {
        if (mEvent == null) {
            return;
        }

        Log.i(TAG, "callOnThroughMessageReceived success. data: " + message);
        mEvent.onThroughMessageReceived(message);
    }

    public interface ZPNsEvent {
        /**
         * Callback for notification of the current device arrived
         *
         * @param message Push message content
         */
        void onNotificationArrived(JSONObject message);

        /**
         * Callback for notification of the current device clicked
         *
         * @param message Push message content
         */
        void onNotificationClicked(JSONObject message);

        /**
         * Callback of ZPNs when a transparent message arrived
         *
         * @param message Push message content
         */
        void onThroughMessageReceived(JSONObject message);


        /**
         * Receives the registration result, at most once between calls to resetCallRegistered.
         */
        void onRegistered(JSONObject errorInfo);
    }
}
