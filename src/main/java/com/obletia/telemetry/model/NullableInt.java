/*
 * Holds an optional int, null until set, and writes it to JSON as a string only when present.
 */
package com.obletia.telemetry.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NullableInt {
    public Integer value = null;

    /**
     * MAX_VALUE is ignored and the previous value is kept, so it cannot be stored through set.
     */
    public final void set(int value) {
        if (!(value != Integer.MAX_VALUE)) {
            return;
        }
        this.value = value;
    }

    public String formatValue(int value) {
        return String.valueOf(value);
    }

    public int parseValue(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception ex) {
            return Integer.MAX_VALUE;
        }
    }

    public final boolean isEmpty() {
        return this.value == null;
    }

    public final void writeTo(JSONObject json, String key) throws JSONException {
        if (isEmpty()) {
            return;
        }
        json.put(key, formatValue(this.value));
    }

    /**
     * A missing or JSON-null key leaves the value null; otherwise the string goes through
     * parseValue, so a subclass's formatValue can be reversed there.
     */
    public final void readFrom(JSONObject json, String key) {
        this.value = null;
        if (json.isNull(key)) {
            return;
        }
        this.value = parseValue(json.optString(key));
    }
}
