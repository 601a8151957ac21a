/*
 * Checks ZPNsManagerInternal by faking the device maker through ShadowBuild and passing a
 * ZPNsConfig. It covers which vendor client registerPush picks, which errors reach the event
 * handler, how the config is saved and restored, where log lines go and how their size is capped,
 * each maker's badge call, and what a clicked intent gives. The manager is one shared singleton,
 * so every test starts from a new error-recording handler.
 */
package im.zego.zpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushMessage;

import im.zego.zpns.callback.ZPNsPushEventHandler;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants.PushSource;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.internal.ZPNsBridge;
import im.zego.zpns.internal.ZPNsManagerInternal;
import im.zego.zpns.util.ZPNsConfig;
import im.zego.zpns_uniapp_sdk.UniRuntime;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ZPNsManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ZPNsManagerInternal manager;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        UniRuntime.resetLibrary();
        app = RuntimeEnvironment.getApplication();
        // The cast exposes the shared manager's client field to the helpers below.
        manager = (ZPNsManagerInternal) ZPNsManager.getInstance();
        // Each test installs a new handler, replacing the previous test's; errors is fresh because
        // JUnit makes a new instance per test.
        manager.setEventHandler(new ZPNsPushEventHandler() {
            @Override
            public void onError(PushSource source, ZPNsErrorCode errorCode) {
                // super.onError still writes the log line; each error is recorded as "SOURCE
                // CODE", for example "ZEGO REGISTER_FAILS".
                super.onError(source, errorCode);
                errors.add(source + " " + errorCode);
            }
        });
    }

    /**
     * Enables Huawei, Xiaomi, vivo and OPPO but not FCM, so the maker alone decides among them.
     */
    private static ZPNsConfig allVendors() {
        return new ZPNsConfig().enableHWPush("hw-app").enableMiPush("mi-app", "mi-key")
                .enableVivoPush("vivo-app", "vivo-key").enableOppoPush("oppo-app", "oppo-key", "oppo-secret");
    }

    /**
     * The config is set before registerPush because that call chooses from the current config. The
     * helper returns the chosen client's source, or null when no client was chosen.
     */
    private PushSource registerOn(String manufacturer, ZPNsConfig config) {
        ShadowBuild.setManufacturer(manufacturer);
        ZPNsManager.setPushConfig(config);
        manager.registerPush(app);
        return manager.client == null ? null : manager.client.getType();
    }

    @Test
    public void registerPushChoosesTheClientByConfigAndMaker() {
        assertEquals(PushSource.HUAWEI, registerOn("HUAWEI", allVendors()));
        assertEquals(PushSource.XIAOMI, registerOn("Xiaomi", allVendors()));
        assertEquals(PushSource.VIVO, registerOn("vivo", allVendors()));
        assertEquals(PushSource.OPPO, registerOn("OPPO", allVendors()));
        // Xiaomi is the fallback on any maker; FCM comes first on every maker.
        assertEquals(PushSource.XIAOMI, registerOn("samsung", allVendors()));
        assertEquals(PushSource.FCM, registerOn("HUAWEI", allVendors().enableFCMPush()));
        // A vendor only on its own maker's device.
        assertEquals(PushSource.XIAOMI, registerOn("OPPO", new ZPNsConfig().enableHWPush("hw-app").enableMiPush("mi-app", "mi-key")));
        // None of these registrations may report an error to the handler.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void registerPushWithNoFittingClientReportsRegisterFailsFromZego() {
        // A samsung device fits neither Huawei nor vivo and Xiaomi is off, so no client is chosen
        // and the failure is reported with source ZEGO.
        assertNull(registerOn("samsung", new ZPNsConfig().enableHWPush("hw-app").enableVivoPush("vivo-app", "vivo-key")));
        assertEquals(List.of("ZEGO REGISTER_FAILS"), errors);
    }

    @Test
    public void theConfigThatRegisterPushPersistsIsRestoredByAssignMyContext() {
        // With nothing persisted yet, the current config stays.
        ZPNsConfig given = new ZPNsConfig().enableMiPush("mi-app", "mi-key");
        ZPNsManager.setPushConfig(given);
        // The assertion reads through getInstance, so the config checked is the one shared across
        // instances, not one held by this new object.
        new ZPNsManagerInternal().assignMyContext(app);
        assertSame(given, ZPNsManager.getInstance().getPushConfig());

        // registerPush saves this config; the empty config set next must then be replaced by the
        // saved one when assignMyContext runs.
        registerOn("Xiaomi", new ZPNsConfig().enableMiPush("mi-app", "mi-key"));
        ZPNsManager.setPushConfig(new ZPNsConfig());

        new ZPNsManagerInternal().assignMyContext(app);

        ZPNsConfig restored = ZPNsManager.getInstance().getPushConfig();
        // The Xiaomi fields come back as saved, for example miAppID as mi-app.
        assertTrue(restored.enableMiPush);
        assertEquals("mi-app", restored.miAppID);
        assertEquals("mi-key", restored.miAppKey);
    }

    @Test
    public void theLogHoldsInfoAndErrorLinesInItsFolderWithinItsSize() throws Exception {
        // registerPush starts the log in the app's files.
        registerOn("samsung", new ZPNsConfig().enableMiPush("mi-app", "mi-key"));
        // An empty config chooses no client, which writes the failure line at error level.
        registerOn("samsung", new ZPNsConfig());
        // The path is the zpns_log folder under the app's files dir plus the bridge's zpns.log
        // file name.
        String defaultLog = new String(Files.readAllBytes(new File(app.getFilesDir(), "zpns_log/zpns.log").toPath()));
        // Each line reads "level/tag: message" after its timestamp.
        assertTrue(defaultLog.contains("I/ZPNsManagerInternal: get client success. type: XIAOMI"));
        assertTrue(defaultLog.contains("E/ZPNsManagerInternal: get client failed"));

        File small = folder.newFolder();
        ZPNsBridge.initLogModule(small.getPath(), 300);
        for (int i = 0; i < 20; i++) {
            ZPNsBridge.zpnsLogInfo("Tag", "line " + i);
        }
        File log = new File(small, "zpns.log");
        assertTrue(log.length() <= 300);
        // The newest line always survives, because a restart writes it into the emptied file.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("I/Tag: line 19"));
    }

    /**
     * Records the calls that reach a launcher's badge provider.
     */
    public static class BadgeProvider extends ContentProvider {
        /**
         * Each authority gets its own provider instance, so each maker's calls are counted
         * separately.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Reads badgenumber, falling back to app_badge_count and then 0, so one provider class
            // serves either key.
            calls.add(method + " " + extras.getInt("badgenumber", extras.getInt("app_badge_count")));
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clearing client means the badge call starts with no client left over from an earlier step.
     */
    private void badgeOn(String manufacturer, int number) {
        ShadowBuild.setManufacturer(manufacturer);
        manager.client = null;
        manager.setApplicationIconBadgeNumber(app, number);
    }

    @Test
    public void setApplicationIconBadgeNumberMakesEachVendorsBadgeCall() {
        ZPNsManager.setPushConfig(allVendors());
        // Registers a recording provider under each launcher authority, so the badge calls land
        // here instead of in a real launcher.
        BadgeProvider huawei = Robolectric.setupContentProvider(BadgeProvider.class, "com.huawei.android.launcher.settings");
        BadgeProvider oppo = Robolectric.setupContentProvider(BadgeProvider.class, "com.android.badge");

        badgeOn("HUAWEI", 3);
        assertEquals(List.of("change_badge 3"), huawei.calls);

        badgeOn("OPPO", 4);
        assertEquals(List.of("setAppBadgeCount 4"), oppo.calls);

        badgeOn("vivo", 5);
        // vivo has no provider; its badge goes out as a broadcast, the first one this test sends.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", broadcast.getAction());
        assertEquals(app.getPackageName(), broadcast.getStringExtra("packageName"));
        // The default 0 makes a missing extra fail the check.
        assertEquals(5, broadcast.getIntExtra("notificationNum", 0));
    }

    private ZPNsMessage clickedOn(String manufacturer, ZPNsConfig config, Intent intent) {
        ShadowBuild.setManufacturer(manufacturer);
        ZPNsManager.setPushConfig(config);
        manager.client = null;
        return ZPNsManager.getInstance().getZPNsMessage(app, intent);
    }

    @Test
    public void getZPNsMessageBuildsTheClickedMessageForEachVendor() {
        // Version 1 is the only version whose request id is read, so this intent should yield
        // req-1 and payload room=7 for every vendor.
        Intent launch = new Intent().putExtra("zego", "{\"version\":1,\"zpns_request_id\":\"req-1\"}").putExtra("payload", "room=7");
        Map<String, ZPNsConfig> vendors = Map.of("HUAWEI", new ZPNsConfig().enableHWPush("hw-app"),
                "OPPO", new ZPNsConfig().enableOppoPush("oppo-app", "oppo-key", "oppo-secret"),
                "vivo", new ZPNsConfig().enableVivoPush("vivo-app", "vivo-key"),
                "samsung", new ZPNsConfig().enableFCMPush());
        for (Map.Entry<String, ZPNsConfig> vendor : vendors.entrySet()) {
            ZPNsMessage message = clickedOn(vendor.getKey(), vendor.getValue(), launch);
            // The maker is the assertion message, so a failure names the vendor.
            assertEquals(vendor.getKey(), "req-1", message.getRequestID());
            assertEquals(vendor.getKey(), "room=7", message.getPayload());
        }

        // Xiaomi carries its message, whose extras hold zego and payload.
        MiPushMessage miMessage = new MiPushMessage();
        miMessage.setTitle("T");
        miMessage.setDescription("D");
        Map<String, String> extra = new HashMap<>();
        extra.put("zego", "{\"version\":1,\"zpns_request_id\":\"req-2\"}");
        extra.put("payload", "room=8");
        miMessage.setExtra(extra);
        ZPNsMessage xiaomi = clickedOn("Xiaomi", new ZPNsConfig().enableMiPush("mi-app", "mi-key"),
                new Intent().putExtra("key_message", miMessage));
        assertEquals("req-2", xiaomi.getRequestID());
        assertEquals("room=8", xiaomi.getPayload());
        // The description becomes the message's content.
        assertEquals("D", xiaomi.getContent());
        // One without an extra map still gives its message.
        miMessage.setExtra(null);
        assertNull(clickedOn("Xiaomi", new ZPNsConfig().enableMiPush("mi-app", "mi-key"),
                new Intent().putExtra("key_message", miMessage)).getPayload());

        // Another version of the zego extra gives no request id.
        Intent version2 = new Intent().putExtra("zego", "{\"version\":2,\"zpns_request_id\":\"req-3\"}");
        assertNull(clickedOn("HUAWEI", new ZPNsConfig().enableHWPush("hw-app"), version2).getRequestID());
    }
}
