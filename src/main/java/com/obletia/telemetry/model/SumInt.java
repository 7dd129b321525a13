/*
 * Integer total that stays unset, marked by Integer.MAX_VALUE, until the first valid add, and is
 * written to JSON as a string only once set.
 */
package com.obletia.telemetry.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SumInt {
    private int total;

    public SumInt() {
        this.total = Integer.MAX_VALUE;
    }

    public final void add(int value) {
        if (!isValid(value)) {
            return;
        }
        // Example: add(3) then add(4) gives 7; an add of MAX_VALUE is ignored.
        this.total = !isUnset() ? value + this.total : value;
    }

    private boolean isUnset() {
        return this.total == Integer.MAX_VALUE;
    }

    private static int parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception ex) {
            return Integer.MAX_VALUE;
        }
    }

    public final void writeTo(JSONObject json, String key) throws JSONException {
        if (isUnset()) {
            return;
        }
        json.put(key, String.valueOf(this.total));
    }

    /**
     * Unlike the other readers, a missing key keeps the current total; text that does not parse
     * makes it unset again.
     */
    public final void readFrom(JSONObject json, String key) {
        if (!json.isNull(key)) {
            this.total = parseInt(json.optString(key));
        }
    }

    public boolean isValid(int value) {
        return value != Integer.MAX_VALUE;
    }
}
