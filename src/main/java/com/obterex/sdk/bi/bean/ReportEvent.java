/*
 * Holds one tracked event's name, tag, time and the JSON object sent for it. FunLogAgent keeps
 * this same object, not a copy, and writes the config fields into it each time its batch is sent.
 */
package com.obterex.sdk.bi.bean;

import org.json.JSONObject;

/**
 * One tracked event; its data is the JSON object sent in the batch.
 */
public class ReportEvent {
    private final String eventName;
    private final String tag;
    private final long time;
    private final JSONObject eventData;

    public ReportEvent(String eventName, String tag, long time, JSONObject eventData) {
        this.eventName = eventName;
        this.tag = tag;
        this.time = time;
        this.eventData = eventData;
    }

    public String getEventName() {
        return eventName;
    }

    public String getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    public JSONObject getEventData() {
        return eventData;
    }
}
