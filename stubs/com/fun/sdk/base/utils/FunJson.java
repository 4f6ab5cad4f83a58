// Stand-in for the base library's FunJson (null-safe org.json helpers).
package com.fun.sdk.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class FunJson {

    private FunJson() {
    }

    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // a non-finite number: nothing is put
        }
    }

    /** Null or invalid text gives an empty object. */
    public static JSONObject toJObject(String text) {
        if (text == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONObject optJObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static boolean optBool(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    /** A missing key or JSON null gives def. */
    public static String optString(JSONObject json, String key, String def) {
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }
}
