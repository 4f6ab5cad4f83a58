package com.obterex.sdk.fpx.core.wrapper;

import com.fun.sdk.base.interfaces.ICommonCallback;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.FPXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the FPX config, dispatches the game's module calls to their wrappers and hands every
 * result back to the game's one callback.
 */
public class BaseWrapperManager {
    private static final Map<String, String> WRAPPERS = new HashMap<>();

    static {
        WRAPPERS.put("platform", "com.obterex.sdk.fpx.platform.PlatformWrapper");
        WRAPPERS.put("permission", "com.obterex.sdk.fpx.permission.PermissionWrapper");
    }

    private static BaseWrapperManager mInstance;

    public static synchronized BaseWrapperManager getInstance() {
        if (mInstance == null) {
            mInstance = new BaseWrapperManager();
        }
        return mInstance;
    }

    private JSONObject mFpxConfig = new JSONObject();
    private ICommonCallback<JSONObject> mCallback;

    private BaseWrapperManager() {
    }

    public void setFpxConfig(JSONObject config) {
        mFpxConfig = config;
    }

    /**
     * The config value as a string, "" when the key is absent.
     */
    public String getFpxConfig(String key) {
        return FunJson.optString(mFpxConfig, key, "");
    }

    public void setCallback(ICommonCallback<JSONObject> callback) {
        mCallback = callback;
    }

    /**
     * Hands the game one JSONObject {"module","func","code","msg","data"}; a null data is sent as
     * an empty object.
     */
    public void wrapperCallback(String module, String func, int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        FunJson.put(result, "module", module);
        FunJson.put(result, "func", func);
        FunJson.put(result, "code", code);
        FunJson.put(result, "msg", msg);
        FunJson.put(result, "data", data != null ? data : new JSONObject());
        FunLog.d("BaseWrapperManager::wrapperCallback > {0}", result);
        if (mCallback == null) {
            FunLog.w("BaseWrapperManager::wrapperCallback > no callback set, result dropped");
            return;
        }
        mCallback.callback(result);
    }

    /**
     * Calls func(Map) on the module's wrapper with the params JSON as a map. An unknown module
     * loads no wrapper, which ClassUtils.invoke reports as -1003.
     */
    public Object invoke(String module, String func, String params) {
        FunLog.i("BaseWrapperManager::invoke > module:{0}, func:{1}, params:{2}", module, func, params);
        BaseCoreWrapper wrapper = ClassUtils.classLoading(WRAPPERS.get(module));
        Map<String, Object> map = new HashMap<>();
        FPXUtil.parseJson2Map(FunJson.toJObject(params), map);
        return ClassUtils.invoke(wrapper, module, func, map);
    }
}
