/*
 * Loads PlatformTemplate plugins named in a JSON config and hands them to callers. init places
 * each loaded template in the pay-only, login-only or general slot according to its "sdk_type" and
 * attaches its context on the UI thread. The getters and distribute fall back from the pay and
 * account slots to the general slot. distribute runs a callback with the account and pay templates
 * either on the game activity's UI thread or on the caller's thread, passing any Exception to an
 * error callback. Until init has loaded at least one template, distribute only logs a warning and
 * runs nothing.
 */
package com.obterex.sdk.fpx.platform;

import android.app.Activity;
import android.content.Context;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.utils.ClassUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformDistribution {
    public static interface ImplRunnable {
        void run(PlatformTemplate accountTemplate, PlatformTemplate payTemplate);
    }
    public static interface ImplErrorRunnable {
        void run(Exception e);
    }

    private final static PlatformDistribution mInstance = new PlatformDistribution();
    /**
     * General slot: filled by entries whose sdk_type is neither pay-only nor login-only, and the
     * fallback for the other two slots.
     */
    private PlatformTemplate mPlatformTemplate;
    private PlatformTemplate mPayTemplate;
    private PlatformTemplate mAccountTemplate;

    public static PlatformDistribution getInstance() {
        return mInstance;
    }

    private PlatformDistribution() {
    }

    /** 初始化 **/
    public void init(Context context, JSONArray platformConfig) {
        // Entries are processed in order, so a later entry with the same sdk_type replaces an
        // earlier one; e.g. two "ChannelUseTypeOnlyPay" entries leave the second in mPayTemplate,
        // though both are still attached.
        for (int i = 0; i < platformConfig.length(); i++) {
            JSONObject itemJSONObject = platformConfig.optJSONObject(i);
            if (itemJSONObject != null) {
                String className = itemJSONObject.optString("plugin_class_name");
                PlatformTemplate template = (ClassUtils.checkClass(className, PlatformTemplate.class)) ? ClassUtils.getInstance(className, PlatformTemplate.class) : null;
                // A class that cannot be loaded as a PlatformTemplate skips only its own entry.
                if (template == null) {
                    continue;
                }
                // org.json's optString gives "" for a missing key, and "" falls to the default
                // case, so such an entry fills the general slot.
                String configType = itemJSONObject.optString("sdk_type");
                switch (configType) {
                    case "ChannelUseTypeOnlyPay":
                        mPayTemplate = template;
                        break;
                    case "ChannelUseTypeOnlyLogin":
                        mAccountTemplate = template;
                        break;
                    default:
                        mPlatformTemplate = template;
                        break;
                }
                // The template is stored before attachBaseContext runs on the UI thread. Getters
                // can therefore return it before it is attached.
                //这里需要走 uiThread
                ThreadUtil.runOnUI(() -> template.attachBaseContext(context, itemJSONObject.toString()));
            }
        }
    }

    public PlatformTemplate getAccountTemplate(){
        return mAccountTemplate != null ? mAccountTemplate : mPlatformTemplate;
    }

    public PlatformTemplate getPayTemplate(){
        return mPayTemplate != null ? mPayTemplate : mPlatformTemplate;
    }

    /** 执行动作 **/
    public void distribute(final ImplRunnable runnable,boolean isMainThread) {
        // This default error handler logs a fixed message without the exception; runImpl logs the
        // exception itself.
        distribute(runnable, e -> FunLog.e("PlatformDistribution.distribute error"), isMainThread);
    }

    public void distribute(final ImplRunnable runnable, final ImplErrorRunnable errorRunnable) {
        // This overload always runs on the UI thread.
        distribute(runnable, errorRunnable, true);
    }

    public void distribute(final ImplRunnable runnable, final ImplErrorRunnable errorRunnable, boolean isMainThread) {
        // With no template loaded, neither the runnable nor the error runnable is called.
        if (mPlatformTemplate == null && mPayTemplate == null && mAccountTemplate == null) {
            FunLog.w("call loginWrapper = null  can not do this interface");
            return;
        }
        if (isMainThread) {// ui线程中执行
            // On the UI-thread path with no game activity the work is dropped with only a warning;
            // neither callback runs.
            Activity currentActivity = ActivityStackManager.getInstance().getGameActivity();
            if (currentActivity != null) {
                currentActivity.runOnUiThread(() -> runImpl(runnable, errorRunnable));
            } else {
                FunLog.w("PlatformWrapper.getInstance().getActivity() == null");
            }
        } else { // 当前子线程执行
            // Runs synchronously, so the runnable and any error handling finish before distribute
            // returns.
            runImpl(runnable, errorRunnable);
        }
    }

    /**
     * Only an Exception is caught and passed to errorRunnable; an Error propagates. The account and
     * pay templates use the same fallbacks as the getters.
     */
    private void runImpl(final ImplRunnable runnable, final ImplErrorRunnable errorRunnable) {
        try {
            PlatformTemplate accountTemplate = (this.mAccountTemplate == null) ? this.mPlatformTemplate : this.mAccountTemplate;
            PlatformTemplate payTemplate = (this.mPayTemplate == null) ? this.mPlatformTemplate : this.mPayTemplate;
            runnable.run(accountTemplate, payTemplate);
        } catch (Exception e) {
            // The error runnable is called before the warning is logged; an exception thrown by
            // the error runnable itself propagates and the log line is skipped.
            errorRunnable.run(e);
            FunLog.w("PlatformDistribution::runImpl > impl exception", e);
        }
    }

}
