/*
 * Shows the sandbox notice as a one-button AlertDialog whose texts come from string resources. The
 * dialog is built on the UI thread through ThreadUtil. Nothing is shown when FunSdk has no current
 * activity. The OK button has no listener, so it only closes the dialog.
 */
package com.obterex.sdk.fpx.platform.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.thread.ThreadUtil;

/** Tells the player that pay runs in the sandbox. */
public class PlatformIsDebugTipsView {
    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            Activity activity = FunSdk.getActivity();
            if (activity == null) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(FunResUtil.getString("fpx_sandbox_tips_title"))
                    .setMessage(FunResUtil.getString("fpx_sandbox_tips_content"))
                    .setPositiveButton(FunResUtil.getString("fpx_tips_ok"), null)
                    .show();
        });
    }
}
