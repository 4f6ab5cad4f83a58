/*
 * Exposes the "permission" module to the game. BaseWrapperManager.invoke finds this class by name
 * and calls its methods with the JSON params turned into a map. init turns permission names into
 * FPPermissionParam objects and reports completion to the game through wrapperCallback. The other
 * methods pass their params straight to one WrapperInternal. The single instance is created
 * eagerly, so every call shares that WrapperInternal's state.
 */
package com.obterex.sdk.fpx.permission;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.permissions.FPPermissionParam;
import com.fun.sdk.base.permissions.FPermissionType;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "permission" module as the game calls it through BaseWrapperManager.invoke. The work is
 * done by WrapperInternal.
 */
public class PermissionWrapper extends BaseCoreWrapper {
    private static final PermissionWrapper mInstance = new PermissionWrapper();

    public static PermissionWrapper getInstance() {
        return mInstance;
    }

    private final WrapperInternal mInternal = new WrapperInternal();

    private PermissionWrapper() {
    }

    /**
     * Requests the "permissions" named in params (unknown names are skipped). WrapperInternal's
     * completion, once every request is answered, reaches the game as ("permission","init",1).
     */
    public void init(Map<String, Object> params) {
        List<PermissionInfo> permissions = new ArrayList<>();
        // When params is null, or "permissions" is missing or is not a List, the list stays empty
        // and WrapperInternal.init is still called with it.
        Object names = params == null ? null : params.get("permissions");
        if (names instanceof List) {
            for (Object name : (List<?>) names) {
                // String.valueOf turns each element into text, so a null element is looked up as
                // the name "null".
                FPermissionType type = FPermissionType.getPermissionType(String.valueOf(name));
                if (type == null) {
                    FunLog.w("PermissionWrapper::init > unknown permission: {0}", name);
                    continue;
                }
                permissions.add(new PermissionInfo(new FPPermissionParam(type)));
            }
        }
        // The completion always reports code 1 with null data, which wrapperCallback sends as an
        // empty object. Skipped names do not change the code.
        mInternal.init(permissions, () -> BaseWrapperManager.getInstance()
                .wrapperCallback("permission", "init", 1, "permission init complete", null));
    }

    public void toAppSetting(Map<String, Object> params) {
        mInternal.toAppSetting(params);
    }

    /**
     * Unlike init, this returns its boolean directly to the caller of invoke instead of going
     * through the game's callback.
     */
    @Deprecated
    public boolean checkPermission(Map<String, Object> params) {
        return mInternal.checkPermission(params);
    }

    /**
     * The result string goes back as invoke's return value, not through wrapperCallback.
     */
    public String checkPermissions(Map<String, Object> params) {
        return mInternal.checkPermissions(params);
    }

    public void requestPermissions(Map<String, Object> params) {
        mInternal.requestPermissions(params);
    }
}
