package im.zego.zpns_uniapp_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The example: does the uni-app runtime's part for ZPNsUniEngine on the Android host. It calls
 * callMethod for each {method, args} of the JSON file named by -Dcalls, on a device whose maker is
 * -Dmanufacturer, and prints each callback and global event as it comes. Started by
 * mvn -q test -Dtest=UniRuntimeExample -Dcalls=FILE -Dmanufacturer=MAKER
 */
@RunWith(RobolectricTestRunner.class)
public class UniRuntimeExample {

    @Test
    public void run() throws Exception {
        ShadowBuild.setManufacturer(System.getProperty("manufacturer", "samsung"));
        String calls = System.getProperty("calls", "src/test/java/im/zego/zpns_uniapp_sdk/calls.json");
        UniRuntime runtime = new UniRuntime(true);

        JSONArray list = JSON.parseArray(new String(Files.readAllBytes(Paths.get(calls)), StandardCharsets.UTF_8));
        for (int i = 0; i < list.size(); i++) {
            JSONObject call = list.getJSONObject(i);
            runtime.call(call.getString("method"), call.getJSONObject("args"));
            runtime.settle();
        }

        // The registration retry timer runs for 15 s on the main looper.
        for (int second = 0; second <= 15; second += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            runtime.settle();
        }
        Thread.sleep(200);
        runtime.settle();
    }
}
