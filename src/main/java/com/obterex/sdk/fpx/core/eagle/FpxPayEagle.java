/*
 * Turns each step of a pay channel's flow into one risk event, sent as a map of snake_case fields
 * through FPXLogAgent.traceRisk. The init and user-config events take loose arguments. The
 * purchase, consume and end events take a PayInfo that the channel fills as the order moves on,
 * and all three go through trace, so their maps carry the same keys. Nothing is kept between
 * calls, because each call builds a fresh map.
 */
package com.obterex.sdk.fpx.core.eagle;

import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pay monitoring: each step of a pay channel's flow sends one risk event "pay_&lt;step&gt;".
 */
public class FpxPayEagle {
    /**
     * The channel is fixed when the PayInfo is built. The other fields start null and the caller
     * writes them directly, so a field that was never set reaches the event as a null value.
     */
    public static class PayInfo {
        public final String channel;
        public String fpxProductId;
        public String orderId;
        public String price;
        public String currency;
        public String storeProductId;
        public String iapOrderInfo;

        public PayInfo(String channel) {
            this.channel = channel;
        }
    }

    /** type: the product type queried (e.g. "inapp", "subs", "All"). */
    public static void payInit(String channel, String type, boolean ok, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", channel);
        map.put("type", type);
        map.put("success", ok);
        map.put("msg", msg);
        FPXLogAgent.getInstance().traceRisk("pay_init", map);
    }

    public static void payPurchase(PayInfo info, boolean ok, int code, String msg) {
        trace("pay_purchase", info, ok, code, msg);
    }

    public static void payConsume(PayInfo info, boolean ok, int code, String msg) {
        trace("pay_consume", info, ok, code, msg);
    }

    public static void payEnd(PayInfo info, boolean ok, int code, String msg) {
        trace("pay_end", info, ok, code, msg);
    }

    /** The store's user config (e.g. user_country_code), its fields beside the channel. */
    public static void payUserConfig(String channel, JSONObject data) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", channel);
        // A null data still sends the event, with only the channel field in it.
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The keys are copied after the channel entry, so a data key named "channel"
                // overwrites the channel argument.
                map.put(key, data.opt(key));
            }
        }
        FPXLogAgent.getInstance().traceRisk("pay_user_config", map);
    }

    /**
     * The info argument must not be null, because its channel is read first.
     */
    private static void trace(String eventName, PayInfo info, boolean ok, int code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", info.channel);
        map.put("fpx_product_id", info.fpxProductId);
        map.put("order_id", info.orderId);
        map.put("price", info.price);
        map.put("currency", info.currency);
        map.put("store_product_id", info.storeProductId);
        map.put("iap_order_info", info.iapOrderInfo);
        map.put("success", ok);
        map.put("code", code);
        map.put("msg", msg);
        // The event name is passed through unchanged, so the three callers differ only in the name
        // they send, for example "pay_consume".
        FPXLogAgent.getInstance().traceRisk(eventName, map);
    }
}
