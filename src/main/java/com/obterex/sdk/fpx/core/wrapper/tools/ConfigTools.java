/*
 * Singleton shortcut that reads one FPX config value from BaseWrapperManager, giving "" when the
 * key is absent.
 */
package com.obterex.sdk.fpx.core.wrapper.tools;

import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

public final class ConfigTools {
    public static final ConfigTools INSTANCE = new ConfigTools();

    private ConfigTools() {
    }

    public String getFpxConfigByKey(String key) {
        return BaseWrapperManager.getInstance().getFpxConfig(key);
    }
}
