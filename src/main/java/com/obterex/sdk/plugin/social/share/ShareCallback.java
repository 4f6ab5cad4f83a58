/*
 * Receives the result of one share call as an integer code and a message.
 */
package com.obterex.sdk.plugin.social.share;

public interface ShareCallback {

    void callback(int code, String msg);
}
