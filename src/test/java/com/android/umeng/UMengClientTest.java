/*
 * Robolectric tests for UMengClient: one runs it through setup and each event, level, payment,
 * item and page call and checks what the UMeng library stored, the other checks that bad setup
 * input is logged as an error.
 */
package com.android.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.umeng.analytics.AnalyticsConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UMengClientTest {
    @Test
    public void startsUmengAndReportsEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UMengClient client = new UMengClient();
        // The JSON supplies the app key and channel that AnalyticsConfig reports back below.
        client.create(context, new JSONObject("{\"key\":\"5a1b2c3d4e\",\"channel\":\"test\",\"type\":\"app\"}"));
        client.onEvent("start");
        client.onEvent("level", "1");
        client.onEvent("shop", Collections.singletonMap("item", "coin"));
        client.onEventValue("spend", Collections.singletonMap("item", "coin"), 3);
        client.setPlayerLevel(2);
        client.startLevel("1");
        client.finishLevel("1");
        client.failLevel("2");
        client.pay(1.0, "coin", 10, 0.1);
        client.buy("coin", 1, 0.1);
        client.use("coin", 1, 0.1);
        client.bonus("coin", 1, 0.1, 1);
        client.onPageStart("menu");
        client.onPageEnd("menu");
        client.onResume(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5a1b2c3d4e", AnalyticsConfig.getAppkey(context));
        assertEquals("test", AnalyticsConfig.getChannel(context));
        // UMeng writes the session from its own thread.
        SharedPreferences kept = context.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        // Polls up to 100 times 50 ms, about five seconds, for the session entry.
        for (int wait = 0; wait < 100 && !kept.contains("session_id"); wait++) {
            Thread.sleep(50);
        }
        assertTrue(kept.contains("session_id"));
        // setPlayerLevel(2) ends up stored as the string "2".
        assertEquals("2", kept.getString("userlevel", null));
        client.onPause(context);
        client.onKill(context);
    }

    @Test
    public void missingContextDataOrKeyStopsWithAnError() throws Exception {
        UMengClient client = new UMengClient();
        // Null context, null data and a blank key each stop setup with one error under the
        // UMengClient tag, three in all.
        client.create(null, new JSONObject());
        client.create(RuntimeEnvironment.getApplication(), null);
        client.create(RuntimeEnvironment.getApplication(), new JSONObject("{\"key\":\"\"}"));
        int errors = 0;
        // Only ERROR entries count; other levels from the same tag are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMengClient")) {
            errors += item.type == android.util.Log.ERROR ? 1 : 0;
        }
        assertEquals(3, errors);
    }
}
