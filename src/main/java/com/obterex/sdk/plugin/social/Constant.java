package com.obterex.sdk.plugin.social;

import java.util.Locale;

public class Constant {

    public enum SocialPlatform {
        Unknown;

        /**
         * The name as used in config key prefixes, e.g. "unknown" for "unknown_appId".
         */
        public String getLowerName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * What a share platform can send, one per share call of IShare.
     */
    public enum ShareType {
        Text,
        Url,
        Images,
        Video
    }
}
