/*
 * Starts the SDK in a fixed order: the base SDK with the activity, the wrapper config, the version
 * log, then the log agent set up from the config's string fields.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.content.Context;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.FPXUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.framework.core.Version;

import org.json.JSONObject;

/**
 * The SDK's start: the game calls init once with its activity and FPX config.
 */
public class FPXInternal {
    private static FPXInternal mInstance;

    public static synchronized FPXInternal getInstance() {
        if (mInstance == null) {
            mInstance = new FPXInternal();
        }
        return mInstance;
    }

    private FPXInternal() {
    }

    public void init(Activity activity, JSONObject config) {
        FunLog.i("[FPXInternal|init] config:{0}", config);
        // Comes first, because getContext, used below, returns the app context that FunSdk keeps.
        FunSdk.init(activity);
        // The whole config is kept for the wrappers, whose invoke calls come after init.
        BaseWrapperManager.getInstance().setFpxConfig(config);
        Version.print();
        FPXUtil.printFPXVersion(Version.sdkVersion());

        FPXLogAgent.getInstance().preInit(getContext());
        // Every value is read with optString, rum_frequency included, and passed on as a string in
        // this fixed order.
        FPXLogAgent.getInstance().init(FunJson.optString(config, "app_id"),
                FunJson.optString(config, "app_key"),
                FunJson.optString(config, "log_url"),
                FunJson.optString(config, "channel_id"),
                FunJson.optString(config, "sub_channel_id"),
                FunJson.optString(config, "pkg_channel_id"),
                FunJson.optString(config, "rum_frequency"));
        // game_id and app_id go to the log agent as the game's info.
        FPXLogAgent.getInstance().setGameInfo(FunJson.optString(config, "game_id"),
                FunJson.optString(config, "app_id"));
    }

    public Context getContext() {
        return FunSdk.getAppContext();
    }
}
