/*
 * Base class that every channel plugin extends. PlatformWrapper runs the init, enterGame, onResume
 * and onDestroy hooks on the account and pay templates that PlatformDistribution picks. A subclass
 * must give its name and version, which init logs. The other lifecycle hooks do nothing unless
 * overridden. All the payCallback overloads forward to the PlatformCallback singleton, so a plugin
 * reports pay results the same way whichever overload it uses.
 */
package com.obterex.sdk.fpx.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import org.json.JSONObject;

/**
 * Base of a channel plugin, loaded by PlatformDistribution from the config's plugin_class_name
 * through its static getInstance(). The lifecycle methods are empty hooks.
 */
public abstract class PlatformTemplate {

    public void attachBaseContext(Context context, String config) {
    }

    public void init() {
        FunLog.i("PlatformTemplate::init > {0} {1}", getPlatformName(), getPlatformVersion());
    }

    public void enterGame(FPXGameData gameData) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();

    /**
     * Both tip switches default to true, and a plugin overrides them to answer false.
     */
    public boolean allowSandboxTips() {
        return true;
    }

    public boolean showPayFailTips() {
        return true;
    }

    /**
     * Reads the game activity from ActivityStackManager on each call instead of caching it.
     */
    public Activity getActivity() {
        return ActivityStackManager.getInstance().getGameActivity();
    }

    /** True when FPXData holds no account id. */
    public boolean checkNotLogin() {
        // TextUtils.isEmpty treats null and "" alike, so an accountId that was never set also
        // counts as not logged in.
        return TextUtils.isEmpty(FPXData.getInstance().getUserData().accountId);
    }

    public void payCallback(int code, String desc, JSONObject data) {
        PlatformCallback.getInstance().payCallback(code, desc, data);
    }

    public void payCallback(int code, String desc, JSONObject data, boolean hideFailTips) {
        PlatformCallback.getInstance().payCallback(code, desc, data, hideFailTips);
    }

    public void payCallback(int code, String desc, JSONObject data, FpxOrderInfo orderInfo) {
        PlatformCallback.getInstance().payCallback(code, desc, data, orderInfo);
    }

    /**
     * hideFailTips is passed on unchanged, and the shorter overloads leave that choice to
     * PlatformCallback.
     */
    public void payCallback(int code, String desc, JSONObject data, FpxOrderInfo orderInfo, boolean hideFailTips) {
        PlatformCallback.getInstance().payCallback(code, desc, data, orderInfo, hideFailTips);
    }
}
