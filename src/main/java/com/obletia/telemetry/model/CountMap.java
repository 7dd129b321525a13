/*
 * Counts occurrences per int key and writes the counts to a nested JSON object keyed by
 * keyToString, each count as a decimal string; readFrom restores them through parseKey.
 * Integer.MAX_VALUE is never stored as a key.
 */
package com.obletia.telemetry.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountMap {
    private final HashMap<Integer, Integer> counts = new HashMap<>();

    /**
     * Example: three calls with key 4 leave a count of 3 under 4; a MAX_VALUE key is ignored.
     */
    public final void increment(int key) {
        if (!isValidKey(key)) {
            return;
        }
        if (!this.counts.containsKey(key)) {
            this.counts.put(key, 1);
        } else {
            this.counts.put(key, this.counts.get(key) + 1);
        }
    }

    /**
     * A subclass can override this; a null or empty result leaves that entry out of the JSON.
     */
    public String keyToString(int key) {
        return String.valueOf(key);
    }

    /**
     * Text that does not parse maps to MAX_VALUE, which readFrom then skips.
     */
    public int parseKey(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception ex) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * With no counts nothing is written, so the key is absent rather than holding an empty object.
     */
    public final void writeTo(JSONObject json, String key) throws JSONException {
        if (this.counts.isEmpty()) {
            return;
        }
        JSONObject countsJson = new JSONObject();
        for (Map.Entry<Integer, Integer> entry : this.counts.entrySet()) {
            String presentationKey = keyToString(entry.getKey());
            if (!(presentationKey == null || presentationKey.isEmpty())) {
                countsJson.put(presentationKey, entry.getValue().toString());
            }
        }
        json.put(key, countsJson);
    }

    /**
     * Clears first, so a missing or non-object entry leaves the map empty; a count that optInt
     * cannot read becomes 0.
     */
    public final void readFrom(JSONObject json, String key) {
        this.counts.clear();
        JSONObject countsJson = json.optJSONObject(key);
        if (countsJson == null) {
            return;
        }
        Iterator<String> keys = countsJson.keys();
        while (keys.hasNext()) {
            String keyStr = keys.next();
            int parsedKey = parseKey(keyStr);
            int count = countsJson.optInt(keyStr, 0);
            if (isValidKey(parsedKey)) {
                this.counts.put(parsedKey, count);
            }
        }
    }

    private static boolean isValidKey(int value) {
        return value != Integer.MAX_VALUE;
    }
}
