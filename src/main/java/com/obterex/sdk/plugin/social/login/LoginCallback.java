/*
 * Receives a login result as a code, a message and JSONObject data.
 */
package com.obterex.sdk.plugin.social.login;

import org.json.JSONObject;

public interface LoginCallback {

    void callback(int code, String msg, JSONObject data);
}
