/*
 * A plain holder of the log agent's settings. The caller fills it and hands it to
 * FunLogAgent.initLogAgent, which reads it when it queues, trims and sends events. Every field but
 * the size bound stays null or 0 until set.
 */
package com.obterex.sdk.bi;

/**
 * Settings of FunLogAgent. Times are in milliseconds.
 */
public class FPLogAgentConfig {
    /**
     * Written onto each event as app_id when its batch goes out.
     */
    private String logAgentAppId;
    private String logAgentAppKey;
    /**
     * Batches are posted here as JSON.
     */
    private String logAgentUrl;
    /** Events kept while waiting; the bound holds from the first call, before init too. */
    private int logAgentMaxSize = 10000;
    private long logAgentHeartbeatInterval;
    /**
     * Used both as the queue length that starts a send and as the most events one batch takes.
     */
    private int logAgentReportSize;
    /**
     * Period of the report timer; the first tick comes this long after init.
     */
    private long logAgentReportTime;
    /**
     * This field and the next two are written onto each event at send time as channel_id,
     * sub_channel_id and pkg_channel.
     */
    private String channelId;
    private String subChannelId;
    private String pkgChannel;

    public String getLogAgentAppId() {
        return logAgentAppId;
    }

    public void setLogAgentAppId(String logAgentAppId) {
        this.logAgentAppId = logAgentAppId;
    }

    public String getLogAgentAppKey() {
        return logAgentAppKey;
    }

    public void setLogAgentAppKey(String logAgentAppKey) {
        this.logAgentAppKey = logAgentAppKey;
    }

    public String getLogAgentUrl() {
        return logAgentUrl;
    }

    public void setLogAgentUrl(String logAgentUrl) {
        this.logAgentUrl = logAgentUrl;
    }

    public int getLogAgentMaxSize() {
        return logAgentMaxSize;
    }

    public void setLogAgentMaxSize(int logAgentMaxSize) {
        this.logAgentMaxSize = logAgentMaxSize;
    }

    public long getLogAgentHeartbeatInterval() {
        return logAgentHeartbeatInterval;
    }

    public void setLogAgentHeartbeatInterval(long logAgentHeartbeatInterval) {
        this.logAgentHeartbeatInterval = logAgentHeartbeatInterval;
    }

    public int getLogAgentReportSize() {
        return logAgentReportSize;
    }

    public void setLogAgentReportSize(int logAgentReportSize) {
        this.logAgentReportSize = logAgentReportSize;
    }

    public long getLogAgentReportTime() {
        return logAgentReportTime;
    }

    public void setLogAgentReportTime(long logAgentReportTime) {
        this.logAgentReportTime = logAgentReportTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }
}
