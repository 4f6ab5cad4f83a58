// Stand-in for the base library's FunSdk (holds the game activity and the application context).
package com.fun.sdk.base;

import android.app.Activity;
import android.content.Context;

public final class FunSdk {

    private static Activity sActivity;
    private static Context sAppContext;

    private FunSdk() {
    }

    public static void init(Activity activity) {
        sActivity = activity;
        sAppContext = activity.getApplicationContext();
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
