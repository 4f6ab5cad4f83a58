/*
 * auth starts a sign-in and reports a code, a message and a JSONObject-backed SocialInfo to
 * AuthCallback.
 */
package com.obterex.sdk.plugin.social.login;

import com.obterex.sdk.plugin.social.base.SocialInfo;

import org.json.JSONObject;

public interface IAuth {

    void auth(AuthCallback callback);

    interface AuthCallback {
        void callback(int code, String message, SocialInfo<JSONObject> info);
    }
}
