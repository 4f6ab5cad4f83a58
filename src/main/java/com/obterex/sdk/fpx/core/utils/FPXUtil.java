/*
 * Logcat helpers: one prints the SDK version tag, the other copies a JSONObject into a Java map in
 * place.
 */
package com.obterex.sdk.fpx.core.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPXUtil {
    public static void printFPXVersion(String version){
        String info = "Package SDK Version: "+ version;
        // The same version string is logged twice under tag "F+Sdk", once with each prefix.
        Log.d("F+Sdk", "F+Version " + info);
        Log.d("F+Sdk", "[FPX] "+ info);
    }

    public static void parseJson2Map(JSONObject jsonObject, Map<String, Object> map){
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = jsonObject.opt(key);
            // Nested objects recurse into new maps, but arrays become lists only one level deep.
            // Example: {"a":{"b":1},"c":[{"d":2}]} gives a = Map{b=1} and c = List holding the
            // JSONObject {"d":2}.
            if(object instanceof JSONObject){
                Map<String, Object> subMap = new HashMap<>();
                parseJson2Map((JSONObject) object, subMap);
                map.put(key, subMap);
            } else if(object instanceof JSONArray){
                List<Object> list = new ArrayList<>();
                for(int i=0;i<((JSONArray) object).length();++i){
                    list.add(((JSONArray) object).opt(i));
                }
                map.put(key, list);
            }else {
                // JSONObject.NULL values are stored as they are, and keys already in the map are
                // overwritten.
                map.put(key, object);
            }
        }
    }

}
