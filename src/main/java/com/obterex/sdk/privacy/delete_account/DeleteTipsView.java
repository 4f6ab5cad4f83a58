/*
 * Shows the notice that an account is pending deletion and reports through OnDeleteCallback.
 * Closing gives 0 with "close". Undoing posts the account ID, session key and language to the
 * server's relieve path and passes back the response's code and msg.
 */
package com.obterex.sdk.privacy.delete_account;

import android.app.AlertDialog;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.FunResUtil;
import com.obterex.sdk.privacy.PrivacyInternal;

import org.json.JSONObject;

/**
 * 账号注销中提示: 撤销注销(请求服务器) 或 关闭
 */
public final class DeleteTipsView {

    public static void showView(String accountId, String language, String sessionKey, OnDeleteCallback callback) {
        // not cancelable, so the callback always gets either the server's answer or the close
        new AlertDialog.Builder(FunSdk.getActivity())
                .setTitle(FunResUtil.getString("fp_privacy_policy__relieve_title"))
                .setMessage(FunResUtil.getString("fp_privacy_policy__relieve_content"))
                .setCancelable(false)
                .setPositiveButton(FunResUtil.getString("fp_privacy_policy__relieve"),
                        (dialog, which) -> relieve(accountId, language, sessionKey, callback))
                .setNegativeButton(FunResUtil.getString("fp_privacy_policy__close"),
                        (dialog, which) -> callback.onDeleteResult(0, "close"))
                .show();
    }

    /**
     * The URL comes from PrivacyInternal's config, so attach must have run first; the JSON body
     * goes through FPRequestHelper's signed request builder.
     */
    private static void relieve(String accountId, String language, String sessionKey, OnDeleteCallback callback) {
        JSONObject json = new JSONObject();
        FunJson.put(json, "account_id", accountId);
        FunJson.put(json, "session_key", sessionKey);
        FunJson.put(json, "lang", language);
        String url = PrivacyInternal.Impl.config.getServerUrl() + "/relieve";
        FPRequestHelper.buildSignedRequestBuilder(url, json).enqueue(response -> {
            FunLog.d("[DeleteTipsView|relieve] response:{0}", response);
            // A null response means no reply arrived and is reported as 0. Otherwise optInt and
            // optString fall back to their defaults when code or msg is missing.
            if (response == null) {
                callback.onDeleteResult(0, "request failed");
                return;
            }
            JSONObject result = FunJson.toJObject(response);
            callback.onDeleteResult(result.optInt("code"), result.optString("msg"));
        });
    }
}
