/*
 * Exercises the privacy module's static FPPrivacy entry points: the stored config and default term
 * links, the agree dialog, the term list with its delete entry, the H5 WebView dialog for pages
 * and account deletion, and the signed relieve request. Dialogs are read back through Robolectric
 * shadows, and their buttons are clicked for real with the main looper idled so their handlers
 * run. A StandInServer answers for the privacy server: attach points the config at its /privacy
 * path, and requests such as /privacy/relieve are read back from it. Every answer goes through cb
 * or del into got as "code msg".
 */
package com.obterex.sdk.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fun.sdk.base.FunSdk;
import com.obterex.sdk.privacy.bean.FPLocalPrivacyTerms;
import com.obterex.sdk.privacy.bean.FPPrivacyConfig;
import com.obterex.sdk.privacy.delete_account.OnDeleteCallback;
import com.obterex.sdk.privacy.listener.FPCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private static final String PP = "https://example.com/pp", UA = "https://example.com/ua";
    private final List<String> got = new ArrayList<>();
    private final FPCallback cb = (code, msg) -> got.add(code + " " + msg);
    private final OnDeleteCallback del = (code, msg) -> got.add(code + " " + msg);
    private StandInServer server;

    @Before
    public void setUp() {
        FunSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
        // The config and default URLs are static and would outlive a test, so they are cleared
        // first.
        PrivacyInternal.Impl.config = null;
        PrivacyInternal.Impl.setDefaultUrl(null);
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void attachKeepsConfigAndItsTermsAreTheDefaultLinks() {
        FPPrivacyConfig config = new FPPrivacyConfig(server.url("/privacy"), "app1");
        FPLocalPrivacyTerms terms = new FPLocalPrivacyTerms();
        terms.setUserAgreement(UA);
        config.setTerms(terms);
        // init keeps the very object passed in.
        FPPrivacy.init(config);
        FPPrivacy privacy = new FPPrivacy();
        assertSame(config, PrivacyInternal.Impl.config);
        // A config with a server URL and a user agreement shows terms, tips and the delete entry.
        assertTrue(privacy.isShowPrivacyTerms() && privacy.isShowPrivacyTips() && privacy.isShowDeleteAccount());
        // attach with an empty server URL replaces the config, and its sixth argument becomes the
        // company id.
        FPPrivacy.attach("", "app1", "ch", "sub", "pkg", "co");
        assertEquals("co", PrivacyInternal.Impl.config.getCompanyId());
        // a config without server URL: no delete entry; terms besides policy and agreement do not count
        assertFalse(privacy.isShowDeleteAccount());
        FPPrivacy.setDefaultUrl("", null, "https://example.com/children", "https://example.com/third");
        assertFalse(privacy.isShowPrivacyTerms() || privacy.isShowPrivacyTips());
    }

    @Test
    public void agreeIsRememberedDisagreeIsNot() {
        FPPrivacy.setDefaultUrl(PP, UA);
        // The option map sets the dialog title.
        FPPrivacy.openPrivacy(cb, Map.of("title", "T"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        // Disagree reports "0 disagree" and is not stored, so the next open shows a new dialog;
        // agree reports "1 agree" and is stored.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        FPPrivacy.openPrivacy(cb);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new FPPrivacy().isShowPrivacyTips());
        int shown = ShadowDialog.getShownDialogs().size();
        // Once the user has agreed, opening shows no dialog and answers "1 agreed".
        FPPrivacy.openPrivacy(cb);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(List.of("0 disagree", "1 agree", "1 agreed"), got);
    }

    @Test
    public void showPrivacyListsTheSetTermsAndTheDeleteEntry() {
        // With neither config nor terms there is no dialog, only the answer "0 no privacy terms".
        FPPrivacy.showPrivacy(cb, () -> got.add("delete"));
        assertNull(ShadowDialog.getLatestDialog());
        FPPrivacy.attach(server.url("/privacy"), "app1");
        // Only non-empty links get an entry, here the policy and third-party sharing, plus Delete
        // Account because a server URL is set.
        FPPrivacy.setDefaultUrl(PP, "", "", "https://example.com/third", null);
        FPPrivacy.showPrivacy(cb, () -> got.add("delete"));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[]{"Privacy Policy", "Third-party Information Sharing", "Delete Account"},
                shadowOf(list).getItems());
        // Picking a term opens the H5 dialog on its link and reports "1 close"; picking the delete
        // entry runs the runnable before the same answer.
        shadowOf(list).clickOnItem(0);
        idle();
        assertEquals(PP, shadowOf(web(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        FPPrivacy.showPrivacy(cb, () -> got.add("delete"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals(List.of("0 no privacy terms", "1 close", "delete", "1 close"), got);
    }

    @Test
    public void openPrivacyUrlLoadsItInTheH5Dialog() {
        FPPrivacy.attach(server.url("/privacy"), "app1");
        FPPrivacy.openPrivacy(UA);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(UA, shadowOf(web(dialog)).getLastLoadedUrl());
    }

    @Test
    public void deletePageReportsItsResultOnceThroughTheBridge() throws Exception {
        // The page URL carries app, channel, sub-channel, package and session key in that order
        // and ends with os=android; the part in between is not checked.
        FPPrivacy.attach(server.url("/privacy"), "app1", "ch", "sub", "pkg");
        FPPrivacy.deleteAccountWithAccount("sk", del);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Account", shadowOf(dialog).getTitle().toString());
        WebView web = web(dialog);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url("/privacy")
                + "?app_id=app1&channel_id=ch&sub_channel_id=sub&package_id=pkg&session_key=sk&"));
        assertTrue(url, url.endsWith("&os=android"));
        // The page reports back through the JavaScript interface "fpPrivacy". The method is called
        // by reflection, and setAccessible lets the call through even when the bridge class is not
        // public.
        Object bridge = shadowOf(web).getJavascriptInterface("fpPrivacy");
        var deleteResult = bridge.getClass().getMethod("deleteResult", int.class, String.class);
        deleteResult.setAccessible(true);
        // Two reports give one callback, and the dialog is closed.
        deleteResult.invoke(bridge, 1, "deleted");
        deleteResult.invoke(bridge, 1, "deleted");
        idle();
        assertEquals(List.of("1 deleted"), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutConfigDeleteAndRelieveDoNothing() {
        // Without attach, neither call shows a dialog or answers.
        FPPrivacy.deleteAccountWithAccount("sk", del);
        FPPrivacy.showRelieveAccountWithAccountId("acc", "en", "sk", del);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(got.isEmpty());
    }

    @Test
    public void relieveSendsASignedRequestAndReportsTheAnswer() throws Exception {
        FPPrivacy.attach(server.url("/privacy"), "app1");
        // a non-ASCII id: the signature must cover the very bytes sent
        FPPrivacy.showRelieveAccountWithAccountId("账号1", "zh", "sk", del);
        // Confirming sends account_id and session_key as JSON to /privacy/relieve, and the answer
        // arrives as "1 relieved".
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        await(1);
        JSONObject sent = new JSONObject(server.received("/privacy/relieve").get(0));
        assertEquals("账号1", sent.getString("account_id"));
        assertEquals("sk", sent.getString("session_key"));
        FPPrivacy.showRelieveAccountWithAccountId("acc", "en", "sk", del);
        // Cancelling answers "0 close" without sending a request; against /gone the request fails
        // and answers "0 request failed".
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        FPPrivacy.attach(server.url("/gone"), "app1");
        FPPrivacy.showRelieveAccountWithAccountId("acc", "en", "sk", del);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        await(3);
        assertEquals(List.of("1 relieved", "0 close", "0 request failed"), got);
    }

    @Test
    public void loadingFPPrivacyPrintsTheVersion() throws Exception {
        // a fresh copy of the class, so its static block runs within this test
        String name = FPPrivacy.class.getName();
        ClassLoader parent = FPPrivacy.class.getClassLoader();
        ClassLoader fresh = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                // Every class except FPPrivacy is delegated to the parent. FPPrivacy is defined
                // again from the parent's class bytes, which gives a second class whose static
                // block has not run yet.
                if (!n.equals(name)) return super.loadClass(n, resolve);
                try (InputStream in = parent.getResourceAsStream(n.replace('.', '/') + ".class")) {
                    byte[] b = in.readAllBytes();
                    return defineClass(n, b, 0, b.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(n, e);
                }
            }
        };
        // Initialising the copy runs that static block, which logs the module line under the tag
        // checked below.
        Class.forName(name, true, fresh);
        assertTrue(ShadowLog.getLogsForTag("F+SdkVer").stream()
                .anyMatch(l -> l.msg.startsWith("module: privacy_policy | fpxVer: 25.9.0")));
    }

    private static void click(AlertDialog dialog, int button) {
        // Performs the click, then idles so the dialog's handlers run.
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(int size) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, for answers that come back over HTTP.
        for (int i = 0; i < 250 && got.size() < size; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static WebView web(Dialog dialog) {
        // Searches the dialog's decor view for its WebView.
        return find(dialog.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        // Depth-first: the first WebView met is returned, or null if the tree has none.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
