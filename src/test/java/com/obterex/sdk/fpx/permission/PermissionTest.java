/*
 * Robolectric tests of the permission module, reached through BaseWrapperManager.invoke with
 * module permission. Each callback is recorded as function, code and data. Helpers play the user:
 * answer completes the system permission request the module started, and click presses a dialog
 * button.
 */
package com.obterex.sdk.fpx.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Prompt text shown before the system is asked; "Later" labels the negative button, and the
     * positive button starts the system request.
     */
    private static final String ALERT = "{\"permission\":\"camera\",\"alert\":"
            + "{\"title\":\"Camera\",\"content\":\"For photos\",\"go\":\"Go\",\"cancel\":\"Later\"}}";
    /**
     * Extra key for the permission names in the platform's request intent; answer checks it and
     * sends it back.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final List<String> got = new ArrayList<>();
    private Activity activity;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FPXInternal.getInstance().init(activity, new JSONObject().put("app_id", "1").put("log_url", server.url("/log")));
        BaseWrapperManager.getInstance().setCallback(json -> got.add(json.optString("func") + " "
                + json.optInt("code") + " " + json.optJSONObject("data")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object invoke(String func, String json) {
        Object ret = BaseWrapperManager.getInstance().invoke("permission", func, json);
        // Idling after each call runs the work the module posted to the main thread, such as
        // dialogs and requests.
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    /** The user answers the system request the headless fragment made for the camera. */
    private void answer(int result) {
        // Takes the request started for a result and checks that it is the system permission
        // request for camera alone.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        String[] names = {CAMERA};
        assertArrayEquals(names, request.intent.getStringArrayExtra(NAMES));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting on the shadow application first makes later permission checks see the
            // grant, as a real grant would.
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        // Feeds the result back with the names and per-name result codes, the form the platform
        // delivers.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initRequestsTheNamedPermissionsAndCompletes() {
        // no_such is not a known name, so only camera is requested, and init stays silent until
        // the answer.
        invoke("init", "{\"permissions\":[\"camera\",\"no_such\"]}");
        assertTrue(got.isEmpty());
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("init 1 {}"), got);
        // Once answered, no second request is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void initCompletesOnceForSeveralPermissionsAndForNone() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
        // With both permissions already granted, init completes at once, exactly once, with no
        // system request. An empty params object completes the same way.
        invoke("init", "{\"permissions\":[\"camera\",\"microphone\"]}");
        assertEquals(List.of("init 1 {}"), got);
        invoke("init", "{}");
        assertEquals(List.of("init 1 {}", "init 1 {}"), got);
    }

    @Test
    public void checkPermissionsFollowsTheGrant() {
        // checkPermissions answers synchronously with a string; an unknown or missing name reads
        // as unauthorized.
        assertEquals("unauthorized", invoke("checkPermissions", "{\"permission\":\"camera\"}"));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals("authorized", invoke("checkPermissions", "{\"permission\":\"camera\"}"));
        assertEquals("unauthorized", invoke("checkPermissions", "{\"permission\":\"no_such\"}"));
        assertEquals("unauthorized", invoke("checkPermissions", "{}"));
        assertEquals(false, invoke("checkPermission", "{\"permission\":\"camera\"}"));
    }

    @Test
    public void requestShowsThePromptThenAsksTheSystem() {
        invoke("requestPermissions", ALERT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera", shadowOf(dialog).getTitle().toString());
        assertEquals("For photos", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The system request waits for the prompt's positive button.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_GRANTED);
        // Code 1 means the request finished; the granted field in data carries the outcome.
        assertEquals(List.of("requestPermissions 1 {\"type\":\"camera\",\"granted\":1}"), got);
    }

    @Test
    public void deniedAndCancelledGiveGrantedZero() {
        invoke("requestPermissions", ALERT);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_DENIED);
        invoke("requestPermissions", ALERT);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the prompt starts no system request, yet reports granted 0, the same as a
        // denial.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        String denied = "requestPermissions 1 {\"type\":\"camera\",\"granted\":0}";
        assertEquals(List.of(denied, denied), got);
    }

    @Test
    public void grantedAlreadyAnswersAtOnceAndBadNamesDoNothing() {
        invoke("requestPermissions", "{\"permission\":\"no_such\",\"alert\":{\"title\":\"t\"}}");
        invoke("requestPermissions", "{\"permission\":\"\"}");
        // An unknown or empty permission name shows no prompt and sends no callback.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(got.isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        invoke("requestPermissions", ALERT);
        // An already granted permission skips both the prompt and the request, and answers granted
        // 1 at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("requestPermissions 1 {\"type\":\"camera\",\"granted\":1}"), got);
    }

    @Test
    public void toAppSettingOpensTheAppDetails() {
        invoke("toAppSetting", "{}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen opens for this app's package URI.
        assertEquals(Uri.parse("package:" + activity.getPackageName()), intent.getData());
    }
}
