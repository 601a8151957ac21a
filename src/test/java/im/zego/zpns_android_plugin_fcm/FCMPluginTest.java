/*
 * Runs the FCM plugin through UniRuntime. A register with both FCM and Xiaomi enabled must give
 * the Firebase token with source 1, and unregistering must change the token Firebase hands out.
 */
package im.zego.zpns_android_plugin_fcm;

import static im.zego.zpns_uniapp_sdk.UniRuntime.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessaging;

import im.zego.zpns_uniapp_sdk.UniRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCMPluginTest {

    private UniRuntime runtime;

    @Before
    public void setUp() throws Exception {
        UniRuntime.resetLibrary();
        runtime = new UniRuntime(false);
    }

    @Test
    public void registerGivesTheFirebaseTokenAndUnregisterDeletesIt() throws Exception {
        // FCM wins even with Xiaomi enabled.
        JSONObject registered = runtime.register(json("enableFCMPush", true, "enableMiPush", true));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // msg is null because a successful token task sets only commandResult.
        assertEquals(json("errorCode", 0, "pushSource", 1, "commandResult", token, "msg", null), registered);

        runtime.call("unregisterPush", null);
        // Once the token is deleted, Firebase hands out a different one.
        assertNotEquals(token, FirebaseMessaging.getInstance().getToken().getResult());
    }
}
