/*
 * Bridges map-shaped permission requests to FunPermissionsUtil and reports results back through
 * BaseWrapperManager. init requests a prepared list of permissions and calls the listener's
 * onComplete once, whether the requests ran or were skipped. checkPermissions turns the
 * "permission" key into an FPermissionType and answers with the strings "authorized" or
 * "unauthorized". requestPermissions builds an FPPermissionParam with the texts from the "alert"
 * map and sends the outcome as JSON under module "permission". The class keeps no state between
 * calls.
 */
package com.obterex.sdk.fpx.permission;

import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.permissions.FPPermissionParam;
import com.fun.sdk.base.permissions.FPermissionType;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.FunMapUtil;
import com.fun.sdk.base.utils.FunPermissionsUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.permission.OnPermissionWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class WrapperInternal {

    /** init with prepare permission **/
    void init(List<PermissionInfo> permissions, OnPermissionWrapperListener callback) {
        // A null list or listener returns without ever calling onComplete, so the caller gets no
        // completion signal.
        if (permissions == null || callback == null) {
            return;
        }
        // checkEnv tests the same condition as the branch below, a non-null FunSdk activity, and
        // in both failure paths the listener is still completed so startup can continue.
        if (!checkEnv()) {
            FunLog.d("PermissionWrapper|int,环境检测失败:stop Permission init");
            callback.onComplete();
            return;
        }
        if (FunSdk.getActivity() != null) {
            // The callback completes once, after the last permission's result (at once for none).
            AtomicInteger left = new AtomicInteger(permissions.size());
            // All requests share one counter; with 3 permissions the callbacks take it 3→2→1→0,
            // and only the callback that reaches 0 fires onComplete.
            for (PermissionInfo info : permissions) {
                FunPermissionsUtil.requestPermissions(info.getParam(), (obj) -> {
                    if (left.decrementAndGet() == 0) {
                        callback.onComplete();
                    }
                });
            }
            if (permissions.isEmpty()) {
                callback.onComplete();
            }
        } else {
            FunLog.d("PermissionWrapper|int,环境检测失败:top activity == null");
            callback.onComplete();
        }
    }

    private boolean checkEnv() {
        return FunSdk.getActivity() != null;
    }

    public void toAppSetting(Map<String,Object> data) {
        FunPermissionsUtil.openAppSetting();
    }

    @Deprecated
    public boolean checkPermission(Map<String,Object> data) {
        String permission = FunMapUtil.getString(data, "permission", null);
        FunLog.d("checkPermission:" + permission);
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        return false;
    }

	public String checkPermissions(Map<String,Object> data) {
        String permission = FunMapUtil.getString(data, "permission", null);
        FunLog.d("checkPermissions:" + permission);
        // When getPermissionType gives null the answer is "unauthorized"; only a check result of
        // exactly 1 counts as "authorized", so any other value, such as 0 or -1, reads as denied.
        FPermissionType permissionType = FPermissionType.getPermissionType(permission);
        if (permissionType != null) {
            int rst = FunPermissionsUtil.checkPermission(permissionType);
            if (rst == 1) {
                return "authorized";
            } else {
                return "unauthorized";
            }
        }
        return "unauthorized";
	}

    public void requestPermissions(Map<String,Object> data) {
        String permission = FunMapUtil.getString(data, "permission", null);
        Map<String,Object> alert = FunMapUtil.getData(data, "alert", null);
        // An empty name or an unrecognised type returns silently: no request is made and no
        // wrapper callback is sent.
        if (TextUtils.isEmpty(permission)) {
            return;
        }
        FPermissionType permissionType = FPermissionType.getPermissionType(permission);
        if (permissionType == null) {
            return;
        }
        // Each alert text is read with a null default, so a missing key leaves that field of the
        // param null.
        FPPermissionParam param = new FPPermissionParam(permissionType);
        param.setTitle(FunMapUtil.getString(alert, "title", null));
        param.setContent(FunMapUtil.getString(alert, "content", null));
        param.setGo(FunMapUtil.getString(alert, "go", null));
        param.setCancel(FunMapUtil.getString(alert, "cancel", null));

        FunPermissionsUtil.requestPermissions(param, (status)->{
            JSONObject result = new JSONObject();
            FunJson.put(result, "type", permission);
            // "granted" starts at 0 and becomes 1 only when the status map's entry for this type
            // equals 1; a null or empty map, or an entry of 0, leaves {"type": permission,
            // "granted": 0}.
            FunJson.put(result, "granted", 0);

            if (status != null && !status.isEmpty()) {
                FunJson.put(result, "granted", Objects.equals(status.get(permissionType), 1) ? 1 : 0);
            }
            requestPermissionCallback(result);
        });
    }

    /** 请求权限结果回调 **/
    private void requestPermissionCallback(JSONObject data) {
        // The wrapper code is always 1 here, even when the permission was denied; the grant itself
        // is carried in data's "granted" field.
        BaseWrapperManager.getInstance().wrapperCallback("permission", "requestPermissions", 1, "request permission complete", data);
    }

}
