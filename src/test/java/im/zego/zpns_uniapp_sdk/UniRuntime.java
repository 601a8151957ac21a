package im.zego.zpns_uniapp_sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns.internal.ZPNsManagerInternal;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;
import im.zego.zpns.internal.util.ExecutorProxy;
import im.zego.zpns.util.ZPNsConfig;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the uni-app runtime's part for the example and the tests: gives a ZPNsUniEngine an SDK
 * instance whose context is a real Activity, calls its JS methods, and keeps its global events.
 */
public class UniRuntime {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ZPNsUniEngine engine = new ZPNsUniEngine();
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private final boolean print;

    public UniRuntime(boolean print) {
        this.print = print;
        UniSDKInstance instance = new UniSDKInstance(activity, (eventName, params) -> {
            if (print) {
                System.out.println("event " + eventName + ": " + JSON.toJSONString(params));
            }
            events.add(new Object[]{eventName, params});
        });
        engine.mUniSDKInstance = instance;
        engine.mWXSDKInstance = instance;
    }

    /**
     * Calls callMethod({method, args}) as the runtime does. Gives {"success" or "error", result}
     * of the callback that came, or null when none came.
     */
    public Object[] call(String method, JSONObject args) {
        JSONObject data = new JSONObject();
        data.put("method", method);
        data.put("args", args);
        Object[][] result = new Object[1][];
        engine.callMethod(data, r -> result[0] = new Object[]{"success", r}, r -> result[0] = new Object[]{"error", r});
        if (print) {
            System.out.println(method + " -> " + (result[0] == null ? "no callback" : result[0][0] + ": " + JSON.toJSONString(result[0][1])));
        }
        return result[0];
    }

    /**
     * Sets the push config and registers with no device token, as a page does, and gives the
     * registered event's message.
     */
    public JSONObject register(JSONObject config) throws InterruptedException {
        call("setPushConfig", json("config", config));
        call("registerPush", json("deviceToken", ""));
        return awaitEvent("registered");
    }

    public static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /**
     * Adds a meta-data entry to the app's manifest, as an app that integrates a vendor SDK has.
     */
    public static void putMetaData(String name, String value) {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(name, value);
    }

    /**
     * Runs the main looper and the dispatcher's thread until the event with that name (after the
     * prefix) comes, and gives its message; fails after 10 s.
     */
    public JSONObject awaitEvent(String name) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] event : events) {
                if (event[0].equals(engine.prefix() + name)) {
                    events.remove(event);
                    return (JSONObject) ((List<?>) ((Map<?, ?>) event[1]).get("data")).get(0);
                }
            }
            Thread.sleep(20);
        }
        fail("no event " + name + "; came: " + JSON.toJSONString(events));
        return null;
    }

    /**
     * Lets the work queued on the main looper and on the dispatcher's thread finish.
     */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            ExecutorProxy.execute(latch::countDown);
            latch.await(5, TimeUnit.SECONDS);
        }
    }

    public int eventCount() {
        return events.size();
    }

    /**
     * Puts the library's process-wide state back as a new process has it: the shared manager's
     * config, token and client, and the dispatcher that keeps the first context it was given.
     */
    public static void resetLibrary() throws ReflectiveOperationException {
        ZPNsManager.setPushConfig(new ZPNsConfig());
        ZPNsManager.getInstance().setDeviceToken("");
        ((ZPNsManagerInternal) ZPNsManager.getInstance()).client = null;
        Field dispatcher = ZPNsBroadcastDispatcher.class.getDeclaredField("zegoPushCommandDispatcher");
        dispatcher.setAccessible(true);
        dispatcher.set(null, null);
    }
}
