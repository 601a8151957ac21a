/*
 * Checks the JS methods of ZPNsUniEngine the way a uni-app page calls them, through UniRuntime's
 * callMethod wrapper and the global events it records. Each test starts from reset library state
 * and a fresh runtime with its own Activity. Registration tests pass configs through
 * setPushConfig, before or after registerPush, and await the registered event. The other tests
 * check which callback a call answers and the Android state it leaves: permission requests,
 * notification channels, posted notifications, and events from the broadcast dispatcher.
 */
package im.zego.zpns_uniapp_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static im.zego.zpns_uniapp_sdk.UniRuntime.json;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.mipush.sdk.MiPushClient;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsType;
import im.zego.zpns.internal.dispatcher.ZPNsBroadcastDispatcher;
import im.zego.zpns.util.ZPNsConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZPNsUniEngineTest {

    private UniRuntime runtime;

    @Before
    public void setUp() throws Exception {
        // resetLibrary also nulls the dispatcher that keeps the first context it was given, so a
        // dispatcher created later binds to this test's application.
        UniRuntime.resetLibrary();
        runtime = new UniRuntime(false);
    }

    static JSONObject miConfig() {
        return json("enableMiPush", true, "miAppID", "mi-app", "miAppKey", "mi-key");
    }

    @Test
    public void getVersionAnswersTheVersion() {
        // call gives the pair {kind, result} of the callback that came, and assertArrayEquals
        // compares both elements.
        assertArrayEquals(new Object[]{"success", "2.6.0"}, runtime.call("getVersion", null));
    }

    @Test
    public void setPushConfigIsTheConfigTheManagerUses() {
        assertEquals("success", runtime.call("setPushConfig", json("config", miConfig()))[0]);

        ZPNsConfig config = ZPNsManager.getInstance().getPushConfig();
        assertTrue(config.enableMiPush);
        assertEquals("mi-app", config.miAppID);
        assertEquals("mi-key", config.miAppKey);
        // A field the JS config leaves out, such as hwAppID, stays the empty string rather than
        // null.
        assertEquals("", config.hwAppID);
    }

    @Test
    public void registerPushWithADeviceTokenFiresRegisteredWithItAndTheChosenSource() throws Exception {
        // vivo without its manifest keys would fail, so the event shows that the vendor is skipped.
        ShadowBuild.setManufacturer("vivo");
        runtime.call("setPushConfig", json("config", json("enableVivoPush", true)));

        assertEquals("success", runtime.call("registerPush", json("deviceToken", "js-token"))[0]);

        JSONObject registered = runtime.awaitEvent("registered");
        assertEquals("js-token", registered.getString("commandResult"));
        assertEquals(0, registered.getIntValue("errorCode"));
        // The token from JS is reported as commandResult with errorCode 0, while pushSource 5
        // still reflects the source chosen for the vivo device.
        assertEquals(5, registered.getIntValue("pushSource"));
    }

    @Test
    public void registerPushRetriesWhileNoRegisteredEventCame() throws Exception {
        runtime.call("registerPush", json("deviceToken", ""));
        runtime.settle();
        // With no vendor enabled, the first registerPush fires nothing, even after settle has
        // twice run the main looper and the dispatcher's thread.
        assertEquals(0, runtime.eventCount());

        runtime.call("setPushConfig", json("config", miConfig()));
        // Advancing the main looper's clock by 5 s runs the registration retry posted by the first
        // registerPush. That retry now finds the Mi config and reports source 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        JSONObject registered = runtime.awaitEvent("registered");
        assertEquals(3, registered.getIntValue("pushSource"));
        assertEquals(MiPushClient.getRegId(runtime.activity), registered.getString("commandResult"));
    }

    @Test
    public void registerPushWithoutADeviceTokenRegistersWithTheVendor() throws Exception {
        runtime.call("setPushConfig", json("config", miConfig()));
        // An args object with no deviceToken key still registers with the vendor and reports the
        // Mi regId.
        assertEquals("success", runtime.call("registerPush", new JSONObject())[0]);
        assertEquals(MiPushClient.getRegId(runtime.activity), runtime.awaitEvent("registered").getString("commandResult"));
    }

    @Test
    public void unregisterPushUnregistersTheChosenClient() throws Exception {
        runtime.register(miConfig());
        assertNotNull(MiPushClient.getRegId(runtime.activity));

        assertEquals("success", runtime.call("unregisterPush", null)[0]);
        // The Mi client's regId goes from set to null, so unregisterPush acted on the client
        // chosen at register time.
        assertNull(MiPushClient.getRegId(runtime.activity));
    }

    @Test
    public void applyNotificationPermissionAsksOnTheActivityUntilGranted() {
        assertEquals("success", runtime.call("applyNotificationPermission", null)[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(runtime.activity).getLastRequestedPermission();
        assertEquals(777, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // The result is handed to the engine directly under request code 777, and a grant shows in
        // the ZPNsUniEngine log as "has allowed".
        runtime.engine.onRequestPermissionsResult(777, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowLog.getLogsForTag("ZPNsUniEngine").stream().anyMatch(log -> log.msg.contains("has allowed")));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A new runtime brings a new Activity with no recorded request. A null last request there
        // shows that nothing is asked once the permission is granted.
        UniRuntime granted = new UniRuntime(false);
        granted.call("applyNotificationPermission", null);
        assertNull(shadowOf(granted.activity).getLastRequestedPermission());
    }

    @Test
    public void createNotificationChannelMakesTheChannelWithItsNameAndSound() {
        assertEquals("success", runtime.call("createNotificationChannel",
                json("channel", json("channelID", "calls", "channelName", "Calls", "androidSound", "/raw/ring")))[0]);

        NotificationChannel channel = RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannel("calls");
        assertEquals("Calls", channel.getName());
        assertEquals("android.resource://im.zego.zpns/raw/ring", channel.getSound().toString());
    }

    @Test
    public void addLocalNotificationPostsItWithThePayloadInItsContentIntent() {
        runtime.call("addLocalNotification", json("message", json("payload", "room=6")));
        assertEquals("success", runtime.call("addLocalNotification",
                json("message", json("title", "Hello", "content", "World", "payload", "room=7")))[0]);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Index 0 must hold the second call's notification, Hello with payload room=7. The
        // payload-only call before it must not take that place.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", notification.extras.getString(Notification.EXTRA_TEXT));
        // A non-zero resource id shows that a small icon was set on the notification.
        assertNotEquals(0, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("room=7", tap.getStringExtra("payload"));
        // A tap opens the app's launcher activity.
        assertEquals(Intent.ACTION_MAIN, tap.getAction());
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("im.zego.zpns", tap.getPackage());
    }

    @Test
    public void anUnknownMethodAnswersMinus2AndAThrowingMethodMinus10() {
        Object[] unknown = runtime.call("noSuchMethod", null);
        // Failures come through the error callback as a JSONObject. Its code field tells an
        // unknown method (-2) from a method that threw (-10).
        assertEquals("error", unknown[0]);
        assertEquals(-2, ((JSONObject) unknown[1]).getIntValue("code"));

        // setPushConfig without a config throws inside the method.
        Object[] thrown = runtime.call("setPushConfig", new JSONObject());
        assertEquals("error", thrown[0]);
        assertEquals(-10, ((JSONObject) thrown[1]).getIntValue("code"));
    }

    @Test
    public void aDispatchedClickFiresNotificationClickedWithItsFields() throws Exception {
        runtime.call("registerPush", json("deviceToken", ""));

        // The dispatcher is created here from the application, after registerPush. A click built
        // by hand with the HUAWEI source goes straight into its messageDispatch.
        ZPNsBroadcastDispatcher.create(RuntimeEnvironment.getApplication()).messageDispatch(ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.HUAWEI)
                .pushType(ZPNsType.NOTIFICATION_CLICK)
                .title("T").content("C").payload("P").extras("{\"k\":\"v\"}").requestID("R")
                .build());

        JSONObject clicked = runtime.awaitEvent("notificationClicked");
        // Each message field reaches the event under the same name, and PushSource.HUAWEI arrives
        // as pushSource 2.
        assertEquals(json("title", "T", "content", "C", "payload", "P", "extras", "{\"k\":\"v\"}",
                "requestID", "R", "pushSource", 2), clicked);
    }
}
