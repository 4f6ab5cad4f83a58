package com.obterex.sdk.fpx.core.wrapper.permission;

import com.fun.sdk.base.permissions.FPPermissionParam;

/** One permission to prepare at the permission module's init. */
public class PermissionInfo {
    private final FPPermissionParam param;

    public PermissionInfo(FPPermissionParam param) {
        this.param = param;
    }

    public FPPermissionParam getParam() {
        return param;
    }
}
