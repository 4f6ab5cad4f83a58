package com.obterex.sdk.fpx.platform.bi;

import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.data.FPXUserData;

public class BIManager {
    private static final BIManager mInstance = new BIManager();

    public static BIManager getInstance() {
        return mInstance;
    }

    private BIManager() {
    }

    /** The logged-in account goes on every BI event from now on. */
    public void updateUser(FPXUserData userData) {
        FunLogAgent.getInstance().setUserInfo(userData.accountId, System.currentTimeMillis());
    }
}
