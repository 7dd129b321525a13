/*
 * Holds two enums: one for how probes end and one for which kind of feedback a code stands for.
 * The holder class itself cannot be instantiated.
 */
package com.obletia.client;

public final class ReleaseInfo {

    private ReleaseInfo() {
    }

    /**
     * How a probe (a call) ended.
     */
    public enum ProbeResult {
        NORMAL, FAILURE_TOO_SHORT, FAILURE_DROP_SERVICE, FAILURE_DROP_QUALITY, FAILURE_BAD_QUALITY, FAILURE_DOWNGRADE;

        public final boolean isDrop() {
            return this == FAILURE_DROP_SERVICE || this == FAILURE_DROP_QUALITY;
        }

        /**
         * The cause is the ordinal, so NORMAL is 0 and FAILURE_DOWNGRADE is 5; reordering the
         * constants changes every cause.
         */
        public final int cause() {
            return ordinal();
        }
    }

    /**
     * Kinds of user feedback and measurements. Codes start at 1.
     */
    public enum FeedbackType {
        CALL_NO_ACCESS, CALL_DROPPED, MEAS_DOWNLOAD, MEAS_UPLOAD, MEAS_PING_TIME;

        /**
         * Codes follow declaration order: CALL_NO_ACCESS is 1 and MEAS_PING_TIME is 5.
         */
        public final int getCode() {
            return ordinal() + 1;
        }

        /**
         * An unknown code throws IllegalArgumentException.
         */
        public static FeedbackType fromCode(int code) {
            // A linear scan over the constants, for example code 3 gives MEAS_DOWNLOAD.
            for (FeedbackType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            throw new IllegalArgumentException("unknown feedback code " + code);
        }
    }
}
