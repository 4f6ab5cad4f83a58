/*
 * Sends one risk event per platform result through FPXLogAgent.traceRisk. The init, login and
 * logout results each map their status, code and desc to the same three keys, under their own
 * event name. The eager singleton keeps no state, so these calls may come in any order.
 */
package com.obterex.sdk.fpx.platform.bi;

import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import java.util.HashMap;
import java.util.Map;

/** Risk events of the platform's init, login and logout results. */
public class FPXTraceRisk {
    private static final FPXTraceRisk mInstance = new FPXTraceRisk();

    public static FPXTraceRisk getInstance() {
        return mInstance;
    }

    private FPXTraceRisk() {
    }

    public void sdkInit(String status, int code, String desc) {
        trace("sdk_init", status, code, desc);
    }

    public void loginCallback(String status, int code, String desc) {
        trace("login_callback", status, code, desc);
    }

    public void logOut(String status, int code, String desc) {
        trace("logout", status, code, desc);
    }

    private void trace(String eventName, String status, int code, String desc) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("code", code);
        map.put("desc", desc);
        FPXLogAgent.getInstance().traceRisk(eventName, map);
    }
}
