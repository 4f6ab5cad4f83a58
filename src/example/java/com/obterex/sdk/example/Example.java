/*
 * Drives the SDK from a game's side inside Robolectric and prints each result it sees. play builds
 * an activity and starts the SDK with a config whose log and pay URLs point at the server field.
 * It registers a game callback that prints every result, runs the core, permission, platform,
 * social and privacy scenarios in that order, then stops the server. The scenarios share the
 * activity field and the SDK's singletons, so each one relies on init having run first. settle
 * pumps the main looper after every step whose work finishes there.
 */
package com.obterex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingStandIn;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.plugin.social.share.EmptyShare;
import com.obterex.sdk.plugin.social.util.Util;
import com.obterex.sdk.privacy.FPPrivacy;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Plays a game against the SDK under Robolectric: mvn -q test-compile exec:java@example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Started when the instance is built. Its url() values go into the config and the privacy
     * attach call, and received("/log") shows what the log agent posted.
     */
    private final StandInServer server = StandInServer.start();
    private Activity activity;

    @Test
    public void play() throws Exception {
        // setup() runs the activity through create, start and resume, so the SDK gets a live
        // activity to show dialogs and start intents from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Products map the game's id gem_100 to the store id store.gem_100, which platform() later
        // adds to the billing store. The config prices it at 0.99 USD, while the store reports its
        // price in EUR.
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
        // Set after init and before any invoke, so every result the wrappers send back to the game
        // is printed, including the error for an unknown module.
        BaseWrapperManager.getInstance().setCallback(result -> System.out.println("game got: " + result));
        // Lets work that init posted to the main looper run before the scenarios start.
        settle(100);

        core();
        permission();
        platform();
        social();
        privacy();
        server.stop();
    }

    private void core() throws Exception {
        // Queues three events. They are not sent here but by the report timer that the loop below
        // drives.
        FPXLogAgent.getInstance().traceEvent("tutorial", "custom", Collections.singletonMap("step", 1));
        FPXLogAgent.getInstance().traceEvent("level_up", Collections.singletonMap("level", 2));
        FPXLogAgent.getInstance().traceXperf("fps", Collections.singletonMap("fps", 60));
        // no wrapper for this module: the game callback gets code -1003
        BaseWrapperManager.getInstance().invoke("nosuch", "init", "{}");
        // the 5 s report timer sends the batch; advance the main looper until it arrived
        for (int i = 0; i < 100 && server.received("/log").isEmpty(); i++) {
            // idleFor moves the looper's clock on one second and runs the tasks due by then. The
            // sleep gives the HTTP request real time to finish. After at most 100 rounds the loop
            // stops, even if nothing arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        System.out.println("server /log received: " + server.received("/log"));
    }

    private void permission() throws Exception {
        // init asks for the camera at start; the user denies it in the system dialog
        BaseWrapperManager.getInstance().invoke("permission", "init", "{\"permissions\":[\"camera\"]}");
        // Gives init time to start the system permission request.
        settle(50);
        // Robolectric records the permission request as an activity started for result; its intent
        // is what answerPermission answers.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("permission system request: " + ask.intent.getAction());
        answerPermission(ask, PackageManager.PERMISSION_DENIED);
        // invoke returns the check's result directly, printed here right after the denial.
        System.out.println("permission check camera: "
                + BaseWrapperManager.getInstance().invoke("permission", "checkPermissions", "{\"permission\":\"camera\"}"));
        // a request with the game's prompt: the user taps go, then allows in the system dialog
        BaseWrapperManager.getInstance().invoke("permission", "requestPermissions", "{\"permission\":\"camera\","
                + "\"alert\":{\"title\":\"Camera\",\"content\":\"To scan QR codes\",\"go\":\"Continue\",\"cancel\":\"Not now\"}}");
        settle(50);
        // The prompt built from the request's "alert" object: its title, content and the go and
        // cancel labels.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("permission prompt: " + shadowOf(prompt).getTitle() + " / " + shadowOf(prompt).getMessage()
                + " [" + prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        // Tapping go leads on to a second system request, which is answered two lines down.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        // The grant is recorded with Robolectric before the answer, so a permission check made
        // after it reports the camera as granted, matching the granted result sent below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(shadowOf(activity).getNextStartedActivityForResult(), PackageManager.PERMISSION_GRANTED);
        System.out.println("permission check camera: "
                + BaseWrapperManager.getInstance().invoke("permission", "checkPermissions", "{\"permission\":\"camera\"}"));
        BaseWrapperManager.getInstance().invoke("permission", "toAppSetting", "{}");
        // toAppSetting starts a plain activity, not one for result, so it is read with
        // getNextStartedActivity.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        System.out.println("permission app settings: " + settings.getAction() + " " + settings.getData());
    }

    private void platform() throws Exception {
        // the store sells one product (985000 micros -> "0.99", 99 cents)
        BillingStandIn.addProduct("{\"productId\":\"store.gem_100\",\"type\":\"inapp\",\"name\":\"100 gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":985000,\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"0,99 €\"}}");
        // Platform init with an empty argument; its result reaches the game callback.
        BaseWrapperManager.getInstance().invoke("platform", "init", "{}");
        settle(100);
        // Reads whatever alert the platform init left as the newest dialog.
        System.out.println("sandbox tip: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The product list comes back through the game callback once settle has let the store
        // query finish.
        BaseWrapperManager.getInstance().invoke("platform", "getProductsInfo", "{}");
        settle(100);
        // The role fields match FPXGameData's: role id, level, VIP level, creation time in
        // seconds, aid and server id, all passed as strings.
        BaseWrapperManager.getInstance().invoke("platform", "enterGame", "{\"role_id\":\"r1\",\"role_level\":\"12\","
                + "\"vip_level\":\"1\",\"create_time_ts\":\"1700000000\",\"aid\":\"a1\",\"server_id\":\"s1\"}");
        // the channel plugin reports a login
        FPXUserData user = new FPXUserData();
        // User data goes into FPXData before loginCallback fires, so code reacting to the login
        // finds account acc-1 and user u-1.
        user.accountId = "acc-1";
        user.userId = "u-1";
        FPXData.getInstance().setUserData(user);
        PlatformCallback.getInstance().loginCallback(1, "login success", new JSONObject().put("account_id", "acc-1"));
        // the stand-in store answers every billing flow unpaid
        BaseWrapperManager.getInstance().invoke("platform", "pay", "{\"product_id\":\"gem_100\",\"order_id\":\"order-1\"}");
        settle(100);
        // gem_999 is not among the config's products; the alert this leaves is printed as the pay
        // failure tip.
        BaseWrapperManager.getInstance().invoke("platform", "pay", "{\"product_id\":\"gem_999\",\"order_id\":\"order-2\"}");
        settle(100);
        System.out.println("pay fail tip: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private void social() throws Exception {
        // shareText is called with null as its content; the callback prints the code and message
        // it reports.
        EmptyShare.getInstance().shareText(null, (code, msg) ->
                System.out.println("social share: code=" + code + " msg=\"" + msg + "\""));
        // A file in the activity's cache dir, written so that reading it back through its URI
        // shows that the URI resolves.
        File shot = new File(activity.getCacheDir(), "share.txt");
        Files.write(shot.toPath(), "hello share".getBytes());
        Uri shotUri = Util.getFileUri(activity, shot, "com.example.target");
        // not closed: closing a ParcelFileDescriptor under Robolectric needs --add-opens java.base/java.io
        InputStream shotIn = activity.getContentResolver().openInputStream(shotUri);
        // readAllBytes reads the whole stream, so the printed text should equal what was written.
        System.out.println("social file uri: " + shotUri + " -> \"" + new String(shotIn.readAllBytes()) + "\"");
        // Prints the login data Util builds from the open id, token, name and email.
        System.out.println("social login data: " + Util.getLoginData("open-1", "token-1", "Player", "p@example.com"));
        Util.sendDeepLink("game://invite?from=open-1", (code, msg) ->
                System.out.println("social deep link: code=" + code + " msg=" + msg));
    }

    private void privacy() throws Exception {
        // Points the privacy module at the server's /privacy path, using the same app id 1001 and
        // channel google as the config.
        FPPrivacy.attach(server.url("/privacy"), "1001", "google", "1", "1");
        FPPrivacy.setDefaultUrl("https://example.com/privacy", "https://example.com/agreement");
        // Shows the agreement dialog; the click below accepts it through its positive button.
        FPPrivacy.openPrivacy((code, msg) -> System.out.println("privacy agreement: " + code + " " + msg));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        // The second argument runs when the user picks account deletion from the list.
        FPPrivacy.showPrivacy((code, msg) -> System.out.println("privacy list: " + code + " " + msg),
                () -> System.out.println("privacy list: delete account chosen"));
        System.out.println("privacy list items: "
                + Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // Picks the third list item; the printed items show which entry that is.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle(50);
        FPPrivacy.openPrivacy("https://example.com/privacy");
        // This dialog's content view holds the WebView as its first child.
        WebView h5 = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("h5 page loaded: " + shadowOf(h5).getLastLoadedUrl());
        FPPrivacy.deleteAccountWithAccount("session-1",
                (code, msg) -> System.out.println("delete account: " + code + " " + msg));
        // This dialog carries the page as its custom view rather than in its content.
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        System.out.println("delete page loaded: " + shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView runs no JavaScript: call the bridge as the page's
        // window.fpPrivacy.deleteResult(1, 'deleted') would
        Object bridge = shadowOf(page).getJavascriptInterface("fpPrivacy");
        // getMethod finds the public deleteResult(int, String). setAccessible lets the call go
        // through even when the bridge's class is not public.
        Method deleteResult = bridge.getClass().getMethod("deleteResult", int.class, String.class);
        deleteResult.setAccessible(true);
        // Result 1 with message "deleted" reaches the callback given to deleteAccountWithAccount.
        deleteResult.invoke(bridge, 1, "deleted");
        settle(50);
        FPPrivacy.showRelieveAccountWithAccountId("acc-1", "en", "session-1",
                (code, msg) -> System.out.println("relieve account: " + code + " " + msg));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A longer wait than the other steps, so the last click's callbacks can come back before
        // play stops the server.
        settle(500);
    }

    /** The user's answer to the system permission dialog. */
    private void answerPermission(ShadowActivity.IntentForResult ask, int result) throws InterruptedException {
        // receiveResult matches ask.intent to its pending request and delivers the answer. The
        // extras use the keys Android reads to build the names and results arrays of the
        // permission callback, here one camera entry with the given result.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        settle(50);
    }

    /** Runs the main looper while the SDK's background work comes back, for about ms milliseconds. */
    private static void settle(long ms) throws InterruptedException {
        // The do-while runs at least once, so even ms of 0 idles the looper twice. Each round runs
        // all ready tasks, then sleeps 20 ms so background threads can post their replies; for ms
        // of 100 that is about five rounds.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // One last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
