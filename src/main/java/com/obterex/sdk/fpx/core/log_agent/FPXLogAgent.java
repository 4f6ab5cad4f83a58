/*
 * Configures the shared FunLogAgent and turns SDK login, order, payment and game events into
 * tracked events. preInit only hands over a context. init builds an FPLogAgentConfig from the
 * caller's ids and fixed limits, then on the UI thread initializes the agent, sets its RUM
 * frequency and registers a callback that passes every reported event to BITestManager. Most event
 * helpers build a fresh HashMap of parameters and route it through traceEvent, which picks the
 * track overload by event name; they catch any Throwable and log it so tracking never breaks the
 * caller.
 */
package com.obterex.sdk.fpx.core.log_agent;

import android.content.Context;

import com.fun.sdk.base.log.DLog;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.bi.FPLogAgentConfig;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.bitest.BITestManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FPXLogAgent {
    /**
     * Passed to the agent as its maximum size in init; what it counts is decided by FunLogAgent.
     */
    private static final int MAX_SIZE = 10000;

    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call, and
     * class initialization is thread-safe, so one instance is created lazily without locking.
     */
    private static class InstanceImpl {
        private static final FPXLogAgent mInstance = new FPXLogAgent();
    }

    public static FPXLogAgent getInstance() {
        return InstanceImpl.mInstance;
    }

    private boolean isInit = false;

    /**
     * Private so getInstance is the only way to obtain the agent.
     */
    private FPXLogAgent() {}

    public void preInit(Context context) {
        FunLogAgent.getInstance().preInit(context);
    }

    public void init(String appId, String appKey, String url, String channelId, String subChannelId, String pkgChannelId, String rumFrequency) {
        FunLog.i("[FPXLogAgent|init] appId:[{0}], appKey:[{1}], url:[{2}]", appId, appKey, url);

        FPLogAgentConfig config = new FPLogAgentConfig();
        config.setLogAgentAppId(appId);
        config.setLogAgentAppKey(appKey);
        config.setLogAgentUrl(url);
        config.setLogAgentMaxSize(MAX_SIZE);
        // The agent reads milliseconds: a heartbeat every minute, a batch of 50 events or one
        // every five seconds.
        config.setLogAgentHeartbeatInterval(60 * 1000);
        config.setLogAgentReportSize(50);
        config.setLogAgentReportTime(5 * 1000);
        config.setChannelId(channelId);
        config.setSubChannelId(subChannelId);
        config.setPkgChannel(pkgChannelId);
        // The agent setup is posted to the UI thread, so it may run after init returns; the lambda
        // captures the finished config, and the context comes from FPXInternal rather than a
        // parameter.
        ThreadUtil.runOnUI(() -> {
            FunLogAgent.getInstance().initLogAgent(FPXInternal.getInstance().getContext(), config);
            // rumFrequency arrives as a string and is converted by StringUtil.toInt before it
            // reaches the agent.
            FunLogAgent.getInstance().setRUMFrequency(StringUtil.toInt(rumFrequency));
            FunLogAgent.getInstance().setReportCallback(new FunLogAgent.onReportCallback() {
                @Override
                public void onCallback(List<ReportEvent> list) {
                    // One testToolTypeBI call per event in the reported batch, with its name and
                    // data; an empty batch does nothing.
                    for (ReportEvent reportEvent : list) {
                        BITestManager.getInstance().testToolTypeBI(reportEvent.getEventName(), reportEvent.getEventData());
                    }
                }
            });
        });
    }

    /**
     * gameId goes to the agent as the area id and appId as game info.
     */
    public void setGameInfo(String gameId, String appId) {
        FunLogAgent.getInstance().setAreaID(gameId);
        FunLogAgent.getInstance().setGameInfo(appId);
    }

    /**
     * The agent is told about the switch first, then the user is cleared with an empty id and 0.
     */
    public void switchAccount() {
        FunLogAgent.getInstance().onSwitchAccount();
        FunLogAgent.getInstance().setUserInfo("", 0L);
    }

    public String getTrackingInfo() {
        return FunLogAgent.getInstance().getTrackingInfo();
    }

    /**
     * The third_party value is read from the "channel_id" FPX config entry at call time; a failure
     * there is caught and logged like any other.
     */
    public void startLogin() {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("type", "third_party_login_start");
            paramsMap.put("datafrom", "sdk");
            paramsMap.put("sys_version",  "v1.0.1");
            paramsMap.put("third_party",  ConfigTools.INSTANCE.getFpxConfigByKey("channel_id"));
            // getInstance() returns this same singleton, so this is a plain call to the
            // three-argument traceEvent.
            getInstance().traceEvent("fp_user_center", "core", paramsMap);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.startLogin", e);
        }
    }

    /**
     * result becomes is_succeed 1 or 0, and the account and channel user ids are whatever FPXData
     * holds when this is called.
     */
    public void loginResult(boolean result, String msg) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("type", "FPX_login_in");
            paramsMap.put("datafrom", "sdk");
            paramsMap.put("sys_version", "v1.0.1");
            paramsMap.put("login_account", FPXData.getInstance().getUserData().accountId);
            paramsMap.put("channel_uid", FPXData.getInstance().getUserData().userId);
            paramsMap.put("is_succeed", result ? 1 : 0);
            paramsMap.put("reason", msg);

            getInstance().traceEvent("fp_user_center", "core", paramsMap);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.loginResult", e);
        }
    }

    /**
     * 首发第一个事件：订单拉起成功
     *
     * @param goodsId    商品ID
     * @param realAmount 订单金额
     */
    public void orderClick(String goodsId, float realAmount) {
        try {
            //记录订单拉起动作
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("iap_product_id", goodsId);
            // base_price is stored here as a boxed Float, while the success and fail events store
            // it as the caller's String.
            paramsMap.put("base_price", realAmount);
            getInstance().traceEvent("order_products", "core", paramsMap);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.orderClick", e);
        }
    }

    /**
     * Same product keys as orderClick plus the order id, under a separate success event name.
     */
    public void orderResultSuccess(String orderId, String goodsId, String realAmount) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("order_id", orderId);
            paramsMap.put("iap_product_id", goodsId);
            paramsMap.put("base_price", realAmount);
            getInstance().traceEvent("order_products_success", "core", paramsMap);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.orderResultSuccess", e);
        }
    }

    /**
     * Like orderResultSuccess but with a reason, under the fail event name.
     */
    public void orderResultFail(String orderId, String goodsId, String realAmount, String reason) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("order_id", orderId);
            paramsMap.put("iap_product_id", goodsId);
            paramsMap.put("base_price", realAmount);
            paramsMap.put("reason", reason);
            getInstance().traceEvent("order_products_fail", "core", paramsMap);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.orderResultFail", e);
        }
    }

    /**
     * Carries only the numeric result code and reason; no order or product id is attached.
     */
    public void orderPayResult(int resultCode, String reason) {
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("pay_result_code", resultCode);
            paramsMap.put("reason", reason);
            getInstance().traceEvent("order_pay_result", "core", paramsMap);
        } catch (Throwable e) {
            FunLog.e("FPXLogAgent.orderPayResult", e);
        }
    }

    public void antiAddictionKickOff() {
        FunLogAgent.getInstance().antiAddictionKickOff();
    }

    /**
     * Each numeric field is parsed on its own and falls back to 0. Example: roleLevel "12" and
     * vipLevel null give level 12, while parseInt(null) throws NumberFormatException, which is
     * logged as a warning and leaves vipLevel at 0.
     */
    public void gameStart() {
        int level = 0;
        int vipLevel = 0;
        try {
            level = Integer.parseInt(FPXData.getInstance().getGameData().roleLevel);
        } catch (Throwable e) {
            FunLog.w(e.getMessage());
        }
        try {
            vipLevel = Integer.parseInt(FPXData.getInstance().getGameData().vipLevel);
        } catch (Throwable e) {
            FunLog.w(e.getMessage());
        }
        long createTime = 0;
        try {
            createTime = Long.parseLong(FPXData.getInstance().getGameData().createTimeTs);
        } catch (Throwable e) {
            FunLog.w(e.getMessage());
        }

        // roleId, aid and serverId are passed as stored; only level, VIP level and creation time
        // are parsed.
        FunLogAgent.getInstance().setPlayerInfo(
                FPXData.getInstance().getGameData().roleId,
                createTime,
                level,
                vipLevel,
                FPXData.getInstance().getGameData().aid,
                FPXData.getInstance().getGameData().serverId
        );
    }

    /**
     * Custom events default to the "custom" tag; the built-in helpers above use "core".
     */
    public void traceEvent(String eventName, Map<String, Object> paramsMap) {
        traceEvent(eventName, "custom", paramsMap);
    }

    /**
     * Forwards RUM events unchanged to the agent.
     */
    public void traceRum(String eventName, String rumType, Map<String, Object> paramsMap) {
        FunLogAgent.getInstance().trackRUM(eventName, rumType, paramsMap);
    }

    /**
     * Forwards performance traces unchanged to the agent.
     */
    public void traceXperf(String tag, Map<String, Object> paramsMap) {
        FunLogAgent.getInstance().traceXperf(tag, paramsMap);
    }

    /**
     * eventName must not be null, because a string switch throws NullPointerException on null.
     */
    public void traceEvent(String eventName, String eventTag, Map<String, Object> paramsMap) {
        DLog.logger().module("fpxCore").clazz(this).func("traceEvent", 3).msgAppend("sdk-tracking: track log")
                .addArg("tag", eventTag)
                .addArg("eventName", eventName)
                .addArg("details", paramsMap)
                .logVerbose();
        switch (eventName) {
            // These three names ignore eventTag: they always go out as "core" through the
            // five-argument track, with null in the fourth slot and a key map marking log_source
            // as "app".
            case "loading":
            case "tutorial":
            case "tutorial_complete":
                Map<String, Object> keyMap = new HashMap<>();
                keyMap.put("log_source", "app");
                FunLogAgent.getInstance().track(eventName, "core", paramsMap, null, keyMap);
                break;
            default:
                // Every other name is tracked with the caller's tag.
                FunLogAgent.getInstance().track(eventName, eventTag, paramsMap);
                break;
        }
    }

    /**
     * Risk events go to trackEagle as JSON: a null map passes a null JSONObject, otherwise the
     * map's entries are wrapped by JSONObject's Map constructor.
     */
    public void traceRisk(String eventName, Map<String, Object> paramsMap) {
        JSONObject paramsJSONObject = null;
        if (paramsMap != null) {
            paramsJSONObject = new JSONObject(paramsMap);
        }
        FunLogAgent.getInstance().trackEagle(eventName, paramsJSONObject, null);
    }
}
