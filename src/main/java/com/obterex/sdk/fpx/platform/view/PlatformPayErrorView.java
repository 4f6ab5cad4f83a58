/*
 * Shows a pay failure in a one-button AlertDialog on the UI thread. The title and button text come
 * from string resources, and the caller's msg is the body. When FunSdk has no activity, nothing is
 * shown.
 */
package com.obterex.sdk.fpx.platform.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.thread.ThreadUtil;

/** The pay fail tip. */
public class PlatformPayErrorView {
    public static void showView(String msg) {
        ThreadUtil.runOnUI(() -> {
            Activity activity = FunSdk.getActivity();
            if (activity == null) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(FunResUtil.getString("fpx_pay_fail_title"))
                    .setMessage(msg)
                    .setPositiveButton(FunResUtil.getString("fpx_tips_ok"), null)
                    .show();
        });
    }
}
