/*
 * Checks the social plugin's helpers under Robolectric: the share object used when no platform is
 * set, file URIs served by the plugin's file provider, how init parameters and login data are
 * read, deep links, and the conversion of auth results. Callbacks append code plus message to got,
 * so each assertion reads the sequence of answers.
 */
package com.obterex.sdk.plugin.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.fun.sdk.base.FunSdk;
import com.obterex.sdk.plugin.social.base.SocialInfo;
import com.obterex.sdk.plugin.social.share.EmptyShare;
import com.obterex.sdk.plugin.social.share.IShare;
import com.obterex.sdk.plugin.social.util.Util;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private Activity activity;
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FunSdk holds this activity; the deep-link test reads the started activity back from it.
        FunSdk.init(activity);
    }

    @Test
    public void emptyShareFailsEveryShare() {
        IShare share = EmptyShare.getInstance();
        // Each share answers code 1 with an empty message, so each call adds "1"; a null callback
        // is accepted and adds nothing.
        share.shareText(null, (c, m) -> got.add(c + m));
        share.shareUrl(null, (c, m) -> got.add(c + m));
        share.shareImages(null, (c, m) -> got.add(c + m));
        share.shareVideo(null, (c, m) -> got.add(c + m));
        share.shareText(null, null);
        assertEquals(List.of("1", "1", "1", "1"), got);
        assertEquals(Constant.SocialPlatform.Unknown, share.getSocialPlatform());
        assertTrue(share.getSupportShareType().isEmpty());
    }

    @Test
    public void fileUriIsReadBackThroughResolver() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The file is handed out as a content URI, and the resolver reads its bytes back.
        Uri uri = Util.getFileUri(activity, file, "com.other.app");
        assertEquals("content", uri.getScheme());
        assertEquals("com.obterex.sdk.social.fileprovider", uri.getAuthority());
        // Left open: closing a ParcelFileDescriptor under Robolectric needs --add-opens java.base/java.io.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        // Granting to several packages gives the same URI, and a file that does not exist gives
        // null.
        assertEquals(uri, Util.getFileUri(activity, file, "a.b", "c.d"));
        assertNull(Util.getFileUri(activity, new File(activity.getCacheDir(), "none"), "com.other.app"));
    }

    @Test
    public void initParameterPlainKeyWinsThenPrefixed() throws Exception {
        // The plain key is tried first, giving "a". Without it, platform Unknown finds
        // unknown_appId and the prefix "abc" finds abc_appId. An empty plain value falls to the
        // default "d" instead of the prefixed key, and so does an unmatched prefix.
        JSONObject both = new JSONObject("{\"appId\":\"a\",\"unknown_appId\":\"b\",\"abc_appId\":\"c\"}");
        JSONObject prefixed = new JSONObject("{\"unknown_appId\":\"b\",\"abc_appId\":\"c\"}");
        JSONObject emptyPlain = new JSONObject("{\"appId\":\"\",\"unknown_appId\":\"b\"}");
        Constant.SocialPlatform p = Constant.SocialPlatform.Unknown;
        assertEquals("a", Util.getInitParameter(both, "appId", p, "d"));
        assertEquals("b", Util.getInitParameter(prefixed, "appId", p, "d"));
        assertEquals("c", Util.getInitParameter(prefixed, "appId", "abc", "d"));
        assertEquals("d", Util.getInitParameter(emptyPlain, "appId", p, "d"));
        assertEquals("d", Util.getInitParameter(prefixed, "appId", "xyz", "d"));
    }

    @Test
    public void loginDataNeedsToken() {
        // An empty openId is sent as "empty", while an empty access token yields no data at all.
        JSONObject data = Util.getLoginData("", "tok", "Ann");
        assertEquals("empty", data.optString("openId"));
        assertEquals("tok", data.optString("accessToken"));
        assertEquals("Ann", data.optString("nickname"));
        assertNull(Util.getLoginData("id", "", "Ann", "a@b.c"));
    }

    @Test
    public void deepLinkStartsActivityOrReportsNoHandler() {
        // When a handler exists the activity is started and 101 reported; checkActivities(true)
        // makes unresolved intents fail, so the second link reports 1.
        Util.sendDeepLink("game://open", (c, m) -> got.add("" + c));
        assertEquals("game://open", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        Util.sendDeepLink("game://open", (c, m) -> got.add("" + c));
        assertEquals(List.of("101", "1"), got);
    }

    @Test
    public void callAuthConvertsInfo() {
        List<JSONObject> data = new ArrayList<>();
        // The auth result is turned into JSON with accessToken, platform and extend; a null info
        // gives an empty object, not null.
        Util.callAuth(cb -> {
            cb.callback(1, "ok", new SocialInfo<>("id", "tok", "Ann", "a@b.c", "unknown", "pic", new JSONObject()));
            cb.callback(0, "cancel", null);
        }, (c, m, d) -> { got.add(c + m); data.add(d); });
        assertEquals(List.of("1ok", "0cancel"), got);
        assertEquals("tok", data.get(0).optString("accessToken"));
        assertEquals("unknown", data.get(0).optString("platform"));
        assertNotNull(data.get(0).optJSONObject("extend"));
        assertEquals(0, data.get(1).length());
    }
}
