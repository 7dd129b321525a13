/*
 * Loads the terminal id and user data from the given preferences. When no terminal id is stored
 * yet, it creates a random UUID and saves it at once, so later instances over the same preferences
 * read back the same id.
 */
package com.obletia.telemetry.radio;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Settings of the tracer, kept in its preferences. The terminal id is generated once.
 */
public final class Settings {
    private final SharedPreferences preferences;
    public String terminalId;
    public String userData;

    public Settings(SharedPreferences preferences) {
        this.preferences = preferences;
        this.terminalId = preferences.getString("terminalId", null);
        this.userData = preferences.getString("userData", null);
        if (this.terminalId == null) {
            this.terminalId = UUID.randomUUID().toString();
            save();
        }
    }

    public void save() {
        // Both keys are written in one edit. apply() commits to memory at once and writes to disk
        // in the background.
        this.preferences.edit().putString("terminalId", this.terminalId).putString("userData", this.userData).apply();
    }
}
