// Stand-in for the base library's FunLanguageUtils (the default locale's language).
package com.fun.sdk.base.utils;

import java.util.Locale;

public final class FunLanguageUtils {

    private FunLanguageUtils() {
    }

    public static String getLocaleLang() {
        return Locale.getDefault().getLanguage();
    }
}
