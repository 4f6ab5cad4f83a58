// Stand-in for the base library's DeviceUtils (the Android id).
package com.fun.sdk.base.utils;

import android.provider.Settings;

import com.fun.sdk.base.FunSdk;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(FunSdk.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
