/*
 * Static helpers shared by the social plugins. getFileUri turns a local file into a Uri that other
 * apps can read. getInitParameter reads config values, first under a plain key and then under a
 * platform or channel prefixed key. The getLoginData overloads build the JSON login payload that
 * callAuth hands to a LoginCallback after an IAuth finishes. sendDeepLink starts a VIEW intent and
 * reports the outcome through a ShareCallback.
 */
package com.obterex.sdk.plugin.social.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.plugin.social.Constant;
import com.obterex.sdk.plugin.social.base.SocialInfo;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.LoginCallback;
import com.obterex.sdk.plugin.social.provider.SocialFileProvider;
import com.obterex.sdk.plugin.social.share.ShareCallback;

import java.io.File;

import org.json.JSONObject;

public class Util {

    /**
     * Returns null when context or file is null or the file is missing. On Android N and later it
     * builds a content Uri from SocialFileProvider's authority and grants read access to
     * packageName. Earlier versions get a plain file Uri and grant nothing.
     */
    public static Uri getFileUri(Context context, File outputFile, String packageName) {
        if (context == null || outputFile == null || !outputFile.exists()) {
            return null;
        }
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = SocialFileProvider.getUriForFile(context, SocialFileProvider.getAuthorities(context), outputFile);
            if (packageName != null) {
                context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            contentUri = Uri.fromFile(outputFile);
        }
        return contentUri;
    }


    /**
     * Works like the single-package form, but grants read access to each listed package in turn. A
     * null array skips granting while still returning the content Uri.
     */
    public static Uri getFileUri(Context context, File outputFile, String... packageNames) {
        if (context == null || outputFile == null || !outputFile.exists()) {
            return null;
        }
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = SocialFileProvider.getUriForFile(context, SocialFileProvider.getAuthorities(context), outputFile);
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } else {
            contentUri = Uri.fromFile(outputFile);
        }
        return contentUri;
    }

    /**
     * The plain key wins. Only when it is absent (null) is the prefixed key tried. An empty result
     * from either key falls back to defaultValue. A present but empty plain key therefore returns
     * the default without consulting the prefixed key.
     */
    public static String getInitParameter(JSONObject config, String key, Constant.SocialPlatform socialPlatform, String defaultValue) {
        String parameter = FunJson.optString(config, key, null);
        if (parameter == null) {
            parameter = FunJson.optString(config, socialPlatform.getLowerName() + '_' + key);
        }
        return TextUtils.isEmpty(parameter) ? defaultValue : parameter;
    }

    /**
     * Same lookup order with a caller-supplied prefix. For example, channel "google" and key
     * "client_id" fall back to "google_client_id".
     */
    public static String getInitParameter(JSONObject config, String key, String channel, String defaultValue) {
        String parameter = FunJson.optString(config, key, null);
        if (parameter == null) {
            parameter = FunJson.optString(config, channel + '_' + key);
        }
        return TextUtils.isEmpty(parameter) ? defaultValue : parameter;
    }

    /**
     * Delegates with a null email.
     */
    public static JSONObject getLoginData(String openId, String token, String name) {
        return getLoginData(openId, token, name, null);
    }


    /**
     * Returns null when the token is empty, so callers must null-check. An empty openId is
     * replaced by the literal "empty", so the openId field is always set.
     */
    public static JSONObject getLoginData(String openId, String token, String name, String email) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        if (TextUtils.isEmpty(openId)) {
            openId = "empty";
        }
        JSONObject data = new JSONObject();
        FunJson.put(data, "openId", openId);
        FunJson.put(data, "accessToken", token);
        FunJson.put(data, "nickname", name);
        FunJson.put(data, "email", email);
        return data;
    }


    /**
     * The intent is started from FunSdk's current activity with FLAG_ACTIVITY_NEW_TASK. A
     * successful start reports code 101. Any exception, such as no activity matching the Uri,
     * reports code 1.
     */
    public static void sendDeepLink(String uri, final ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        try {
            FunSdk.getActivity().startActivity(intent);
            if (callback != null) {
                callback.callback(101, "send to deep link success");
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.callback(1, "no app to handle this intent");
            }
        }
    }

    /**
     * Never returns null. A null socialInfo yields an empty object rather than the null that the
     * token-checked overload can return.
     */
    public static JSONObject getLoginData(SocialInfo<JSONObject> socialInfo) {
        JSONObject data = new JSONObject();
        if (socialInfo == null) {
            return data;
        }
        FunJson.put(data, "openId", socialInfo.getSocialId());
        FunJson.put(data, "accessToken", socialInfo.getSocialToken());
        FunJson.put(data, "nickname", socialInfo.getSocialName());
        FunJson.put(data, "email", socialInfo.getSocialEmail());
        FunJson.put(data, "platform", socialInfo.getSocialPlatform());
        FunJson.put(data, "avatar", socialInfo.getSocialAvatar());
        FunJson.put(data, "extend", socialInfo.getSocialData());
        return data;
    }

    /**
     * iAuth is dereferenced without a check and must be non-null. The auth code and message pass
     * through unchanged, and the SocialInfo is converted with getLoginData, so the callback always
     * receives a non-null object.
     */
    public static void callAuth(IAuth iAuth, final LoginCallback callback) {
        iAuth.auth((code, message, socialInfo) -> {
            if (callback != null) {
                callback.callback(code, message, getLoginData(socialInfo));
            }
        });
    }
}
