package com.obterex.sdk.fpx.platform.google.pay;

import android.util.Log;

public class SdkInfo {

    /**
     * 打印版本信息
     */
    public static void print() {
        // Catches any Throwable, so printing the version can never throw into the caller.
        try {
            Log.d("F+SdkVer", "module: "+BuildConfig.SDK_NAME+" | fpxVer: "+BuildConfig.FPX_VERSION+
                    " | sdkVer: "+BuildConfig.SDK_VERSION+" | "+BuildConfig.GCID);
        } catch (Throwable t) {
            // ignore
        }
    }

    public static String name() {
        return BuildConfig.SDK_NAME;
    }

    public static String version() {
        return BuildConfig.SDK_VERSION;
    }

}
