// Stand-in for the base library's FunMapUtil (null-safe reads from a parameter map).
package com.fun.sdk.base.utils;

import java.util.Map;

import org.json.JSONObject;

public final class FunMapUtil {

    private FunMapUtil() {
    }

    /** A missing key, null or JSON null gives def; any other value as text. */
    public static String getString(Map<String, Object> map, String key, String def) {
        Object value = map == null ? null : map.get(key);
        if (value == null || value == JSONObject.NULL) {
            return def;
        }
        return String.valueOf(value);
    }

    /** The nested map under key, or def when there is none. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getData(Map<String, Object> map, String key, Map<String, Object> def) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Map ? (Map<String, Object>) value : def;
    }
}
