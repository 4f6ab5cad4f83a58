/*
 * Settings for the privacy module. The server URL, app, channel, sub-channel and package IDs are
 * fixed at construction, while the company ID and terms stay mutable. PrivacyInternal reads the
 * server URL to decide whether to offer account deletion, and DeleteTipsView builds its relieve
 * request from it.
 */
package com.obterex.sdk.privacy.bean;

/**
 * 隐私模块配置
 */
public class FPPrivacyConfig {
    private final String serverUrl;
    private final String appId;
    private final String channelId;
    private final String subChannelId;
    private final String packageId;
    private String companyId;
    private FPLocalPrivacyTerms terms;

    public FPPrivacyConfig(String serverUrl, String appId) {
        // The short form fills the channel, sub-channel and package IDs with empty strings rather
        // than null.
        this(serverUrl, appId, "", "", "");
    }

    public FPPrivacyConfig(String serverUrl, String appId, String channelId, String subChannelId, String packageId) {
        this.serverUrl = serverUrl;
        this.appId = appId;
        this.channelId = channelId;
        this.subChannelId = subChannelId;
        this.packageId = packageId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public FPLocalPrivacyTerms getTerms() {
        return terms;
    }

    public void setTerms(FPLocalPrivacyTerms terms) {
        this.terms = terms;
    }
}
