package com.obletia.position;

public final class SmartPositionTypes {

    private SmartPositionTypes() {
    }

    /**
     * PRECISE asks for a fix every second, SAVING every 30 s.
     */
    public enum Mode {
        PRECISE(1000), SAVING(30 * 1000);

        final long interval;

        Mode(long interval) {
            this.interval = interval;
        }

        public static int toInt(Mode mode) {
            return mode.ordinal();
        }

        public static Mode fromInt(int value) {
            return values()[value];
        }
    }

    /**
     * OFF while stopped, WAIT_SOURCE until the first fix, ACTIVE while fixes arrive.
     */
    public enum State {
        OFF, WAIT_SOURCE, ACTIVE
    }
}
