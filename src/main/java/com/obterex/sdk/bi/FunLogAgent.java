/*
 * Collects tracked events in one process-wide queue and sends them to the log server. track and
 * its variants build an event's JSON; add puts the game, user and player maps on it, queues it,
 * and starts flush once enough events wait. The report and heartbeat timers on the main looper
 * also call flush and track. The queue, config, send flag, RUM counter and common maps are guarded
 * by the instance's lock, while the network request runs outside it. onReportResult ends each send
 * by requeuing the batch or handing it on, and may start the next flush.
 */
package com.obterex.sdk.bi;

import android.content.Context;
import android.os.Handler;

import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.bi.bean.ReportEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BI log agent. Events queue from the first call (at most maxSize, oldest dropped); after
 * initLogAgent they go to the log server as JSON batches {"events":[...]}, one batch in flight at
 * a time, when reportSize events wait or every reportTime ms, with a heartbeat event every
 * heartbeatInterval ms. A batch the server accepted ({"code":1}) goes to the report callback, a
 * failed one back to the head of the queue.
 */
public class FunLogAgent {
    /**
     * Created lazily on the first getInstance, under the class lock.
     */
    private static FunLogAgent mInstance;

    public static synchronized FunLogAgent getInstance() {
        if (mInstance == null) {
            mInstance = new FunLogAgent();
        }
        return mInstance;
    }

    /**
     * Gets each batch after the server accepted it, in the order the events were queued.
     */
    public interface onReportCallback {
        void onCallback(List<ReportEvent> list);
    }

    /**
     * Oldest event at the head; read and changed only under this instance's lock.
     */
    private final LinkedList<ReportEvent> mQueue = new LinkedList<>();
    /**
     * A default config, so trim already bounds the queue at 10000 before init, while isInit stays
     * false and keeps flush from sending.
     */
    private FPLogAgentConfig mConfig = new FPLogAgentConfig();
    /**
     * Null until preInit; initLogAgent needs it to post the timers.
     */
    private Handler mHandler;
    private boolean isInit = false;
    /**
     * True from the moment a batch is taken until its result is handled, so only one request is
     * ever in flight.
     */
    private boolean isSending = false;
    private onReportCallback mReportCallback;
    private int mRumFrequency = 0;
    private int mRumCount = 0;
    // Common fields, copied onto each event when it is tracked.
    private final Map<String, Object> mGame = new LinkedHashMap<>();
    private final Map<String, Object> mUser = new LinkedHashMap<>();
    private final Map<String, Object> mPlayer = new LinkedHashMap<>();

    /**
     * Reposts itself after each flush, so sends repeat every reportTime ms even when the queue is
     * empty and flush returns early.
     */
    private final Runnable mReportTask = new Runnable() {
        @Override
        public void run() {
            flush();
            mHandler.postDelayed(this, mConfig.getLogAgentReportTime());
        }
    };

    /**
     * The heartbeat goes through track like any event, so it can also fill the queue and start a
     * flush.
     */
    private final Runnable mHeartbeatTask = new Runnable() {
        @Override
        public void run() {
            track("heartbeat", "core", null);
            mHandler.postDelayed(this, mConfig.getLogAgentHeartbeatInterval());
        }
    };

    private FunLogAgent() {
    }

    /**
     * Timers run on the main looper.
     */
    public void preInit(Context context) {
        FunLog.d("[FunLogAgent|preInit]");
        mHandler = new Handler(context.getMainLooper());
    }

    public void initLogAgent(Context context, FPLogAgentConfig config) {
        FunLog.i("[FunLogAgent|initLogAgent] url:[{0}], reportSize:[{1}], reportTime:[{2}]",
                config.getLogAgentUrl(), config.getLogAgentReportSize(), config.getLogAgentReportTime());
        // An init without a preceding preInit still gets a handler on the main looper.
        if (mHandler == null) {
            preInit(context);
        }
        // Config and init flag change under the lock that add and flush read them under. trim
        // applies the new bound at once; for example, 150 queued events with a new max of 100 lose
        // the 50 oldest.
        synchronized (this) {
            mConfig = config;
            isInit = true;
            trim();
        }
        // Removing both tasks first keeps a second init from running two copies of each timer.
        mHandler.removeCallbacks(mReportTask);
        mHandler.removeCallbacks(mHeartbeatTask);
        // The first report comes reportTime ms after init, not immediately.
        mHandler.postDelayed(mReportTask, config.getLogAgentReportTime());
        mHandler.postDelayed(mHeartbeatTask, config.getLogAgentHeartbeatInterval());
    }

