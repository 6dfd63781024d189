/*
 * Checks what NXLog sends to the analytics endpoint of the platform server stub. Each test calls
 * the shared NXLog or drives the process lifecycle, then polls AnalyticsStub through received
 * until the logs it expects have come. Logs are matched by their "common.mid" against this
 * device's UUID and picked out by their "type" field. NXLog is one shared object, so a test that
 * changes a setting such as the dev log level or the session sets it back.
 */
package kr.co.callalin.npaccount.stats;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.platform.games.Games;
import com.callalin.stubs.server.AnalyticsStub;
import com.callalin.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NXLogTest {
    private final NXLog nxlog = NXLog.getInstance();

    @Before
    public void startServer() throws Exception {
        PlatformServer.start();
    }

    /** The logs of this run (by its mid) the server received, once done holds or after 10 s. */
    private List<JSONObject> received(Predicate<List<JSONObject>> done) throws Exception {
        // The device UUID that NXLog puts in each log's "mid", which keeps other runs' logs out.
        String mid = NXToyCommonPreferenceController.getInstance().getUUID();
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Sending may be posted to the main thread, so each pass runs the main looper before
            // it reads the stub.
            shadowOf(getMainLooper()).idle();
            List<JSONObject> mine = AnalyticsStub.received().stream()
                    .filter(log -> mid.equals(log.optJSONObject("common").optString("mid")))
                    .collect(Collectors.toList());
            // The list goes back even when the deadline passes unmet, so a missing log fails the
            // asserts and not the loop.
            if (done.test(mine) || System.currentTimeMillis() > end) return mine;
            Thread.sleep(50);
        }
    }

    private static List<JSONObject> ofType(List<JSONObject> logs, String type) {
        return logs.stream().filter(log -> type.equals(log.optString("type"))).collect(Collectors.toList());
    }

    private static List<String> flows(List<JSONObject> logs) {
        return ofType(logs, "Mobile_ApplicationFlow").stream()
                .map(log -> log.optJSONObject("body").optString("applicationflowtype")).collect(Collectors.toList());
    }

    @Test
    public void reportsTheApplicationFlow() throws Exception {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // A stop, a start and a stop of the process should bring onPause, onResume and onPause,
        // with onCreate reported once as well.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        List<JSONObject> logs = received(l -> flows(l).containsAll(List.of("onCreate", "onResume", "onPause")));
        assertTrue(flows(logs).containsAll(List.of("onCreate", "onResume", "onPause")));
        assertEquals("A", ofType(logs, "Mobile_ApplicationFlow").get(0).getJSONObject("body").getString("ostype"));
    }

    @Test
    public void queuesAndSendsEachKindOfLog() throws Exception {
        assertTrue(nxlog.sendNXLog("T_send", "{\"a\":1}"));
        assertTrue(nxlog.enqueueLog("T_enqueue", "{\"b\":\"x\"}"));
        assertTrue(nxlog.enqueueLogOnlyOnce("T_once", "{}"));
        // The second call with the same type returns false, and the server gets one T_once.
        assertFalse(nxlog.enqueueLogOnlyOnce("T_once", "{}"));
        assertTrue(nxlog.enqueueStageLog(7, "stage seven"));
        assertTrue(nxlog.enqueueErrorLog(500, "boom"));
        assertTrue(nxlog.enqueueSystemInfoLog(Map.of("k", "v")));
        // With level 3, the level 2 dev log is refused and the level 4 one is sent.
        assertTrue(nxlog.setNexonAnalyticsDevLogLevel(3));
        assertFalse(nxlog.sendDevLog(2, "dropped"));
        assertTrue(nxlog.sendDevLog(4, "kept"));
        // NXLog is shared, so the dev log level is set back to 0 for the tests after this one.
        nxlog.setNexonAnalyticsDevLogLevel(0);
        assertTrue(nxlog.sendFunnel("T_funnel", "{\"step\":2}"));
        // A funnel log with null data goes out with no "body" at all.
        assertTrue(nxlog.sendFunnel("T_funnel_empty", null));

        // T_funnel_empty is the last log sent, so the wait ends once it is there.
        List<JSONObject> logs = received(l -> !ofType(l, "T_funnel_empty").isEmpty());
        assertEquals(1, ofType(logs, "T_send").get(0).getJSONObject("body").getInt("a"));
        // The time is UTC with milliseconds, in the form year-month-day "T"
        // hours:minutes:seconds.millis "Z".
        assertTrue(ofType(logs, "T_send").get(0).getString("time").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertEquals("x", ofType(logs, "T_enqueue").get(0).getJSONObject("body").getString("b"));
        assertEquals(1, ofType(logs, "T_once").size());
        assertEquals(7, ofType(logs, "NxStage").get(0).getJSONObject("body").getInt("conf_id"));
        assertEquals(500, ofType(logs, "NxError").get(0).getJSONObject("body").getInt("error_code"));
        assertEquals("v", ofType(logs, "NxSystemInfo").get(0).getJSONObject("body").getJSONObject("user_info").getString("k"));
        assertEquals(1, ofType(logs, "NxDevLog").size());
        assertEquals("kept", ofType(logs, "NxDevLog").get(0).getJSONObject("body").getString("message"));
        assertEquals(2, ofType(logs, "T_funnel").get(0).getJSONObject("body").getInt("step"));
        assertFalse(ofType(logs, "T_funnel_empty").get(0).has("body"));
    }

    @Test
    public void commonFieldsAndTheUserShowInTheLogsThatFollow() throws Exception {
        assertTrue(nxlog.setExtraCommonField("level", "5"));
        // "memo" never shows up in the sent common fields.
        nxlog.setExtraCommonField("memo", "left out");
        nxlog.setExtraCommonField("player_name", "kim");
        // The seven-character phone value arrives as seven asterisks, and player_name arrives as
        // the SHA-256 hex of "kim".
        nxlog.setExtraCommonField("phone", "0101234");
        assertEquals("5", nxlog.getCommonField("level"));
        NXToySessionManager.getInstance().setSession(new NXToySession("1234", "token", 1, "umk1", 99L));
        nxlog.setUserInfo("acc-1", "sess-1");
        nxlog.setUserExtraInfo("vip", "gold");
        nxlog.assignInfoUser("score", 10);
        nxlog.setCurrentGameState("lobby");
        nxlog.sendNXLog("T_c1", "{}");
        assertTrue(nxlog.removeExtraCommonField("level"));
        nxlog.clearUserInfo();
        nxlog.sendNXLog("T_c2", "{}");
        // Clearing the session keeps the user "1234" out of later tests.
        NXToySessionManager.getInstance().setSession(null);

        List<JSONObject> logs = received(l -> !ofType(l, "T_c2").isEmpty());
        JSONObject common = ofType(logs, "T_c1").get(0).getJSONObject("common");
        assertEquals("5", common.getString("level"));
        assertFalse(common.has("memo"));
        assertEquals(NXCrypto.sha256HexString("kim"), common.getString("player_name"));
        assertEquals("*******", common.getString("phone"));
        assertEquals("lobby", common.getString("curr_game_state"));
        JSONObject user = ofType(logs, "T_c1").get(0).getJSONObject("user");
        assertEquals(1234, user.getLong("npsn"));
        assertEquals("acc-1", user.getString("account_no"));
        assertEquals("gold", user.getString("vip"));
        assertEquals(10, user.getInt("score"));
        JSONObject after = ofType(logs, "T_c2").get(0);
        assertFalse(after.getJSONObject("common").has("level"));
        // After removeExtraCommonField and clearUserInfo, the next log has neither the level nor
        // the npsn.
        assertFalse(after.getJSONObject("user").has("npsn"));
    }

    @Test
    public void restartedSenderRunsAtNXLogsPeriod() throws Exception {
        assertTrue(nxlog.restartLogSender());
        nxlog.sendNXLog("T_restart1", "{}");
        received(l -> !ofType(l, "T_restart1").isEmpty());
        // The sender's next run comes NXLog's 1 s after the one that sent T_restart1, not the default 3 s.
        long start = System.currentTimeMillis();
        nxlog.sendNXLog("T_restart2", "{}");
        assertEquals(1, ofType(received(l -> !ofType(l, "T_restart2").isEmpty()), "T_restart2").size());
        // At NXLog's 1 s period the second log comes well under 2 s; the 3 s default would go past
        // this bound.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void sendsCommandInfoWhenTheUserOrTheIdentifiersChange() throws Exception {
        // The nanoTime suffix makes this run's world ID differ from any other, so only this run's
        // logs match it.
        String world = "world-" + System.nanoTime();
        NXToySessionManager.getInstance().setSession(new NXToySession("5555", "token", 1, "umk", 1L));
        Games.getInstance().setWorldID(world);
        NXToySessionManager.getInstance().setSession(null);

        Predicate<JSONObject> byUser = log -> "5555".equals(log.optJSONObject("body").optString("guid"));
        Predicate<JSONObject> byWorld = log -> world.equals(log.optJSONObject("body").optString("world_id"));
        List<JSONObject> logs = received(l -> ofType(l, "TOY_NXCommandInfo").stream().anyMatch(byWorld));
        List<JSONObject> infos = ofType(logs, "TOY_NXCommandInfo");
        // Setting the session sends a command info with the user but no world, and setting the
        // world sends one with both.
        assertTrue(infos.stream().anyMatch(byUser.and(byWorld.negate())));
        assertTrue(infos.stream().anyMatch(byWorld.and(byUser)));
        assertEquals("1001", infos.get(0).getJSONObject("body").getString("gid"));
    }
}
