/*
 * Runs NXPEventKeys from app start through NXLog, FirebaseAnalytics and Adjust, and checks what
 * each receives. App resets NXPEventKeys' static fields by reflection and routes Adjust's packages
 * into the adjust list through a proxy. It also fires a link and two events before
 * super.onCreate(), so each test begins with held work to be replayed. Keys come from
 * EventKeysStub via setKeys(); tests wait with until(), which drains FA's events into fa, then
 * compare fa, adjust and nxlog() in order.
 */
package kr.co.callalin.npaccount.eventkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.ISdkClickHandler;
import com.callalin.core.android.NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.MainLooper;
import com.callalin.npaccount.TestApplication;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.stubs.server.AnalyticsStub;
import com.callalin.stubs.server.EventKeysStub;
import com.callalin.stubs.server.PlatformServer;
import com.callalin.stubs.store.StubVendor;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;

/** NXPEventKeys as started, with NXLog, the Firebase Analytics stand-in and the real Adjust. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NXPEventKeysTest.App.class)
public class NXPEventKeysTest {
    /**
     * Shared FirebaseAnalytics instance; its logged events are drained into fa as "name
     * Bundle[...]" strings, as in LAUNCH.
     */
    static final FirebaseAnalytics FA = FirebaseAnalytics.getInstance(null);
    static final List<String> fa = new ArrayList<>();
    /** Adjust's events ("token revenue+currency callback_params") and link clicks. */
    static final List<String> adjust = new CopyOnWriteArrayList<>();
    /**
     * The app launch event as FA logs it; seeing it marks the start as finished.
     */
    static final String LAUNCH = "app_launch Bundle[{apppushflag=true, toyserviceid=1001}]";

    /** The host: a link and two events come before the start (Tutorial has no Adjust key). */
    public static class App extends TestApplication {
        /**
         * Cleared by NoKeysApp, so the stub holds no keys and the start's key request fails.
         */
        boolean withKeys = true;

        @Override
        public void onCreate() {
            try {
                PlatformServer.start(this);
                EventKeysStub.clear();
                if (withKeys) setKeys();
                // NXPEventKeys' static state lives on between tests: each starts afresh.
                for (String name : new String[]{"stackedEvent", "stackedParameters", "userId"}) field(name).set(null, null);
                field("isInitialized").set(null, false);
                // providers starts as an empty list, which the failed-key test expects to stay
                // empty.
                field("providers").set(null, new ArrayList<>());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            shadowOf(this).grantPermissions("android.permission.INTERNET");
            // Adjust's packages are kept here, not sent.
            var keep = Proxy.newProxyInstance(getClassLoader(), new Class[]{IPackageHandler.class, ISdkClickHandler.class}, (proxy, m, a) -> {
                // The handler receives every call on both interfaces; only calls whose first
                // argument is an ActivityPackage are read.
                Map<String, String> p = a != null && a[0] instanceof ActivityPackage ? ((ActivityPackage) a[0]).getParameters() : Map.of();
                if (p.containsKey("deeplink")) adjust.add("link " + p.get("deeplink"));
                // Quotes are stripped, so a purchase records, for example, "prch01
                // 2.50000USD{uid:android_id,itemid:gem}". An event without revenue gets just the
                // token, a space and the parameters.
                if (p.containsKey("event_token")) adjust.add(p.get("event_token") + " " + p.getOrDefault("revenue", "") + p.getOrDefault("currency", "") + p.get("callback_params").replace("\"", ""));
                // hashCode answers 0 so the proxy can be hashed; every other call returns null.
                return m.getName().equals("hashCode") ? 0 : null;
            });
            AdjustFactory.setPackageHandler((IPackageHandler) keep);
            AdjustFactory.setSdkClickHandler((ISdkClickHandler) keep);
            // The lists are static and outlive a test, so anything left from the last run is
            // dropped before this start.
            FA.takeLoggedEvents();
            fa.clear();
            adjust.clear();
            // Made before super.onCreate(), so the start finds these held and must replay them
            // once the keys load.
            NXPEventKeys.deepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("app://held")));
            NXPEventKeys.trackingEvent("Tutorial");
            NXPEventKeys.trackingEvent("Level", Map.of("level", 3));
            super.onCreate();
        }
    }

    public static class NoKeysApp extends App {
        { withKeys = false; }
    }

    static void setKeys() throws Exception {
        // Tutorial has no adjustKey, so Adjust never gets it; the config turns on NXLog, FA and
        // Adjust.
        EventKeysStub.setEventKeys("1001", new JSONArray("["
                + "{title:AppLaunch,nxLogKey:T_Launch,fAKey:app_launch,adjustKey:lnch01},"
                + "{title:Tutorial,nxLogKey:T_Tutorial,fAKey:tutorial},"
                + "{title:Level,nxLogKey:T_Level,fAKey:level_up,adjustKey:levl01},"
                + "{title:PURCHASE,nxLogKey:T_Purchase,fAKey:purchase,adjustKey:prch01},"
                + "{title:1stPurchase,nxLogKey:T_First,fAKey:first_purchase,adjustKey:frst01}]"),
                new JSONObject("{adjustAppToken:abcdefghijkl,useNxLog:true,useFA:true,useAdjust:true}"));
    }

    static Field field(String name) throws Exception {
        // setAccessible opens the private static fields, which are then read and set with a null
        // target.
        Field field = NXPEventKeys.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Idles the main looper until done holds (10 s at most), keeping FA's events. */
    static boolean until(BooleanSupplier done) {
        return MainLooper.waitUntil(() -> {
            // FA events are collected on every poll, so the condition can test fa as events
            // arrive.
            fa.addAll(FA.takeLoggedEvents());
            return done.getAsBoolean();
        });
    }

    /** Whether Adjust has got the start's app launch. */
    static boolean launched() {
        return adjust.stream().anyMatch(sent -> sent.startsWith("lnch01"));
    }

    /** Waits out the start's events, then forgets them. */
    static void started() {
        assertTrue(until(() -> fa.contains(LAUNCH) && launched()));
        fa.clear();
        adjust.clear();
    }

    /** This run's T_* logs the server got from NXLog, as "type body". */
    static List<String> nxlog() {
        String mid = NXToyCommonPreferenceController.getInstance().getUUID();
        // Only logs whose common.mid is this install's UUID count, which leaves out other runs'
        // logs on the server.
        return AnalyticsStub.received().stream().filter(log -> mid.equals(log.optJSONObject("common").optString("mid")))
                .map(log -> (log.optString("type") + " " + log.opt("body")).replace("\"", "")).filter(log -> log.startsWith("T_")).toList();
    }

    @After
    public void tearDown() {
        // Clearing the keys and the session keeps them from reaching the next test's start.
        EventKeysStub.clear();
        NXToySessionManager.getInstance().setSession(null);
    }

    @Test
    public void startLoadsKeysAndReplaysHeldLinkAndStackedEventsBeforeAppLaunch() throws Exception {
        // Besides the launch in FA and Adjust, at least three NXLog entries must arrive.
        assertTrue(until(() -> fa.contains(LAUNCH) && launched() && nxlog().size() >= 3));
        assertEquals(List.of("tutorial", "level_up Bundle[{level=3}]", LAUNCH), fa);
        // Before setUserID, the user id is "android_id", which Adjust also gets as uid.
        assertEquals("android_id", FA.getUserId());
        // Tutorial, with no Adjust key, is dropped for Adjust alone.
        assertEquals(List.of("link app://held", "levl01 {uid:android_id,level:3}", "lnch01 {uid:android_id,toyserviceid:1001,apppushflag:true}"), adjust);
        assertEquals(List.of("T_Tutorial null", "T_Level {level:3}", "T_Launch {toyserviceid:1001,apppushflag:true}"), nxlog());
    }

    @Test
    public void eachProviderGetsEventsUnderItsOwnKey() throws Exception {
        started();
        // A purchase with no parameters has no value: nothing goes out, and nothing throws.
        NXPEventKeys.trackingEvent("PURCHASE");
        NXPEventKeys.trackingEvent("Tutorial");
        NXPEventKeys.trackingEvent("PURCHASE", Map.of("value", "2.5", "currency", "USD", "itemid", "gem"));
        NXPEventKeys.trackingEvent("1stPurchase", Map.of("value", 2.5, "currency", "USD"));
        assertTrue(until(() -> adjust.size() >= 2 && nxlog().size() >= 6));
        assertEquals(List.of("tutorial", "purchase Bundle[{itemid=gem, value=2.5, currency=USD}]", "first_purchase Bundle[{value=2.5, currency=USD}]"), fa);
        // The string value "2.5" goes to Adjust as revenue 2.50000 with USD, while itemid stays a
        // callback parameter.
        assertEquals(List.of("prch01 2.50000USD{uid:android_id,itemid:gem}", "frst01 {uid:android_id,value:2.5,currency:USD}"), adjust);
        // NXLog gets value and currency as itemunitprice and currencycode. subList skips the
        // start's three logs, which started() does not clear from the server.
        assertEquals(List.of("T_Tutorial null", "T_Purchase {itemid:gem,currencycode:USD,itemunitprice:2.5}",
                "T_First {currencycode:USD,itemunitprice:2.5}"), nxlog().subList(3, 6));
    }

    @Test
    public void deepLinkAndUserIdReachTheProviders() throws Exception {
        started();
        NXPEventKeys.setUserID("u-1");
        NXPEventKeys.deepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("app://promo?id=7")));
        NXPEventKeys.trackingEvent("Level");
        assertTrue(until(() -> adjust.size() >= 2));
        // setUserID reaches FA's user id and replaces uid in Adjust's parameters.
        assertEquals("u-1", FA.getUserId());
        assertEquals(List.of("link app://promo?id=7", "levl01 {uid:u-1}"), adjust);
    }

    @Test
    public void adjustStillHearsPauseAndResumeAfterAnActivityIsDestroyed() throws Exception {
        started();
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        // Adjust's handler is read by reflection to see its background state.
        ActivityHandler adjustHandler = (ActivityHandler) handler.get(Adjust.getDefaultInstance());
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // Pausing, stopping and destroying the activity puts Adjust in the background, and a new
        // activity brings it back, so tracking outlives a destroyed activity.
        assertTrue(adjustHandler.getInternalState().isInBackground());
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(adjustHandler.getInternalState().isInBackground());
    }

    @Test
    public void firstPurchaseGoesOutOnceAndNotAfterHistories() throws Exception {
        started();
        var vendor = new StubVendor();
        // The 4_990_000 EUR price shows up in the event as value=4.99, currency=EUR.
        vendor.setProduct("gem", "€4.99", 4_990_000, "EUR");
        VendorHolder.set(vendor);
        // Only "old" has a stored purchase, so its history count reaches 1 while "first" starts
        // with none.
        EventKeysStub.addPurchase("1001", "old", "s-0");
        NXPEventKeys.setPurchaseHistories("first");
        NXPEventKeys.setPurchaseHistories("old");
        var prefs = NXToyCommonPreferenceController.getInstance();
        assertTrue(until(() -> prefs.getPurchaseHistories("old") == 1));

        NXToyBillingResult result = new Gson().fromJson("{result:{billingTransactions:[{productId:gem,stampId:s-1}]}}", NXToyBillingResult.class);
        // "first" purchases twice and "old" once; only the first purchase by "first" is logged,
        // after which its count is 1.
        for (String user : new String[]{"first", "first", "old"}) {
            NXToySessionManager.getInstance().setSession(new NXToySession(user, "token", 1, "umk", 1L));
            NXPEventKeys.trackingPurchaseEvent(RuntimeEnvironment.getApplication(), result);
            // Idles the looper once between purchases.
            until(() -> true);
        }
        // Adjust's copy is waited for too, so that it comes in no later test.
        assertTrue(until(() -> adjust.stream().anyMatch(sent -> sent.startsWith("frst01"))));
        assertEquals(List.of("first_purchase Bundle[{stampid=s-1, itemid=gem, value=4.99, currency=EUR}]"), fa);
        assertEquals(1, prefs.getPurchaseHistories("first"));
    }

    @Test
    @Config(application = NoKeysApp.class)
    public void failedKeyRequestLeavesNoProvidersAndEventsKeepStacking() throws Exception {
        // The failed key request shows only as a ToyLog log entry.
        assertTrue(until(() -> ShadowLog.getLogsForTag("ToyLog").stream().anyMatch(log -> log.msg.contains("getEventInfo failed"))));
        assertEquals(List.of(), field("providers").get(null));
        NXPEventKeys.trackingEvent("Level", Map.of("level", 4));
        until(() -> true);
        // While no providers exist, the event is stacked rather than sent.
        assertEquals(List.of(), fa);
        // With the keys there, the start's initialization replays all, in order.
        setKeys();
        ((ApplicationLifecycleCallbacks) field("applicationLifecycleCallback").get(null)).onCreate(RuntimeEnvironment.getApplication());
        assertTrue(until(() -> fa.contains(LAUNCH) && launched()));
        // The held events and the one stacked since come out in order, ahead of the launch.
        assertEquals(List.of("tutorial", "level_up Bundle[{level=3}]", "level_up Bundle[{level=4}]", LAUNCH), fa);
    }
}
