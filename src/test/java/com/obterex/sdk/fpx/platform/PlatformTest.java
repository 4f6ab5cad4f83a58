/*
 * Drives the platform module through BaseWrapperManager.invoke, the same entry the game uses, and
 * checks each answer the SDK hands back to the game as a "func code" pair. setUp seeds
 * BillingStandIn with two store products, starts a StandInServer that receives the BI log and
 * payment verification requests, builds an activity and inits the SDK with a three-product config,
 * then calls init. Purchases reach the SDK in one of two ways: storeAnswers calls
 * PlatformGoogle.onPurchasesUpdated directly, or enterGame and activity resume start the
 * owned-purchase check. Work posted to the main looper runs only when a test idles it, and HTTP
 * answers need real waiting, which is why waitFor and idle exist.
 */
package com.obterex.sdk.fpx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.fun.sdk.base.event_dispatch.FunEventHandler;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.google.PlatformGoogle;
import com.obterex.sdk.fpx.platform.product.ProductManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private static final String GEM = "{'productId':'store.gem','type':'inapp','name':'Gems','oneTimePurchaseOfferDetails':"
            + "{'priceAmountMicros':285000,'priceCurrencyCode':'USD','formattedPrice':'$0.29'}}";
    private static final String VIP = "{'productId':'store.vip','type':'subs','name':'VIP','subscriptionOfferDetails':[{'offerToken':'t',"
            + "'pricingPhases':[{'priceAmountMicros':19990000,'priceCurrencyCode':'USD','formattedPrice':'$19.99'}]}]}";
    /**
     * PlatformGoogle is one instance per Robolectric sandbox, and sandboxes are reused, so it keeps
     * the time of its last owned-purchase check while the clock restarts each test: each test runs
     * an hour after the one before.
     */
    private static long clock;

    /**
     * Every answer the SDK passes to the game callback, in arrival order; index 0 holds the answer
     * to the init call made in setUp.
     */
    private final List<JSONObject> results = new ArrayList<>();
    /**
     * Tags of SDK events seen through FunEventHandler while this test runs.
     */
    private final List<String> events = new ArrayList<>();
    private StandInServer server;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        clock += 3_600_000;
        // a fresh BI agent: one whose last batch was cut off with the previous test's server would wait for it
        Field agent = FunLogAgent.class.getDeclaredField("mInstance");
        agent.setAccessible(true);
        agent.set(null, null);
        // The Android clock is set to this test's hour before any SDK code runs, so the first
        // owned-purchase check here lies an hour after the last one.
        SystemClock.setCurrentTimeMillis(clock);
        // The store is emptied and reseeded before init, so each test sees the same two store
        // products and no purchase left over from the test before.
        BillingStandIn.reset();
        BillingStandIn.addProduct(GEM);
        BillingStandIn.addProduct(VIP);
        // Clearing FPXData means a test starts logged out unless it calls login(); the
        // pending-purchase test depends on that.
        FPXData.getInstance().clear();
        FunEventHandler.addListener(e -> events.add(e.getTag()));
        server = StandInServer.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        // "ghost" points at a store id BillingStandIn was never given, so it keeps only its config
        // price; gem and vip map to the two seeded store products.
        JSONArray products = new JSONArray().put(product("gem", "store.gem", false))
                .put(product("vip", "store.vip", true)).put(product("ghost", "store.ghost", false));
        // log_url and pay_url point at the StandInServer, so BI uploads and verification requests
        // land there and can be read back with server.received; the platform entry names
        // PlatformGoogle as the plugin class.
        JSONObject config = new JSONObject().put("app_id", "1001").put("game_id", "9").put("env", "sandbox")
                .put("log_url", server.url("/log")).put("pay_url", server.url("/pay")).put("products", products)
                .put("platform", new JSONArray().put(new JSONObject()
                        .put("plugin_class_name", "com.obterex.sdk.fpx.google.PlatformGoogle").put("extr", new JSONObject())));
        FPXInternal.getInstance().init(controller.get(), config);
        // Set after FPXInternal init and before the init call, so the init answer is captured.
        BaseWrapperManager.getInstance().setCallback(results::add);
        call("init", "{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initReportsAndShowsSandboxTip() throws Exception {
        // init answers 1 and, because the config has env "sandbox", shows the sandbox tip dialog.
        assertEquals("[init 1]", got());
        assertEquals("This build pays in the sandbox environment: no real money is charged.", tip());

        // Products given as the string "[]" instead of an array make the next init answer 0.
        BaseWrapperManager.getInstance().setFpxConfig(new JSONObject().put("products", "[]"));
        call("init", "{}");
        assertEquals("[init 1, init 0]", got());
    }

    @Test
    public void productsGetStorePricesRoundedHalfUp() {
        call("getProductsInfo", "{}");
        // Index 1 is this call's answer; products come back in config order: gem, vip, ghost.
        JSONArray list = results.get(1).optJSONObject("data").optJSONArray("products");
        JSONObject gem = list.optJSONObject(0), vip = list.optJSONObject(1), ghost = list.optJSONObject(2);
        // Worked numbers: GEM is 285000 micros, which is 0.285 and rounds half up to 0.29 or 29
        // fen. VIP's first pricing phase is 19990000 micros, which is 19.99 or 1999 fen.
        assertEquals("0.29 29 $0.29", gem.optString("store_amount") + " " + gem.optLong("store_amount_fen") + " " + gem.optString("store_price"));
        assertEquals("19.99 1999 USD", vip.optString("store_amount") + " " + vip.optLong("store_amount_fen") + " " + vip.optString("store_currency"));
        // ghost has no store product, so only its config amount is filled and store_amount stays
        // null.
        assertEquals("0.99", ghost.optString("amount"));
        assertTrue(ghost.isNull("store_amount"));

        // With an empty product list the same call answers 0.
        ProductManager.getInstance().init(new JSONArray());
        call("getProductsInfo", "{}");
        assertEquals("[init 1, getProductsInfo 1, getProductsInfo 0]", got());
    }

    @Test
    public void payEndsUnpaidInTheStandIn() {
        call("pay", "{'product_id':'gem','order_id':'o-1'}");
        // Nothing answers the billing flow here; the test expects 10303, and the latest dialog is
        // still the sandbox tip from init.
        assertEquals("[init 1, pay 10303]", got());
        assertTrue(tip().startsWith("This build pays in the sandbox"));
    }

    @Test
    public void payFailCodesAndTheirTips() {
        // An id that is not in the config answers 10302, and a configured product without a store
        // product answers 10305, each with its own tip.
        call("pay", "{'product_id':'nope','order_id':'o-2'}");
        assertEquals("This item is not available for purchase. (10302)", tip());
        call("pay", "{'product_id':'ghost','order_id':'o-3'}");
        assertEquals("Payment failed. Please try again later. (10305)", tip());
        // This test expects the store answers to map as follows: 12 and 6 give 10300, 7 gives
        // 10307 and 1 gives 10303.
        storeAnswers(12, null);
        assertEquals("Payment failed. Please try again later. (10300)", tip());
        // Clearing the dialog record means the final tip checked below can only come from the
        // three store answers after this line.
        ShadowAlertDialog.reset();
        storeAnswers(7, null);
        storeAnswers(1, null);
        storeAnswers(6, null);
        assertEquals("[init 1, pay 10302, pay 10305, pay 10300, pay 10307, pay 10303, pay 10300]", got());
        assertEquals("Payment failed. Please try again later. (10300)", tip());
    }

    @Test
    public void paidPurchaseIsVerifiedThenConsumed() throws Exception {
        call("getProductsInfo", "{}");
        String json = purchase("gem", "store.gem", "pt1", 1);
        BillingStandIn.addPurchase("inapp", json, "sig");
        // Before markPaid the server's verification gives the game 10308, and the purchase is left
        // in the store.
        storeAnswers(0, json);
        waitFor(3);
        assertEquals("[init 1, getProductsInfo 1, pay 10308]", got());
        assertEquals(1, BillingStandIn.purchases().size());

        // After markPaid the same purchase verifies: the game gets 1, the purchase is consumed and
        // a platform_purchase event fires.
        server.markPaid();
        storeAnswers(0, json);
        waitFor(4);
        assertEquals("[init 1, getProductsInfo 1, pay 10308, pay 1]", got());
        assertTrue(BillingStandIn.purchases().isEmpty());
        assertTrue(events.contains("platform_purchase"));
        // get(1) is the second verify request, the one sent after markPaid; app_id comes from the
        // config and the receipt wraps the raw purchase JSON as purchase_data.
        JSONObject body = new JSONObject(server.received("/pay/verify").get(1));
        assertEquals("1001 o-gem gem", body.optString("app_id") + " " + body.optString("order_id") + " " + body.optString("product_id"));
        assertEquals(json, new JSONObject(body.optString("receipt")).optString("purchase_data"));
        String delivered = "\"iap_product_name\":\"Gems\"";
        // The delivery log line carries the store name "Gems". Each round moves the main looper
        // clock one second so delayed log work runs, and sleeps 20 ms for the upload. The loop
        // gives up after 100 rounds.
        for (int i = 0; i < 100 && !server.received("/log").toString().contains(delivered); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle(20);
        }
        assertTrue(server.received("/log").toString().contains(delivered));
    }

    @Test
    public void ownedPurchasesAreCheckedOnEnterGameAndResumeAtMostOncePerSecond() throws Exception {
        login();
        call("getProductsInfo", "{}");
        server.markPaid();
        BillingStandIn.addPurchase("inapp", purchase("gem", "store.gem", "pt1", 1), "sig");
        // enterGame starts the owned-purchase check, which verifies and consumes the paid pt1.
        call("enterGame", "{'role_id':'r1'}");
        waitFor(3);
        assertTrue(BillingStandIn.purchases().isEmpty());

        BillingStandIn.addPurchase("inapp", purchase("gem", "store.gem", "pt2", 1), "sig");
        // A resume in the same second as that check does not check again, so pt2 stays in the
        // store.
        controller.pause().resume();
        idle(300);
        assertEquals(1, BillingStandIn.purchases().size());
        // Once the clock has moved one second, the next resume verifies and consumes pt2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        controller.pause().resume();
        waitFor(4);
        assertEquals("[init 1, getProductsInfo 1, pay 1, pay 1]", got());
        assertTrue(BillingStandIn.purchases().isEmpty());
    }

    @Test
    public void pendingPurchaseGives10306OnlyWhenLoggedIn() {
        // This purchase has state 2; before login, enterGame passes nothing to the game for it.
        BillingStandIn.addPurchase("inapp", purchase("gem", "store.gem", "pt1", 2), "sig");
        call("enterGame", "{}");
        assertEquals("[init 1]", got());
        login();
        // Once logged in, the resume check answers 10306 without sending a verify request and
        // leaves the purchase in the store.
        controller.pause().resume();
        assertEquals("[init 1, pay 10306]", got());
        assertEquals(1, BillingStandIn.purchases().size());
        assertTrue(server.received("/pay/verify").isEmpty());
    }

    @Test
    public void subscriptionIsAcknowledgedNotConsumed() throws Exception {
        login();
        call("getProductsInfo", "{}");
        server.markPaid();
        // A subs purchase is acknowledged rather than consumed, so it stays in BillingStandIn.
        BillingStandIn.addPurchase("subs", purchase("vip", "store.vip", "pt1", 1), "sig");
        call("enterGame", "{}");
        waitFor(3);
        assertEquals("[init 1, getProductsInfo 1, pay 1]", got());
        assertTrue(BillingStandIn.purchases().get(0).isAcknowledged());

        // A check one second later still finds the purchase but sends no new verify request.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        controller.pause().resume();
        idle(300);
        assertEquals(1, server.received("/pay/verify").size());
    }

    @Test
    public void enterGameKeepsRoleAndSendsPlayerInfo() throws Exception {
        // enterGame keeps the role fields in FPXData's game data and passes role id, level and
        // create_time_ts to the BI tracking info, with the level as a number.
        call("enterGame", "{'role_id':'r1','role_level':'12','vip_level':'3','create_time_ts':'1700000000','aid':'a1','server_id':'s1'}");
        assertEquals("r1 12 3 s1", FPXData.getInstance().getGameData().roleId + " " + FPXData.getInstance().getGameData().roleLevel
                + " " + FPXData.getInstance().getGameData().vipLevel + " " + FPXData.getInstance().getGameData().serverId);
        JSONObject info = new JSONObject(FunLogAgent.getInstance().getTrackingInfo());
        assertEquals("r1 12 1700000000", info.optString("role_id") + " " + info.optInt("role_level") + " " + info.optLong("role_create_time"));
    }

    @Test
    public void channelCallbacksReachTheGame() throws Exception {
        login();
        PlatformCallback cb = PlatformCallback.getInstance();
        // A failed login is still forwarded as "login 0". The successful one puts the logged-in
        // account id "acc" into tracking info, not the uid from the callback data.
        cb.loginCallback(0, "denied", null);
        cb.loginCallback(1, "ok", new JSONObject().put("uid", "u1"));
        assertEquals("acc", new JSONObject(FunLogAgent.getInstance().getTrackingInfo()).optString("account_id"));
        // Logout clears the stored account id.
        cb.logoutCallback(1, "bye");
        assertNull(FPXData.getInstance().getUserData().accountId);
        cb.bindCallback(1, "", null);
        cb.unbindCallback(0, "", null);
        cb.upgradeCallback(1, "", null);
        cb.refreshProductListCallback(ProductManager.getInstance().getProductList());
        cb.payEnvReadyCallback();
        cb.exitCallback(1, "");
        cb.userVerifyCallback(1, "");
        cb.createRoleCallback(1, "", null);
        assertEquals("[init 1, login 0, login 1, logout 1, bind 1, unbind 0, upgrade 1, refreshProductList 1, payEnvReady 1,"
                + " exit 1, userVerify 1, createRole 1]", got());
        // Only init, login, logout and exit raise events, and the two login callbacks produce a
        // single platform_login.
        assertEquals("[platform_init, platform_login, platform_logout, platform_exit]", events.toString());
    }

    /**
     * Params are written with single quotes for readability and turned into JSON double quotes.
     * Idling the main looper runs what the SDK posted, so a synchronous answer is already in
     * results on return.
     */
    private void call(String func, String params) {
        BaseWrapperManager.getInstance().invoke("platform", func, params.replace('\'', '"'));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's answer to a billing flow: code, and the purchase when paid. */
    private static void storeAnswers(int code, String purchaseJson) {
        // With a null purchaseJson the store answers with an empty purchase list.
        List<Purchase> list = new ArrayList<>();
        try {
            // The Purchase constructor throws a checked exception; it is rethrown unchecked so
            // callers need not declare it.
            if (purchaseJson != null) list.add(new Purchase(purchaseJson, "sig"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Calls PlatformGoogle's purchase listener directly, as the billing client would after a
        // purchase flow, then idles the main looper.
        PlatformGoogle.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login() {
        FPXUserData user = new FPXUserData();
        user.accountId = "acc";
        FPXData.getInstance().setUserData(user);
    }

    private static JSONObject product(String id, String storeId, boolean subs) throws Exception {
        // Every config product costs 0.99 USD, so config prices can be told apart from the store
        // prices.
        return new JSONObject().put("product_id", id).put("store_product_id", storeId).put("name", id)
                .put("amount", "0.99").put("currency", "USD").put("subs", subs);
    }

    private static String purchase(String id, String storeId, String token, int state) {
        return ("{'orderId':'GPA." + token + "','productId':'" + storeId + "','purchaseToken':'" + token + "','purchaseState':" + state
                + ",'acknowledged':false,'obfuscatedAccountId':'acc','obfuscatedProfileId':'o-" + id + "'}").replace('\'', '"');
    }

    private String got() {
        List<String> list = new ArrayList<>();
        // Each answer becomes "func code", e.g. "init 1"; a missing code reads as 0 through
        // optInt.
        for (JSONObject r : results) list.add(r.optString("func") + " " + r.optInt("code"));
        return list.toString();
    }

    private static String tip() {
        // Message of the newest AlertDialog shown, which may come from an earlier call.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Runs the main looper until the game has n results (verification answers come over HTTP). */
    private void waitFor(int n) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about five seconds, and then returns even if fewer
        // results arrived; the caller's assertions catch that.
        for (int i = 0; i < 250 && results.size() < n; i++) idle(20);
    }

    private static void idle(long ms) throws InterruptedException {
        // The sleep gives background work, such as HTTP calls, time to post its result before the
        // looper runs it.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
