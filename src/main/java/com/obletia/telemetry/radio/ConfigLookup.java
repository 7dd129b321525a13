package com.obletia.telemetry.radio;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-operator recording settings: exact entries by home operator "MCCMNC", and patterns matched
 * against it in their given order.
 */
public final class ConfigLookup {

    public static final class CellConfig {
        /** Length of a sample session in ms. */
        public long samplePeriod;
        /** Worst accuracy of a usable fix in m. */
        public float maxAccuracy;
        /** Distance from the session's position that closes it, in m. */
        public float maxDistance;
    }

    public final Map<String, CellConfig> exactMatches = new HashMap<String, CellConfig>();
    public final Map<String, CellConfig> patternMatches = new LinkedHashMap<String, CellConfig>();

    /**
     * Reads {"exactMatches": {key: entry}, "patternMatches": {regex: entry}}, where an entry is
     * {"samplePeriod": ms, "maxAccuracy": m, "maxDistance": m}.
     */
    public void read(JSONObject json) throws JSONException {
        read(json.optJSONObject("exactMatches"), this.exactMatches);
        read(json.optJSONObject("patternMatches"), this.patternMatches);
    }

    private static void read(JSONObject entries, Map<String, CellConfig> map) throws JSONException {
        if (entries == null) {
            return;
        }
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject entry = entries.getJSONObject(key);
            CellConfig config = new CellConfig();
            config.samplePeriod = entry.getLong("samplePeriod");
            config.maxAccuracy = (float) entry.getDouble("maxAccuracy");
            config.maxDistance = (float) entry.getDouble("maxDistance");
            map.put(key, config);
        }
    }
}
