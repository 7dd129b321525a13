/*
 * Takes a key and a value in record and does nothing with them.
 */
package com.beltarex.gsmfieldtestlib.util;

public final class EventSink {
    public static void record(String key, String value) {
    }
}
