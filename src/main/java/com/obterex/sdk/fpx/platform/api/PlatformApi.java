/*
 * Sends an order verification request to the pay server and turns the answer into a FunResult. The
 * JSON body carries the config's app_id, the order's ids, amount and currency, and the store
 * receipt. It is posted to the "pay_url" config value with "/verify" appended. The request runs
 * through FunRequest's queue, and the callback is delivered on the UI thread.
 */
package com.obterex.sdk.fpx.platform.api;

import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import org.json.JSONObject;

/** The pay server. */
public class PlatformApi {
    public interface VerifyCallback {
        /** answered: the server gave a 2xx answer; result: its {code, msg} (code -1 when none). */
        void callback(boolean answered, FunResult result);
    }

    /** POSTs the order and the store's receipt to pay_url + "/verify"; the callback runs on the UI thread. */
    public static void verifyOrder(FpxOrderInfo order, String receipt, VerifyCallback callback) {
        JSONObject body = new JSONObject();
        FunJson.put(body, "app_id", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
        FunJson.put(body, "order_id", order.getOrderId());
        FunJson.put(body, "product_id", order.getProductId());
        FunJson.put(body, "amount", order.getAmount());
        FunJson.put(body, "currency", order.getCurrency());
        FunJson.put(body, "receipt", receipt);
        // A missing pay_url gives just "/verify" as the url.
        String url = BaseWrapperManager.getInstance().getFpxConfig("pay_url") + "/verify";
        FunLog.d("PlatformApi::verifyOrder > {0}, order: {1}", url, order.getOrderId());
        new FunRequest.Builder()
                .url(url)
                .post(FunRequestBody.createJsonBody(body.toString()))
                .toUIThread()
                .enqueue(response -> {
                    FunLog.d("PlatformApi::verifyOrder > response: {0}", response);
                    // A null response is reported as not answered, with code -1 and the message
                    // "no response".
                    if (response == null) {
                        callback.callback(false, new FunResult(-1, "no response"));
                        return;
                    }
                    JSONObject json = FunJson.toJObject(response);
                    // A body without an int code, for example {"msg":"ok"}, still counts as
                    // answered but carries code -1.
                    callback.callback(true, new FunResult(json.optInt("code", -1), FunJson.optString(json, "msg")));
                });
    }
}
