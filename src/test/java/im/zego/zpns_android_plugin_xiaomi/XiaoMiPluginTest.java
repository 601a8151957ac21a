/*
 * Drives the Xiaomi path of the uni-app engine through UniRuntime on a device whose maker is
 * Xiaomi. The registration tests put an app id and key in the push config, then compare the
 * registered event with MiPushClient's regId or with the failure reason. The last test feeds one
 * MiPushMessage to each XiaoMiMessageReceiver callback and awaits the event that callback fires.
 */
package im.zego.zpns_android_plugin_xiaomi;

import static im.zego.zpns_uniapp_sdk.UniRuntime.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import im.zego.zpns_uniapp_sdk.UniRuntime;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiPluginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private UniRuntime runtime;

    @Before
    public void setUp() throws Exception {
        UniRuntime.resetLibrary();
        ShadowBuild.setManufacturer("Xiaomi");
        runtime = new UniRuntime(false);
    }

    @Test
    public void theReceiverReportsTheRegId() throws Exception {
        JSONObject registered = runtime.register(json("enableMiPush", true, "miAppID", "mi-app", "miAppKey", "mi-key"));
        assertEquals(0, registered.getIntValue("errorCode"));
        assertEquals(3, registered.getIntValue("pushSource"));
        // The event's commandResult must equal the regId the client itself reports for this app,
        // with pushSource 3.
        assertEquals(MiPushClient.getRegId(app), registered.getString("commandResult"));
    }

    @Test
    public void anEmptyAppKeyGivesObtainPushIdFailsWithTheReason() throws Exception {
        // The key is present but empty, and that alone is enough to fail with errorCode 2 and no
        // commandResult.
        JSONObject registered = runtime.register(json("enableMiPush", true, "miAppID", "mi-app", "miAppKey", ""));
        assertEquals(2, registered.getIntValue("errorCode"));
        assertNull(registered.getString("commandResult"));
        assertTrue(registered.getString("msg").contains("app key is empty"));
    }

    @Test
    public void eachMessageCallbackFiresItsEvent() throws Exception {
        runtime.call("registerPush", json("deviceToken", ""));
        XiaoMiMessageReceiver receiver = new XiaoMiMessageReceiver();
        MiPushMessage message = new MiPushMessage();
        message.setTitle("T");
        message.setContent("C");
        message.setDescription("D");
        message.setExtra(Map.of("k", "v"));

        receiver.onReceivePassThroughMessage(app, message);
        JSONObject through = runtime.awaitEvent("throughMessageReceived");
        // The pass-through event carries title and content as set and the extra map as the JSON
        // string {"k":"v"}. Its payload and requestID are null and its pushSource is 3.
        assertEquals(json("title", "T", "content", "C", "payload", null, "extras", "{\"k\":\"v\"}", "requestID", null, "pushSource", 3), through);

        receiver.onNotificationMessageClicked(app, message);
        // awaitEvent removes each event it matches, so one message can be fed to several callbacks
        // and each wait finds only the event that callback fired.
        assertEquals("C", runtime.awaitEvent("notificationClicked").getString("content"));

        // An arrived notification's content is its description.
        receiver.onNotificationMessageArrived(app, message);
        assertEquals("D", runtime.awaitEvent("notificationArrived").getString("content"));

        // With no extra map, extras comes out as the empty JSON object string "{}" rather than
        // null.
        message.setExtra(null);
        receiver.onNotificationMessageClicked(app, message);
        assertEquals("{}", runtime.awaitEvent("notificationClicked").getString("extras"));
    }
}
