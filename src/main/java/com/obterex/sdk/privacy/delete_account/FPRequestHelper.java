/*
 * Builds a signed POST request for the privacy server. The JSON is serialised once and sent as the
 * body. Its HMAC-SHA256 is placed in the AUTH header, and a Sec-Tag header is formed from the
 * stored app id plus "-v1", so PrivacyInternal.Impl.config must already be set.
 */
package com.obterex.sdk.privacy.delete_account;

import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunEncrypt;
import com.obterex.sdk.privacy.PrivacyInternal;

import org.json.JSONObject;

public final class FPRequestHelper {

    public static FunRequest.Builder buildSignedRequestBuilder(String url, JSONObject jsonObject) {
        // The same string feeds the log, the body and the signature, so the signature matches the
        // exact bytes sent.
        String contentJson = jsonObject.toString();
        FunLog.d("[FPRequestHelper|buildSignedRequestBuilder] paramsText:[{0}]", contentJson);
        FunRequestBody funRequestBody = FunRequestBody.createJsonBody(contentJson);
        // HMAC-SHA256 signature of the request body
        String auth = FunEncrypt.hmacSHA256Encrypt(
                "YOUR_HMAC_SECRET_KEY", contentJson);
        // For app id "100" the Sec-Tag header is "100-v1". The builder is returned without being
        // executed, so callers can still adjust it.
        return new FunRequest.Builder().url(url)
                .post(funRequestBody)
                .toUIThread()
                .addHeader("AUTH", auth)
                .addHeader("Sec-Tag", PrivacyInternal.Impl.config.getAppId() + "-v1");
    }
}
