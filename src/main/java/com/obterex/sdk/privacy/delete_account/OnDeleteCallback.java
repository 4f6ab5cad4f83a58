/*
 * Receives a delete-account result as an integer code and a message.
 */
package com.obterex.sdk.privacy.delete_account;

public interface OnDeleteCallback {
    void onDeleteResult(int code, String msg);
}
