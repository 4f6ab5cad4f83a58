/*
 * Logs the module name, FPX and SDK versions and GCID under tag F+SdkVer, swallowing any error.
 */
package com.obterex.sdk.privacy_policy;

import android.util.Log;

public class Version {

    /**
     * 打印版本信息
     */
    public static void print() {
        try {
            Log.d("F+SdkVer", "module: "+BuildConfig.SDK_NAME+" | fpxVer: "+BuildConfig.FPX_VERSION+
                    " | sdkVer: "+BuildConfig.SDK_VERSION+" | "+BuildConfig.GCID);
        } catch (Throwable t) {
            // ignore
        }
    }

}
