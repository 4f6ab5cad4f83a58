// Stand-in for the base library's FunStrUtil ({n} placeholder formatting).
package com.fun.sdk.base.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FunStrUtil {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    private FunStrUtil() {
    }

    /** Replaces each {n} with String.valueOf(args[n]); a {n} with no such argument stays as it is. */
    public static String format(String fmt, Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return fmt;
        }
        Matcher m = PLACEHOLDER.matcher(fmt);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            String value = n < args.length ? String.valueOf(args[n]) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
