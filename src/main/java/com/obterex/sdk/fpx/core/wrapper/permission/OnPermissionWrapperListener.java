/*
 * Callback with one no-argument completion method for the permission flow.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

public interface OnPermissionWrapperListener {
    void onComplete();
}
