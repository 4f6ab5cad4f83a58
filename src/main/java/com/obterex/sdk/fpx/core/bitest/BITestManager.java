package com.obterex.sdk.fpx.core.bitest;

import com.fun.sdk.base.log.FunLog;

import org.json.JSONObject;

/**
 * Logs every event the BI server accepted, for QA to check the tracking.
 */
public class BITestManager {
    private static BITestManager mInstance;

    public static synchronized BITestManager getInstance() {
        if (mInstance == null) {
            mInstance = new BITestManager();
        }
        return mInstance;
    }

    private BITestManager() {
    }

    public void testToolTypeBI(String name, JSONObject data) {
        FunLog.i("[BITest] reported {0}: {1}", name, data);
    }
}
