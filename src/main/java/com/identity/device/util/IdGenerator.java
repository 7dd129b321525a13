package com.identity.device.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class IdGenerator {

    private IdGenerator() {
    }

    /**
     * A stable id of the device: a name-based UUID of its manufacturer, model and build fingerprint.
     */
    public static String deviceId() {
        String name = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
