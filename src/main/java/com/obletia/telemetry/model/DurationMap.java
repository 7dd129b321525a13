/*
 * Accumulates seconds per int key, with at most one key timed live: start switches the running
 * key, stop credits the elapsed seconds, and add credits a fixed duration. All spans go through
 * TimeUtil.toSeconds, so each credited span is at least 1 second. writeTo includes the live span
 * without stopping it, and readFrom replaces everything and leaves the map stopped.
 */
package com.obletia.telemetry.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.obletia.util.Clock;

import org.json.JSONException;
import org.json.JSONObject;

public class DurationMap {
    private final HashMap<Integer, Long> durations;
    private long startedAt;
    /**
     * With a scale other than 1, keys appear in JSON as decimals: with scale 10, key 35 is written
     * as "3.5" and "3.5" parses back to 35.
     */
    protected int scale;
    private int currentKey;

    public DurationMap() {
        this.durations = new HashMap<>();
        this.startedAt = -1;
        this.scale = 1;
    }

    /**
     * Example: 1500 ms adds 2 seconds, and any span up to 1000 ms adds 1.
     */
    public final void add(int key, long durationMs) {
        if (!isValidKey(key)) {
            return;
        }
        int storageKey = toKey(key);
        if (!this.durations.containsKey(storageKey)) {
            this.durations.put(storageKey, TimeUtil.toSeconds(durationMs));
        } else {
            this.durations.put(storageKey, this.durations.get(storageKey) + TimeUtil.toSeconds(durationMs));
        }
    }

    /**
     * An invalid key stops the running span; starting the key that is already running keeps its
     * original start time.
     */
    public final void start(int key) {
        if (!isValidKey(key)) {
            stop();
            return;
        }
        int storageKey = toKey(key);
        if (isRunning()) {
            if (this.currentKey == storageKey) {
                return;
            }
            stop();
        }
        // A zero entry makes a started key appear in writeTo before it is stopped.
        if (!this.durations.containsKey(storageKey)) {
            this.durations.put(storageKey, 0L);
        }
        this.currentKey = storageKey;
        this.startedAt = Clock.elapsedRealtime();
    }

    public final void stop() {
        if (isRunning()) {
            this.durations.put(this.currentKey, this.durations.get(this.currentKey) + elapsed());
        }
        this.startedAt = -1;
    }

    /**
     * startedAt is -1 when stopped.
     */
    private boolean isRunning() {
        return this.startedAt > 0;
    }

    private long elapsed() {
        return isRunning() ? TimeUtil.toSeconds(Clock.elapsedRealtime() - this.startedAt) : 0;
    }

    public String keyToString(int key) {
        return this.scale == 1 ? String.valueOf(key) : String.valueOf((float) key / this.scale);
    }

    public int parseKey(String str) {
        try {
            return this.scale == 1 ? Integer.parseInt(str) : (int) (Float.parseFloat(str) * this.scale);
        } catch (Exception ex) {
            return Integer.MAX_VALUE;
        }
    }

    public final void writeTo(JSONObject json, String key) throws JSONException {
        // Skips writing only when nothing is stored and nothing is running.
        if (this.durations.isEmpty() && !isRunning()) {
            return;
        }
        JSONObject durationsJson = new JSONObject();
        for (Map.Entry<Integer, Long> entry : this.durations.entrySet()) {
            Integer intKey = entry.getKey();
            Long longValue = entry.getValue();
            // Include the still running interval
            if (isRunning() && intKey == this.currentKey) {
                longValue = longValue + elapsed();
            }
            String presentationKey = keyToString(intKey);
            if (!(presentationKey == null || presentationKey.isEmpty())) {
                durationsJson.put(presentationKey, longValue.toString());
            }
        }
        json.put(key, durationsJson);
    }

    public final void readFrom(JSONObject json, String key) {
        this.durations.clear();
        // Any running span is discarded, not credited.
        this.startedAt = -1;
        JSONObject durationsJson = json.optJSONObject(key);
        if (durationsJson == null) {
            return;
        }
        Iterator<String> keys = durationsJson.keys();
        while (keys.hasNext()) {
            String keyStr = keys.next();
            int parsedKey = parseKey(keyStr);
            long duration = durationsJson.optLong(keyStr, 0);
            // Parsed keys are stored as they are, without passing through toKey.
            if (isValidKey(parsedKey)) {
                this.durations.put(parsedKey, duration);
            }
        }
    }

    public boolean isValidKey(int value) {
        return value != Integer.MAX_VALUE;
    }

    /**
     * Subclasses can override this to fold several inputs onto one stored key.
     */
    public int toKey(int value) {
        return value;
    }
}
