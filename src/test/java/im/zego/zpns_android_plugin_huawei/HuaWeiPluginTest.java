/*
 * Runs the Huawei plugin through UniRuntime on a device whose maker is set to HUAWEI. Register
 * must give the HMS token for the app id, or OBTAIN_PUSH_ID_FAILS with the HMS message when the
 * app id is empty. Unregister must delete the token, and HuaWeiMessageService must report new
 * tokens and incoming messages as uni events.
 */
package im.zego.zpns_android_plugin_huawei;

import static im.zego.zpns_uniapp_sdk.UniRuntime.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.RemoteMessage;

import im.zego.zpns_uniapp_sdk.UniRuntime;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HuaWeiPluginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private UniRuntime runtime;

    @Before
    public void setUp() throws Exception {
        UniRuntime.resetLibrary();
        // Set in setUp, so every test runs as on a Huawei device.
        ShadowBuild.setManufacturer("HUAWEI");
        runtime = new UniRuntime(false);
    }

    @Test
    public void registerGivesTheHmsTokenAndUnregisterDeletesIt() throws Exception {
        JSONObject registered = runtime.register(json("enableHWPush", true, "hwAppID", "hw-app"));
        String token = HmsInstanceId.getInstance(app).getToken("hw-app", "HCM");
        // Here a successful register carries msg as the empty string, where the FCM plugin gives
        // null.
        assertEquals(json("errorCode", 0, "pushSource", 2, "commandResult", token, "msg", ""), registered);

        // Unregistering deletes the token of the app id in the manifest.
        UniRuntime.putMetaData("com.huawei.hms.appid", "hw-app");
        runtime.call("unregisterPush", null);
        // The token may change only after call returns, so the loop checks every 20 ms for up to 5
        // seconds; the assert below fails only if it never changed.
        long deadline = System.currentTimeMillis() + 5000;
        while (token.equals(HmsInstanceId.getInstance(app).getToken("hw-app", "HCM")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotEquals(token, HmsInstanceId.getInstance(app).getToken("hw-app", "HCM"));
    }

    @Test
    public void anEmptyAppIdGivesObtainPushIdFailsWithTheHmsMessage() throws Exception {
        JSONObject registered = runtime.register(json("enableHWPush", true, "hwAppID", ""));
        // 2 is the ordinal of OBTAIN_PUSH_ID_FAILS.
        assertEquals(2, registered.getIntValue("errorCode"));
        assertNull(registered.getString("commandResult"));
        assertTrue(registered.getString("msg").contains("app id is empty"));
    }

    @Test
    public void theServiceReportsNewTokensAndMessages() throws Exception {
        runtime.call("registerPush", json("deviceToken", ""));
        // Robolectric builds and creates the service, so its callbacks can be invoked directly.
        HuaWeiMessageService service = Robolectric.buildService(HuaWeiMessageService.class).create().get();

        service.onNewToken("new-token");
        JSONObject registered = runtime.awaitEvent("registered");
        assertEquals("new-token", registered.getString("commandResult"));
        // pushSource 2 is HUAWEI, as in the register test.
        assertEquals(2, registered.getIntValue("pushSource"));

        // A data message gives both its title and its content.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "T", "content", "C"), null));
        JSONObject data = runtime.awaitEvent("throughMessageReceived");
        assertEquals("T", data.getString("title"));
        assertEquals("C", data.getString("content"));
        // extras carries the whole data map as one JSON string.
        assertEquals(new org.json.JSONObject(Map.of("title", "T", "content", "C")).toString(), data.getString("extras"));

        // The notification part comes before the data map.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "data"), new RemoteMessage.Notification("NT", "NB")));
        JSONObject notification = runtime.awaitEvent("throughMessageReceived");
        assertEquals("NT", notification.getString("title"));
        // The notification's NT and NB win over the data map's title.
        assertEquals("NB", notification.getString("content"));
    }
}
