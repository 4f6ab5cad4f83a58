/*
 * Robolectric tests of event logging against StandInServer, which records request bodies by path.
 * Two tests go through FPXInternal init and FPXLogAgent and check event fields at /log. The other
 * two drive FunLogAgent directly with their own batch settings.
 */
package com.obterex.sdk.bi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FunLogAgentTest {
    private final StandInServer server = StandInServer.start();
    private final List<String> reported = new ArrayList<>();
    private Activity activity;
    private FunLogAgent agent;

    @Before
    public void setUp() throws Exception {
        // Nulls the private static mInstance so getInstance builds a fresh agent, and no queue or
        // settings leak between tests.
        Field instance = FunLogAgent.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent = FunLogAgent.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String rumFrequency) throws Exception {
        FPXInternal.getInstance().init(activity, new JSONObject().put("app_id", "a1").put("game_id", "g1")
                .put("log_url", server.url("/log")).put("rum_frequency", rumFrequency));
    }

    /** Inits the agent itself, its report callback collecting the event names. */
    private void init(String path, int maxSize, int reportSize, long reportTime, long heartbeat) {
        FPLogAgentConfig config = new FPLogAgentConfig();
        config.setLogAgentUrl(server.url(path));
        config.setLogAgentMaxSize(maxSize);
        config.setLogAgentReportSize(reportSize);
        config.setLogAgentReportTime(reportTime);
        config.setLogAgentHeartbeatInterval(heartbeat);
        agent.initLogAgent(activity, config);
        agent.setReportCallback(list -> list.forEach(e -> reported.add(e.getEventName())));
    }

    private void await(BooleanSupplier done) throws Exception {
        // Runs up to 300 rounds. Each round advances the main looper one second and sleeps 20 ms
        // for network threads, so timers up to 300 s can fire.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean biTested(String name) {
        // Detects a finished upload through the FunSdk log line written for the named event.
        return ShadowLog.getLogsForTag("FunSdk").stream().anyMatch(l -> l.msg.startsWith("[BITest] reported " + name + ":"));
    }

    private static Map<String, JSONObject> sent(List<String> bodies) throws Exception {
        // Merges events from every body, keyed by event_name. A repeated name keeps its first
        // position but takes the later JSON.
        Map<String, JSONObject> events = new LinkedHashMap<>();
        for (String body : bodies) {
            JSONArray array = new JSONObject(body).getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                events.put(array.getJSONObject(i).getString("event_name"), array.getJSONObject(i));
            }
        }
        return events;
    }

    @Test
    public void trackingReachesServerAsBatches() throws Exception {
        // This event is traced before start, so it must be queued until init supplies the URL; it
        // arrives tagged core.
        FPXLogAgent.getInstance().traceEvent("tutorial", "custom", Collections.singletonMap("step", 1));
        start("1");
        FPXLogAgent.getInstance().traceEvent("level_up", Collections.singletonMap("level", 2));
        FPXLogAgent.getInstance().traceXperf("fps", null);
        FPXLogAgent.getInstance().traceRisk("pay_init", null);
        await(() -> biTested("pay_init"));

        Map<String, JSONObject> events = sent(server.received("/log"));
        JSONObject tutorial = events.get("tutorial");
        assertEquals("core", tutorial.getString("tag"));
        assertEquals("app", tutorial.getString("log_source"));
        assertEquals(1, tutorial.getJSONObject("params").getInt("step"));
        assertEquals("a1", tutorial.getString("app_id"));
        assertEquals("custom", events.get("level_up").getString("tag"));
        assertEquals("g1", events.get("level_up").getString("area_id"));
        assertEquals("fps", events.get("xperf").getString("tag"));
        assertEquals("eagle", events.get("pay_init").getString("tag"));
    }

    @Test
    public void playerInfoSwitchAccountAndRumSampling() throws Exception {
        // A frequency of 3 samples every third RUM event starting with the first, so only rum0 and
        // rum3 of rum0 to rum3 are sent.
        start("3");
        FPXGameData game = new FPXGameData();
        game.roleId = "r1";
        // A non-numeric role level is sent as 0; vip level 2 is sent as a number.
        game.roleLevel = "ten";
        game.vipLevel = "2";
        FPXData.getInstance().setGameData(game);
        FPXLogAgent.getInstance().gameStart();
        agent.setUserInfo("acc1", 5L);
        for (int i = 0; i < 4; i++) {
            FPXLogAgent.getInstance().traceRum("rum" + i, "page", null);
        }
        FPXLogAgent.getInstance().switchAccount();
        JSONObject info = new JSONObject(FPXLogAgent.getInstance().getTrackingInfo());
        assertEquals("a1", info.getString("app_id"));
        // switchAccount clears the account from the tracking info, but rum0 was already sent with
        // acc1.
        assertEquals("", info.getString("account_id"));
        FPXLogAgent.getInstance().antiAddictionKickOff();
        // A frequency of 0 stops RUM sending, so rum9 is absent from the key set.
        agent.setRUMFrequency(0);
        FPXLogAgent.getInstance().traceRum("rum9", "page", null);
        await(() -> biTested("anti_addiction_kick_off"));

        Map<String, JSONObject> events = sent(server.received("/log"));
        assertEquals("[rum0, rum3, anti_addiction_kick_off]", events.keySet().toString());
        JSONObject rum = events.get("rum0");
        assertEquals("page", rum.getString("rum_type"));
        assertEquals("r1", rum.getString("role_id"));
        assertEquals(0, rum.getInt("role_level"));
        assertEquals(2, rum.getInt("vip_level"));
        assertEquals("acc1", rum.getString("account_id"));
        assertFalse(events.get("anti_addiction_kick_off").has("role_id"));
    }

    @Test
    public void sizeOrHeartbeatSendsAndAcceptedBatchIsReported() throws Exception {
        // Report size 2 and a 1 s heartbeat; await cannot advance through the one-hour report
        // time. So x1 plus the first heartbeat fill one batch.
        init("/log", 100, 2, 3600000, 1000);
        agent.track("x1", "custom", null);
        await(() -> reported.size() >= 2);
        assertEquals("[x1, heartbeat]", reported.subList(0, 2).toString());
        assertEquals("[x1, heartbeat]", sent(server.received("/log").subList(0, 1)).keySet().toString());
    }

    @Test
    public void queuedBeforeInitOldestDroppedFailedBatchRequeued() throws Exception {
        for (int i = 1; i <= 4; i++) {
            agent.track("e" + i, "custom", null);
        }
        // Max size 3 drops e1, the oldest event. Report size 10 is never reached, so the 1 s
        // report time triggers each send to /nolog.
        init("/nolog", 3, 10, 1000, 3600000);
        await(() -> server.received("/nolog").size() >= 2);
        for (String body : server.received("/nolog").subList(0, 2)) {
            // Both of the first two bodies hold the same three events, so the failed batch is
            // queued again whole.
            assertEquals("[e2, e3, e4]", sent(Collections.singletonList(body)).keySet().toString());
        }
        // No batch was accepted, so the report callback never ran.
        assertTrue(reported.isEmpty());
    }
}