    public void setReportCallback(onReportCallback callback) {
        mReportCallback = callback;
    }

    /**
     * 0 or less: no RUM event is kept; n: the first call and every n-th after it are kept.
     */
    public synchronized void setRUMFrequency(int frequency) {
        // With frequency 3, counts 0, 3, 6 pass, so the first, fourth and seventh RUM events are
        // kept. Resetting the count makes the next call be kept.
        mRumFrequency = frequency;
        mRumCount = 0;
    }

    public synchronized void setAreaID(String areaId) {
        mGame.put("area_id", areaId);
    }

    public synchronized void setGameInfo(String gameInfo) {
        mGame.put("game_info", gameInfo);
    }

    public synchronized void setUserInfo(String accountId, long loginTime) {
        mUser.put("account_id", accountId);
        mUser.put("login_time", loginTime);
    }

    public synchronized void setPlayerInfo(String roleId, long createTime, int level, int vipLevel, String aid, String serverId) {
        mPlayer.put("role_id", roleId);
        mPlayer.put("role_create_time", createTime);
        mPlayer.put("role_level", level);
        mPlayer.put("vip_level", vipLevel);
        mPlayer.put("aid", aid);
        mPlayer.put("server_id", serverId);
    }

    public synchronized void onSwitchAccount() {
        // Only the player fields are cleared; the user fields stay until setUserInfo replaces
        // them.
        mPlayer.clear();
    }

    public void onGameStart() {
        track("game_start", "core", null);
    }

    public void antiAddictionKickOff() {
        track("anti_addiction_kick_off", "core", null);
    }

    /**
     * The common fields it holds (app, channel, game, user and player ids) as a JSON string.
     */
    public synchronized String getTrackingInfo() {
        // The same config fields events receive at send time, followed by the common maps; a later
        // key overwrites an earlier one.
        JSONObject info = new JSONObject();
        putConfigFields(info, mConfig);
        merge(info, mGame);
        merge(info, mUser);
        merge(info, mPlayer);
        return info.toString();
    }

    public void track(String name, String tag, Map<String, Object> map) {
        track(name, tag, map, null, null);
    }

    /**
     * map and extra become the event's params; keyMap fields go on the event beside them.
     */
    public void track(String name, String tag, Map<String, Object> map, Map<String, Object> extra, Map<String, Object> keyMap) {
        // A copy of map, so the caller's map is not changed. On a key clash, extra's value wins.
        JSONObject params = map == null ? new JSONObject() : new JSONObject(map);
        merge(params, extra);
        add(name, tag, params, keyMap);
    }

    public void trackEagle(String name, JSONObject data, Map<String, Object> extra) {
        // data itself becomes params, not a copy, so extra's keys are written into the caller's
        // object.
        JSONObject params = data == null ? new JSONObject() : data;
        merge(params, extra);
        add(name, "eagle", params, null);
    }

    public void trackRUM(String name, String rumType, Map<String, Object> map) {
        synchronized (this) {
            // Post-increment: the check uses the count before this call, and the count moves on
            // even for events that are dropped.
            if (mRumFrequency <= 0 || mRumCount++ % mRumFrequency != 0) {
                return;
            }
        }
        Map<String, Object> keyMap = new HashMap<>();
        keyMap.put("rum_type", rumType);
        track(name, "rum", map, null, keyMap);
    }

    public void traceXperf(String tag, Map<String, Object> map) {
        track("xperf", tag, map);
    }

