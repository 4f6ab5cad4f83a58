// Stand-in for the base library's FunPermissionsUtil (runtime permission check, prompt, request, app settings).
package com.fun.sdk.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.interfaces.ICommonCallback;
import com.fun.sdk.base.permissions.FPPermissionParam;
import com.fun.sdk.base.permissions.FPermissionType;
import com.fun.sdk.base.utils.thread.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

public final class FunPermissionsUtil {

    private static final int REQUEST_CODE = 0x4650;

    private FunPermissionsUtil() {
    }

    /** 1 when granted, 0 when not. */
    public static int checkPermission(FPermissionType type) {
        Context context = FunSdk.getAppContext();
        return context.checkPermission(type.getPermission(), Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    /**
     * Already granted: {type:1} at once. Otherwise, when a title or content is set, a prompt
     * comes first (cancel: {type:0}); then the system request, whose answer gives {type:1 or 0}.
     * With no activity to ask from, {type:0}.
     */
    public static void requestPermissions(FPPermissionParam param, ICommonCallback<Map<FPermissionType, Integer>> callback) {
        FPermissionType type = param.getType();
        if (checkPermission(type) == 1) {
            callback.callback(result(type, 1));
            return;
        }
        ThreadUtil.runOnUI(() -> {
            Activity activity = FunSdk.getActivity();
            if (activity == null) {
                callback.callback(result(type, 0));
                return;
            }
            if (TextUtils.isEmpty(param.getTitle()) && TextUtils.isEmpty(param.getContent())) {
                requestSystem(activity, type, callback);
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(param.getTitle())
                    .setMessage(param.getContent())
                    .setCancelable(false)
                    .setPositiveButton(TextUtils.isEmpty(param.getGo()) ? activity.getString(android.R.string.ok) : param.getGo(),
                            (dialog, which) -> requestSystem(activity, type, callback))
                    .setNegativeButton(TextUtils.isEmpty(param.getCancel()) ? activity.getString(android.R.string.cancel) : param.getCancel(),
                            (dialog, which) -> callback.callback(result(type, 0)))
                    .show();
        });
    }

    public static void openAppSetting() {
        Context context = FunSdk.getActivity() != null ? FunSdk.getActivity() : FunSdk.getAppContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void requestSystem(Activity activity, FPermissionType type, ICommonCallback<Map<FPermissionType, Integer>> callback) {
        // before Android 6 permissions are granted at install and cannot be asked for
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.callback(result(type, checkPermission(type)));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.type = type;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "FunPermissionsUtil").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
    }

    private static Map<FPermissionType, Integer> result(FPermissionType type, int granted) {
        Map<FPermissionType, Integer> map = new HashMap<>();
        map.put(type, granted);
        return map;
    }

    /** Headless fragment that makes the system request and receives its answer. */
    public static final class RequestFragment extends Fragment {
        FPermissionType type;
        ICommonCallback<Map<FPermissionType, Integer>> callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // a copy restored by the system has no callback: nothing to ask for
            if (callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(new String[]{type.getPermission()}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            int granted = 0;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (type.getPermission().equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = 1;
                }
            }
            ICommonCallback<Map<FPermissionType, Integer>> cb = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            cb.callback(result(type, granted));
        }
    }
}
