/*
 * Singleton that receives the outcome of each platform operation, such as init, login, logout,
 * payment, product queries and exit, and forwards it to BaseWrapperManager.wrapperCallback with
 * module "platform" and an action name. Code 1 means success throughout: before forwarding, it
 * posts FPXEventHandler events, records FPXTraceRisk and FPXLogAgent entries, updates BI user data
 * or clears FPXData as the outcome needs. It reads PlatformDistribution's templates to decide
 * whether to show a sandbox warning after init and a payment-failure tip after pay. The
 * order-aware pay overloads first log a "payment" trace event and then delegate to the plain pay
 * callbacks.
 */
package com.obterex.sdk.fpx.platform;

import android.text.TextUtils;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunStrUtil;
import com.fun.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.bi.BIManager;
import com.obterex.sdk.fpx.platform.bi.FPXTraceRisk;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.view.PlatformIsDebugTipsView;
import com.obterex.sdk.fpx.platform.view.PlatformPayErrorView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformCallback {
    private static PlatformCallback mInstance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized PlatformCallback getInstance() {
        if (mInstance == null) {
            mInstance = new PlatformCallback();
        }
        return mInstance;
    }

    private PlatformCallback() {
    }

    public void initCallback(int code, String desc) {
        // Only a successful init posts the "platform_init" event; both outcomes are traced with
        // their code and desc.
        if (code == 1) { // init success
            FPXEventHandler.buildEvent().setTag("platform_init").post();
            FPXTraceRisk.getInstance().sdkInit("success", code, desc);
        } else {
            FPXTraceRisk.getInstance().sdkInit("fail", code, desc);
        }
        // Unlike the other callbacks, init's wrapper callback is handed to ThreadUtil.runOnUI
        // rather than called directly.
        ThreadUtil.runOnUI(() -> {
            BaseWrapperManager.getInstance().wrapperCallback("platform","init", code,desc,null);
        }, true);

        // 弹窗提示(只要渠道模板配置了允许提示，就进行提示)
        PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
            // The account template is asked first and the pay template only when it is null; the
            // view shows only if that template allows it and the FPX "env" config is exactly
            // "sandbox". With false the check runs on the current thread, and if no template was
            // loaded distribute skips it entirely.
            boolean allowSandboxTips = false;
            if (accountTemplate != null) {
                allowSandboxTips = accountTemplate.allowSandboxTips();
            } else if (payTemplate != null) {
                allowSandboxTips = payTemplate.allowSandboxTips();
            }
            if (allowSandboxTips && "sandbox".equals(BaseWrapperManager.getInstance().getFpxConfig("env"))) {
                PlatformIsDebugTipsView.showView();
            }
        },false);
    }

    public void loginCallback(int code, String desc, JSONObject data) {
        // On success the BI user is updated from FPXData's current user data before the game-start
        // and login-result logs, then the wrapper is told; failures only trace and log the desc.
        if (code == 1) {
            FPXEventHandler.buildEvent().setTag("platform_login").post();
            BIManager.getInstance().updateUser(FPXData.getInstance().getUserData());
            FPXTraceRisk.getInstance().loginCallback("success", code, desc);
            // login game start
            FunLogAgent.getInstance().onGameStart();
            FPXLogAgent.getInstance().loginResult(true, "");
        } else {
            FPXTraceRisk.getInstance().loginCallback("fail", code, desc);
            FPXLogAgent.getInstance().loginResult(false, desc);
        }
        BaseWrapperManager.getInstance().wrapperCallback("platform","login",code,desc,data);
    }

    public void logoutCallback(int code, String desc) {
        // The logout event is posted for every code, but FPXData is cleared and the log agent
        // switched to a new account only on success.
        FPXEventHandler.buildEvent().setTag("platform_logout").post();
        if (code == 1) {
            FPXTraceRisk.getInstance().logOut("success", code, desc);
            FPXData.getInstance().clear();
            FPXLogAgent.getInstance().switchAccount();
        } else {
            FPXTraceRisk.getInstance().logOut("fail", code, desc);
        }
        BaseWrapperManager.getInstance().wrapperCallback("platform","logout", code, desc,null);
    }

    @Deprecated
    public void upgradeCallback(int code, String desc, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform","upgrade",code,desc,data);
    }

    public void bindCallback(int code, String desc, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform","bind",code,desc,data);
    }

    public void unbindCallback(int code, String desc, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform","unbind",code,desc,data);
    }

    public void payCallback(int code, String desc, JSONObject data) {
        payCallback(code, desc, data, false);
    }

    /**
     * The game is told first; the fail tip comes afterwards and only when the caller did not hide
     * it and the pay template's showPayFailTips allows it.
     */
    public void payCallback(int code, String desc, JSONObject data, boolean hideFailTips) {
        // pay callback
        BaseWrapperManager.getInstance().wrapperCallback("platform", "pay", code, desc, data);

        // show fail tips
        PlatformTemplate payTemplate = PlatformDistribution.getInstance().getPayTemplate();
        boolean showPayFailTips = payTemplate.showPayFailTips();
        FunLog.d("PlatformCallback::payCallback > hideFailTips: {1}", hideFailTips);
        FunLog.d("PlatformCallback::payCallback > showPayFailTips: {1}", showPayFailTips);

        if (!hideFailTips && showPayFailTips)
            showPayFailTips(code);
    }

    /**
     * Maps a pay code to a string resource: 1, 10303, 10306 and 10307 show nothing; 10302, 10309
     * and 10310 use "fpx_pay_fail_" plus the code, e.g. 10309 → "fpx_pay_fail_10309"; any other
     * code, e.g. 500, uses "fpx_pay_fail_other". The code is passed to FunStrUtil.format as the
     * argument for the resource text.
     */
    private void showPayFailTips(int code) {
        String resName = null;
        switch (code){
            case 1:
            case 10303:
            case 10306:
            case 10307: {
                resName = null;
                break;
            }
            case 10302:
            case 10309:
            case 10310:
                resName = "fpx_pay_fail_" + code;
                break;
            default: {
                resName = "fpx_pay_fail_other";
                break;
            }
        }
        FunLog.d("PlatformCallback::showPayFailTips > resName: {1}", resName);
        if (TextUtils.isEmpty(resName))
            return;

        String tipMsg = FunStrUtil.format(FunResUtil.getString(resName), code);
        PlatformPayErrorView.showView(tipMsg);
    }

    /**
     * With an order, a "payment" trace event is logged first: status "1" on success, or status "2"
     * with "reason" set to the code on failure, and the amount fills both base_price and price. A
     * null order skips the trace, a Throwable while tracing is only logged, and the result is then
     * forwarded with fail tips left to the template.
     */
    public void payCallback(int code, String desc, JSONObject data, FpxOrderInfo orderInfo) {
        try {
            if (code == 1) { // pay success
                if (orderInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("order_id", orderInfo.getOrderId());
                    params.put("iap_product_name", orderInfo.getProductName());
                    params.put("base_price", orderInfo.getAmount());
                    params.put("currency", orderInfo.getCurrency());
                    params.put("price", orderInfo.getAmount());
                    params.put("status", "1");
                    FPXLogAgent.getInstance().traceEvent("payment", "core", params);
                }
            } else { // pay fail
                if (orderInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("order_id", orderInfo.getOrderId());
                    params.put("iap_product_name", orderInfo.getProductName());
                    params.put("base_price", orderInfo.getAmount());
                    params.put("currency", orderInfo.getCurrency());
                    params.put("price", orderInfo.getAmount());
                    params.put("status", "2");
                    params.put("reason", code);
                    FPXLogAgent.getInstance().traceEvent("payment", "core", params);
                }
            }
        } catch (Throwable e) {
            FunLog.e("PlatformCallback::payCallback > exception", e);
        }

        payCallback(code, desc, data);
    }

    /**
     * Same trace as the overload above, but the caller's hideFailTips is passed on so it can
     * suppress the failure tip.
     */
    public void payCallback(int code, String desc, JSONObject data, FpxOrderInfo orderInfo, boolean hideFailTips) {
        try {
            if (code == 1) { // pay success
                if (orderInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("order_id", orderInfo.getOrderId());
                    params.put("iap_product_name", orderInfo.getProductName());
                    params.put("base_price", orderInfo.getAmount());
                    params.put("currency", orderInfo.getCurrency());
                    params.put("price", orderInfo.getAmount());
                    params.put("status", "1");
                    FPXLogAgent.getInstance().traceEvent("payment", "core", params);
                }
            } else { // pay fail
                if (orderInfo != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("order_id", orderInfo.getOrderId());
                    params.put("iap_product_name", orderInfo.getProductName());
                    params.put("base_price", orderInfo.getAmount());
                    params.put("currency", orderInfo.getCurrency());
                    params.put("price", orderInfo.getAmount());
                    params.put("status", "2");
                    params.put("reason", code);
                    FPXLogAgent.getInstance().traceEvent("payment", "core", params);
                }
            }
        } catch (Throwable e) {
            FunLog.e("PlatformCallback::payCallback > exception", e);
        }

        payCallback(code, desc, data, hideFailTips);
    }

    /**
     * A non-empty list gives code 1 with a "products" array holding each product's toJson(); a
     * null or empty list gives code 0 with an empty data object.
     */
    public void getProductListCallback(List<FPXProductData> products) {
        JSONObject data = new JSONObject();
        if (products != null && !products.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (FPXProductData product : products) {
                jsonArray.put(product.toJson());
            }
            FunJson.put(data, "products", jsonArray);
            BaseWrapperManager.getInstance().wrapperCallback("platform","getProductsInfo", 1, "get product list success", data);
        } else{
            BaseWrapperManager.getInstance().wrapperCallback("platform","getProductsInfo", 0, "get product list failed", data);
        }
    }

	/**
	 * 支持刷新商品信息的回调
     * */
	public void refreshProductListCallback(List<FPXProductData> products) {
        // Same shape as getProductListCallback but under the action "refreshProductList", so the
        // game can tell a refresh apart from the first query.
        JSONObject data = new JSONObject();
        if (products != null && !products.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (FPXProductData product : products) {
                jsonArray.put(product.toJson());
            }
            FunJson.put(data, "products", jsonArray);
            BaseWrapperManager.getInstance().wrapperCallback("platform","refreshProductList", 1, "refresh product list success", data);
        } else{
            BaseWrapperManager.getInstance().wrapperCallback("platform","refreshProductList", 0, "refresh product list failed", data);
        }
	}

    /**
     * Always reports code 1 with no data.
     */
    public void payEnvReadyCallback(){
        BaseWrapperManager.getInstance().wrapperCallback("platform", "payEnvReady", 1, "payment env ready", null);
    }

    public void exitCallback(int code, String msg){
        // The "platform_exit" event is posted only when code is 1, while the game receives the
        // result for every code.
        if (code == 1) {
            //退出游戏
            FPXEventHandler.buildEvent().setTag("platform_exit").post();
        }
        BaseWrapperManager.getInstance().wrapperCallback("platform", "exit", code, msg, null);
    }

    public void userVerifyCallback(int code,String desc) {
        // Forwards the code and desc unchanged with no data.
        BaseWrapperManager.getInstance().wrapperCallback("platform", "userVerify",code,desc, null);
    }

    public void createRoleCallback(int code, String msg, JSONObject data){
        // Forwards the code, message and data unchanged.
        BaseWrapperManager.getInstance().wrapperCallback("platform", "createRole", code, msg, data);
    }
}
