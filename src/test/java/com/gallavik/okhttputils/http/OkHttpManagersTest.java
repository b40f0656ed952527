/*
 * Runs OkHttpManagers.postAsync against the StandIn server and checks that failures land in
 * onFailture on the main thread. Also checks the JSON text ToJsonUtil builds.
 */
package com.gallavik.okhttputils.http;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.gallavik.wly.StandIn;
import com.gallavik.wly.utils.Constans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OkHttpManagersTest {
    /** Posts the form and returns the answer, or "failed", as the main thread got it. */
    public static String post(String url, String... form) throws Exception {
        StandIn.start();
        // A one-slot array, so the anonymous callback can store the answer that await() polls for.
        final String[] answer = {null};
        Map<String, String> params = new HashMap<>();
        // form holds key and value in turn; an odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            params.put(form[i], form[i + 1]);
        }
        OkHttpManagers.getInstance().postAsync(url, new OkHttpManagers.MyCallback() {
            @Override
            public void onSuccess(String result) {
                answer[0] = onMain(result);
            }

            @Override
            public void onFailture() {
                answer[0] = onMain("failed");
            }
        }, params);
        StandIn.await(() -> answer[0] != null);
        return answer[0];
    }

    static String onMain(String s) {
        // A callback run off the main thread returns a text the test's comparison then rejects.
        return Looper.myLooper() == Looper.getMainLooper() ? s : "off the main thread";
    }

    @Test
    public void failuresReachOnFailture() throws Exception {
        assertEquals("failed", post("http://unknown.agri-cloud.example/"));
        // Both an unknown host and the API address with its path changed must end in onFailture.
        assertEquals("failed", post(Constans.API.replace("api?", "missing")));
    }

    @Test
    public void toJsonUtilQuotesPutValuesOnly() {
        ToJsonUtil json = new ToJsonUtil();
        json.put("a", "1");
        json.put2("b", "2");
        // put quotes its value, while put2 writes it bare.
        assertEquals("{\"a\":\"1\",\"b\":2}", json.toString());
    }
}
