/*
 * Drives the vivo path of the uni-app engine through UniRuntime on a device whose maker is vivo.
 * The app id and api key come from manifest meta-data written by UniRuntime.putMetaData. Register
 * fails when either key is missing or when no network is active. The regId helper asks PushClient
 * directly, so the registered event and the effect of unregister are checked against the client's
 * own answer. The last test hands messages straight to VivoMessageReceiver and awaits the events
 * it fires.
 */
package im.zego.zpns_android_plugin_vivo;

import static im.zego.zpns_uniapp_sdk.UniRuntime.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

import im.zego.zpns_uniapp_sdk.UniRuntime;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class VivoPluginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private UniRuntime runtime;

    @Before
    public void setUp() throws Exception {
        UniRuntime.resetLibrary();
        ShadowBuild.setManufacturer("vivo");
        runtime = new UniRuntime(false);
    }

    /**
     * What getRegId answers now: the regId, or "fail".
     */
    private String regId() {
        // A one-element array lets the anonymous listener store its answer. The array is read as
        // soon as getRegId returns, so it holds the answer only if the listener has already run by
        // then; otherwise it stays null.
        String[] answer = new String[1];
        PushClient.getInstance(app).getRegId(new IPushQueryActionListener() {
            @Override
            public void onSuccess(String regId) {
                answer[0] = regId;
            }

            @Override
            public void onFail(Integer errCode) {
                answer[0] = "fail";
            }
        });
        return answer[0];
    }

    @Test
    public void registerGivesTheRegIdAndUnregisterTurnsPushOff() throws Exception {
        UniRuntime.putMetaData("com.vivo.push.app_id", "vivo-app");
        UniRuntime.putMetaData("com.vivo.push.api_key", "vivo-key");

        JSONObject registered = runtime.register(json("enableVivoPush", true));
        assertEquals(0, registered.getIntValue("errorCode"));
        assertEquals(5, registered.getIntValue("pushSource"));
        assertEquals(regId(), registered.getString("commandResult"));

        runtime.call("unregisterPush", null);
        // After unregisterPush the client answers through onFail, so the helper gives "fail"
        // instead of a regId.
        assertEquals("fail", regId());
    }

    @Test
    public void noAppIdInTheManifestOrNoNetworkGivesRegisterFails() throws Exception {
        JSONObject registered = runtime.register(json("enableVivoPush", true));
        assertEquals(1, registered.getIntValue("errorCode"));
        assertNull(registered.getString("commandResult"));
        assertTrue(registered.getString("msg").contains("app id or api key is missing"));

        // Push can't be turned on without the network.
        UniRuntime.putMetaData("com.vivo.push.app_id", "vivo-app");
        UniRuntime.putMetaData("com.vivo.push.api_key", "vivo-key");
        // Clearing the shadow ConnectivityManager's active network leaves both manifest keys in
        // place, so this second failure comes from the missing network alone.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        registered = runtime.register(json("enableVivoPush", true));
        assertEquals(1, registered.getIntValue("errorCode"));
        assertNull(registered.getString("commandResult"));
    }

    @Test
    public void clicksAndTransmissionsFireTheirEvents() throws Exception {
        runtime.call("registerPush", json("deviceToken", ""));
        VivoMessageReceiver receiver = new VivoMessageReceiver();

        UPSNotificationMessage notification = new UPSNotificationMessage();
        notification.setTitle("T");
        notification.setContent("C");
        notification.setParams(Map.of("k", "v"));
        receiver.onNotificationMessageClicked(app, notification);
        // The expected object lists payload and requestID as null. Map equality counts a null
        // value only when its key is present, so the event must carry both keys. The params map
        // {k=v} arrives as the JSON string extras, and pushSource is 5.
        assertEquals(json("title", "T", "content", "C", "payload", null, "extras", "{\"k\":\"v\"}", "requestID", null, "pushSource", 5),
                runtime.awaitEvent("notificationClicked"));

        UnvarnishedMessage transmission = new UnvarnishedMessage();
        transmission.setMessage("M");
        receiver.onTransmissionMessage(app, transmission);
        // The transmission's message text "M" becomes the event's content.
        assertEquals("M", runtime.awaitEvent("throughMessageReceived").getString("content"));
    }
}
