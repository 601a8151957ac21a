package im.zego.zpns_android_plugin_oppo;

import static im.zego.zpns_uniapp_sdk.UniRuntime.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.mode.DataMessage;

import im.zego.zpns_uniapp_sdk.UniRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OppoPluginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private UniRuntime runtime;

    @Before
    public void setUp() throws Exception {
        UniRuntime.resetLibrary();
        // HeytapPushManager.isSupportPush compares the maker with "oppo" ignoring case, so "OPPO"
        // passes.
        ShadowBuild.setManufacturer("OPPO");
        runtime = new UniRuntime(false);
    }

    @Test
    public void registerGivesTheRegIdAndUnregisterDropsIt() throws Exception {
        JSONObject registered = runtime.register(json("enableOppoPush", true, "oppoAppKey", "oppo-key", "oppoAppSecret", "oppo-secret"));
        assertEquals(0, registered.getIntValue("errorCode"));
        assertEquals(4, registered.getIntValue("pushSource"));
        assertEquals(HeytapPushManager.getRegisterID(), registered.getString("commandResult"));

        runtime.call("unregisterPush", null);
        assertNull(HeytapPushManager.getRegisterID());
    }

    @Test
    public void anEmptySecretGivesObtainPushIdFailsWithTheReason() throws Exception {
        JSONObject registered = runtime.register(json("enableOppoPush", true, "oppoAppKey", "oppo-key"));
        assertEquals(2, registered.getIntValue("errorCode"));
        assertNull(registered.getString("commandResult"));
        assertTrue(registered.getString("msg").contains("app secret is empty"));
    }

    @Test
    public void bothDataServicesFireThroughMessageReceived() throws Exception {
        runtime.call("registerPush", json("deviceToken", ""));
        DataMessage message = new DataMessage();
        message.setTitle("T");
        message.setContent("C");

        new OppoCompatibleDataService().processMessage(app, message);
        JSONObject compatible = runtime.awaitEvent("throughMessageReceived");
        assertEquals("T", compatible.getString("title"));
        assertEquals("C", compatible.getString("content"));
        // extras is a JSON string, so it is parsed and compared as an object, which keeps key
        // order out of the check.
        assertEquals(json("title", "T", "content", "C"), JSONObject.parseObject(compatible.getString("extras")));

        // awaitEvent removes the event it returns, so this wait finds the second service's event
        // rather than the first one again.
        new OppoDataMessage().processMessage(app, message);
        JSONObject data = runtime.awaitEvent("throughMessageReceived");
        assertEquals(4, data.getIntValue("pushSource"));
        assertEquals("C", data.getString("content"));
    }
}