    private void add(String name, String tag, JSONObject params, Map<String, Object> keyMap) {
        // Read once, so event_time in the JSON and the ReportEvent's time are the same value.
        long time = System.currentTimeMillis();
        JSONObject event = new JSONObject();
        FunJson.put(event, "event_name", name);
        FunJson.put(event, "tag", tag);
        FunJson.put(event, "event_time", time);
        FunJson.put(event, "params", params);
        // keyMap goes in before the common maps, so a keyMap key that also appears in the game,
        // user or player map is overwritten by that map.
        merge(event, keyMap);
        boolean full;
        synchronized (this) {
            merge(event, mGame);
            merge(event, mUser);
            merge(event, mPlayer);
            mQueue.addLast(new ReportEvent(name, tag, time, event));
            trim();
            // Before init add never sends. The comparison uses the size after trim, so a full,
            // trimmed queue still triggers a send.
            full = isInit && mQueue.size() >= mConfig.getLogAgentReportSize();
        }
        if (full) {
            // Called outside the lock; flush takes the lock itself.
            flush();
        }
    }

    private void trim() {
        // Drops from the head, oldest first. With a max of 3 and a fourth event, the first one
        // queued goes.
        while (mQueue.size() > mConfig.getLogAgentMaxSize()) {
            ReportEvent dropped = mQueue.removeFirst();
            FunLog.w("[FunLogAgent] queue past {0}, oldest event {1} dropped", mConfig.getLogAgentMaxSize(), dropped.getEventName());
        }
    }

    private void flush() {
        List<ReportEvent> batch = new ArrayList<>();
        FPLogAgentConfig config;
        synchronized (this) {
            // Nothing is sent before init, while a batch is in flight, or when the queue is empty.
            if (!isInit || isSending || mQueue.isEmpty()) {
                return;
            }
            // With 25 queued and a reportSize of 10, 10 go now and 15 stay.
            while (!mQueue.isEmpty() && batch.size() < mConfig.getLogAgentReportSize()) {
                batch.add(mQueue.removeFirst());
            }
            isSending = true;
            // A snapshot taken under the lock, so the URL and fields of this send hold even if
            // initLogAgent swaps the config meanwhile.
            config = mConfig;
        }
        // The config fields are put at sending, so events queued before init carry them too.
        JSONArray events = new JSONArray();
        for (ReportEvent reportEvent : batch) {
            // Written into the event's own JSON. A retried event gets them again, overwriting the
            // old values with the current config's.
            putConfigFields(reportEvent.getEventData(), config);
            events.put(reportEvent.getEventData());
        }
        JSONObject body = new JSONObject();
        FunJson.put(body, "events", events);
        FunLog.d("[FunLogAgent|flush] {0} events to {1}", batch.size(), config.getLogAgentUrl());
        // Sent asynchronously. The callback keeps the batch so a failed one can be requeued.
        new FunRequest.Builder().url(config.getLogAgentUrl())
                .post(FunRequestBody.createJsonBody(body.toString()))
                .toUIThread()
                .enqueue(result -> onReportResult(batch, result));
    }

    private void onReportResult(List<ReportEvent> batch, String result) {
        // Any reply whose code is not 1 counts as failed.
        boolean accepted = FunJson.toJObject(result).optInt("code") == 1;
        boolean more;
        synchronized (this) {
            isSending = false;
            if (!accepted) {
                // Iterating backwards keeps the order. Batch [a, b, c] is put back as c, then b,
                // then a, so the head reads a, b, c again.
                for (int i = batch.size() - 1; i >= 0; i--) {
                    mQueue.addFirst(batch.get(i));
                }
                // Requeued events sit at the head, so if the queue is now past the bound they are
                // the first dropped.
                trim();
            }
            more = mQueue.size() >= mConfig.getLogAgentReportSize();
        }
        if (!accepted) {
            FunLog.w("[FunLogAgent] batch of {0} not accepted ({1}), back to the queue", batch.size(), result);
            // A failed batch is not retried at once; the next timer tick or a full queue sends it
            // again.
            return;
        }
        if (mReportCallback != null) {
            mReportCallback.onCallback(batch);
        }
        // Keeps sending back to back while full batches wait.
        if (more) {
            flush();
        }
    }

    private static void putConfigFields(JSONObject json, FPLogAgentConfig config) {
        FunJson.put(json, "app_id", config.getLogAgentAppId());
        FunJson.put(json, "channel_id", config.getChannelId());
        FunJson.put(json, "sub_channel_id", config.getSubChannelId());
        FunJson.put(json, "pkg_channel", config.getPkgChannel());
    }

    private static void merge(JSONObject json, Map<String, Object> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // wrap turns maps, collections and arrays into JSON values before they are put.
            FunJson.put(json, entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
    }
}
