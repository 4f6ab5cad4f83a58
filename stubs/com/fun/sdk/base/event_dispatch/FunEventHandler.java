// Stand-in for the base library's FunEventHandler (tagged events handed to listeners).
package com.fun.sdk.base.event_dispatch;

import com.fun.sdk.base.interfaces.ICommonCallback;
import com.fun.sdk.base.utils.FunJson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class FunEventHandler {

    private static final List<ICommonCallback<FunEvent>> LISTENERS = new CopyOnWriteArrayList<>();

    private FunEventHandler() {
    }

    public static void addListener(ICommonCallback<FunEvent> listener) {
        LISTENERS.add(listener);
    }

    public static final class FunEvent {
        private String tag;
        private final JSONObject data = new JSONObject();

        public FunEvent setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public FunEvent put(String key, Object value) {
            FunJson.put(data, key, value);
            return this;
        }

        public String getTag() {
            return tag;
        }

        public JSONObject getData() {
            return data;
        }

        /** Hands the event to every listener, on the caller's thread. */
        public void post() {
            for (ICommonCallback<FunEvent> listener : LISTENERS) {
                listener.callback(this);
            }
        }
    }
}
