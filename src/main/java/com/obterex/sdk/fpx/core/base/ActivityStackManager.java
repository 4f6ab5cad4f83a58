/*
 * Returns the game's activity as FunSdk holds it, so it reflects the activity given to FunSdk.init
 * and keeps no stack of its own.
 */
package com.obterex.sdk.fpx.core.base;

import android.app.Activity;

import com.fun.sdk.base.FunSdk;

public class ActivityStackManager {
    private static ActivityStackManager mInstance;

    public static synchronized ActivityStackManager getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityStackManager();
        }
        return mInstance;
    }

    private ActivityStackManager() {
    }

    /**
     * The activity the game passed to FPXInternal.init.
     */
    public Activity getGameActivity() {
        return FunSdk.getActivity();
    }
}
