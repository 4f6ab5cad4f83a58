/*
 * Privacy result; PrivacyInternal passes 1 for agree or close and 0 otherwise.
 */
package com.obterex.sdk.privacy.listener;

public interface FPCallback {
    void callback(int code, String msg);
}
