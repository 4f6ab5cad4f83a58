package com.obterex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Plays a game against the SDK under Robolectric: mvn -q test-compile exec:java@example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final StandInServer server = StandInServer.start();
    private Activity activity;

    @Test
    public void play() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject config = new JSONObject()
                .put("app_id", "1001").put("app_key", "example-key").put("game_id", "9")
                .put("env", "sandbox").put("channel_id", "google").put("sub_channel_id", "1")
                .put("pkg_channel_id", "1").put("rum_frequency", "1")
                .put("log_url", server.url("/log")).put("pay_url", server.url("/pay"))
                .put("platform", new JSONArray().put(new JSONObject()
                        .put("plugin_class_name", "com.obterex.sdk.fpx.google.PlatformGoogle").put("extr", new JSONObject())))
                .put("products", new JSONArray().put(new JSONObject().put("product_id", "gem_100")
                        .put("store_product_id", "store.gem_100").put("name", "100 gems").put("amount", "0.99")
                        .put("currency", "USD").put("subs", false)));
        FPXInternal.getInstance().init(activity, config);
        BaseWrapperManager.getInstance().setCallback(result -> System.out.println("game got: " + result));
        settle(100);

        core();
        server.stop();
    }

    private void core() throws Exception {
        FPXLogAgent.getInstance().traceEvent("tutorial", "custom", Collections.singletonMap("step", 1));
        FPXLogAgent.getInstance().traceEvent("level_up", Collections.singletonMap("level", 2));
        FPXLogAgent.getInstance().traceXperf("fps", Collections.singletonMap("fps", 60));
        // no wrapper for this module: the game callback gets code -1003
        BaseWrapperManager.getInstance().invoke("nosuch", "init", "{}");
        // the 5 s report timer sends the batch; advance the main looper until it arrived
        for (int i = 0; i < 100 && server.received("/log").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        System.out.println("server /log received: " + server.received("/log"));
    }

    /** Runs the main looper while the SDK's background work comes back, for about ms milliseconds. */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
