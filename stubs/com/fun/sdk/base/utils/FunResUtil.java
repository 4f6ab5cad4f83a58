// Stand-in for the base library's FunResUtil (string resources by name).
package com.fun.sdk.base.utils;

import android.content.Context;

import com.fun.sdk.base.FunSdk;

public final class FunResUtil {

    private FunResUtil() {
    }

    /** The string resource of that name, or the name itself when there is none. */
    public static String getString(String name) {
        Context context = FunSdk.getAppContext();
        if (context == null || name == null) {
            return name;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
