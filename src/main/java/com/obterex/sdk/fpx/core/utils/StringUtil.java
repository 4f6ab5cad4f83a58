package com.obterex.sdk.fpx.core.utils;

public class StringUtil {
    /**
     * 0 for null or a string that is not an int.
     */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
