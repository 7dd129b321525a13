/*
 * Defines the accumulator types a CellRecord holds. Each is a small subclass of SumInt, CountMap,
 * DurationMap, NullableInt or Stopwatch that overrides validation, key bucketing or text
 * conversion. The rounders map raw readings to coarse upward-rounded buckets in toKey. The codecs
 * translate between int codes and the strings used in JSON, and unknown input becomes "?" or
 * Integer.MAX_VALUE. MeasurementCounter, CallSessionMode, ProviderSampleRounder and SpeedRounder
 * take an event or location and decide whether to count it, start a key or stop. OperatorId is
 * plain MCC/MNC state that SampleRecord reads directly.
 */
package com.obletia.telemetry.model;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.obletia.client.MeasurementResult;
import com.obletia.client.ReleaseInfo;
import com.obletia.client.ServiceFeedback;
import com.obletia.location.LocationSource;
import com.obletia.location.SmartLocation;

/**
 * Счётчики значений, собираемых по соте.
 */
public final class NetworkModels {

    /**
     * Аналог SumInt, но принимает только положительные значения
     */
    public static final class PositiveSum extends SumInt {
        @Override
        public final boolean isValid(int value) {
            // Applies the base check first and then requires a strictly positive value, so zero
            // and negative values are rejected.
            return super.isValid(value) && value > 0;
        }
    }

    /**
     * Счётчик событий вызова.
     */
    public static final class CallEventCounter extends SumInt {
    }

    /**
     * Соседние соты (PSC / PCI).
     */
    public static final class VisibilityStat extends DurationMap {
    }

    /**
     * Учёт результатов замеров по их значению.
     */
    public static final class MeasurementCounter extends CountMap {
        /**
         * Starts as a default instance so the first update call has something to compare against
         * instead of a null reference.
         */
        private MeasurementResult lastResult = new MeasurementResult();

        /**
         * Повтор того же результата в течение 10 секунд не учитывается.
         */
        public final void update(MeasurementResult result) {
            // A result is skipped only when all three hold: same type, same value, and a timestamp
            // less than 10000 units after the last counted one. A change in type or value is
            // counted at once.
            if (result.getType() == lastResult.getType()
                    && result.getValue() == lastResult.getValue()
                    && result.getTimestamp() < (lastResult.getTimestamp() + 10000L)) {
                return;
            }
            // Only counted results replace lastResult, so the window runs from the last counted
            // result. The same result at 0, 4000 and 9000 is counted once, then again at 10000.
            lastResult = result;
            // The value is narrowed to int before it is used as the count key, so a fractional
            // value loses its fractional part.
            increment((int) result.getValue());
        }
    }

    public static final class EnumNameCodec extends CountMap {
        public ServiceFeedback lastFeedback = new ServiceFeedback();

        @Override
        public final String keyToString(int key) {
            String name;
            // Any exception from the lookup or toString becomes "?", so writing the counts does
            // not fail on a code the enum does not know.
            try {
                name = ReleaseInfo.FeedbackType.fromCode(key).toString();
            } catch (Exception e) {
                name = "?";
            }
            return name;
        }

        @Override
        public final int parseKey(String val) {
            int key;
            try {
                // valueOf throws for a null or unknown name. Both cases map to Integer.MAX_VALUE,
                // the same unknown-key value the other codecs in this file return.
                key = ReleaseInfo.FeedbackType.valueOf(val).getCode();
            } catch (Exception e) {
                key = Integer.MAX_VALUE;
            }
            return key;
        }

    }

    /**
     * Режим активности в соте: вызов, сессия передачи данных или оба сразу.
     */
    public static final class CallSessionMode extends DurationMap {
        /**
         * CALL_SESSION equals CALL plus SESSION (1 + 2 = 3), and keyToString and parseKey map each
         * of the three codes to one string.
         */
        public static final int CALL = 1;
        public static final int SESSION = 2;
        public static final int CALL_SESSION = 3;

        /**
         * An invalid callState or dataState ends the current interval instead of starting one.
         */
        public final void applyMode(int callState, int dataState) {
            // Both states must pass the DurationMap key check before they are interpreted.
            // Otherwise the running interval is stopped.
            if (!isValidKey(callState) || !isValidKey(dataState)) {
                stop();
                return;
            }
            // Any callState but idle counts as a call, but a session is recognised only when
            // dataState is exactly DATA_CONNECTED. The four branches exclude each other, so each
            // call runs exactly one start or stop.
            boolean call = callState != TelephonyManager.CALL_STATE_IDLE;
            // For example, CALL_STATE_OFFHOOK with DATA_CONNECTED starts CALL_SESSION, while
            // CALL_STATE_IDLE with DATA_SUSPENDED is neither a call nor a session and stops the
            // interval.
            boolean session = (dataState == TelephonyManager.DATA_CONNECTED);
            if (call && !session) {
                // call only
                start(CallSessionMode.CALL);
            }
            if (!call && session) {
                // session only
                start(CallSessionMode.SESSION);
            }
            if (call && session) {
                // call and session
                start(CallSessionMode.CALL_SESSION);
            }
            if (!call && !session) {
                // neither - stop
                stop();
            }
        }

        @Override
        public final int parseKey(String val) {
            // Guards null because the equals calls below are made on val itself.
            if (val == null) {
                return Integer.MAX_VALUE;
            }
            // These strings are exactly those produced by keyToString, so a key written out parses
            // back to the same code.
            if (val.equals("CALL")) {
                return CALL;
            } else if (val.equals("SESSION")) {
                return SESSION;
            } else if (val.equals("CALL+SESSION")) {
                return CALL_SESSION;
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public final String keyToString(int key) {
            switch (key) {
                case CALL:
                    return "CALL";
                case SESSION:
                    return "SESSION";
                case CALL_SESSION:
                    return "CALL+SESSION";
                default:
                    return "?";
            }
        }

    }

    /**
     * Тип радиосети: GSM / UMTS / LTE.
     */
    public static final class RadioTypeCodec extends NullableInt {
        /**
         * These are the file's own codes 1 to 3, not TelephonyManager constants. formatValue and
         * parseValue convert them to and from "GSM", "UMTS" and "LTE".
         */
        public static final int GSM = 1;
        public static final int UMTS = 2;
        public static final int LTE = 3;

        @Override
        public final int parseValue(String value) {
            // Null and any unrecognised name both map to Integer.MAX_VALUE.
            if (value == null) {
                return Integer.MAX_VALUE;
            }

            if (value.equals("GSM")) {
                return GSM;
            }
            if (value.equals("UMTS")) {
                return UMTS;
            }
            if (value.equals("LTE")) {
                return LTE;
            }

            return Integer.MAX_VALUE;
        }

        @Override
        public final String formatValue(int val) {
            // Any code outside 1 to 3, including Integer.MAX_VALUE, is written as "?".
            switch (val) {
                case GSM:
                    return "GSM";
                case UMTS:
                    return "UMTS";
                case LTE:
                    return "LTE";
                default:
                    return "?";
            }
        }

    }

    /**
     * Идентификаторы соты (CID, RNC, ENB, LAC, TAC, PSC, PCI).
     */
    public static final class CellIdentifier extends NullableInt {
    }

    /**
     * Скорость передачи данных: перевод в КБ и округление вверх до шага 10 (< 100),
     * 100 (< 1000), 500 (< 5000) или 1000.
     */
    public static final class DataRounder extends DurationMap {

        @Override
        public final boolean isValidKey(int val) {
            if (!super.isValidKey(val)) {
                return false;
            }

            // After the base check, only keys above zero are valid.
            return val > 0;
        }

        @Override
        public final int toKey(int val) {
            // Zero bypasses the division and rounding and stays zero.
            if (val == 0) {
                return 0;
            }

            // Converts to KB by integer division before bucketing, so the step is chosen from the
            // KB value.
            val /= 1024;
            int step;
            if (val < 100) {
                step = 10;
            } else if (val < 1000) {
                step = 100;
            } else if (val < 5000) {
                step = 500;
            } else {
                step = 1000;
            }

            // Rounds up to the next step. For example, 150000 becomes 146 KB, falls in the
            // step-100 band, and becomes 146 + (100 - 46) = 200.
            return val + (step - (val % step));
        }

    }

    /**
     * Точность определения местоположения для заданного источника: округление вверх до шага 10
     * (<= 50), 100 (<= 1000) или 1000.
     */
    public static final class ProviderSampleRounder extends DurationMap {
        /**
         * Fixed at construction. It decides which provider's samples onSample accepts.
         */
        private LocationSource.Provider provider;

        public ProviderSampleRounder(LocationSource.Provider provider) {
            super();
            this.provider = provider;
        }

        /**
         * Учитываются только корректные замеры от своего источника.
         */
        public final void onSample(SmartLocation loc) {
            // Samples that are invalid or come from the other provider are dropped without
            // touching the map.
            if (!loc.isValid() || provider != loc.getProvider()) {
                return;
            }
            // Accuracy is truncated to int before it reaches start. For example, 37.8 becomes 37.
            start((int) loc.getAccuracy());
        }

        @Override
        public final int toKey(int val) {
            if (val == 0) {
                return 0;
            }

            int step;
            if (val <= 50) {
                step = 10;
            } else if (val <= 1000) {
                step = 100;
            } else {
                step = 1000;
            }

            // For example, 37 is in the step-10 band and becomes 37 + (10 - 7) = 40. 250 is in the
            // step-100 band and becomes 300.
            return val + (step - (val % step));
        }

    }

    /**
     * Скорость движения: округление вверх до шага 5 (<= 50), 10 (<= 100), 20 (<= 200) или 100.
     */
    public static final class SpeedRounder extends DurationMap {
        /**
         * Учитываются только корректные замеры со скоростью не меньше 5.
         */
        public final void onSample(SmartLocation loc) {
            // Speed is truncated before the comparison, so 4.9 becomes 4 and is rejected, while
            // 5.2 becomes 5 and is accepted.
            if (!loc.isValid() || (long) loc.getSpeed() < 5L) {
                return;
            }
            start((int) loc.getSpeed());
        }

        @Override
        public final int toKey(int val) {
            if (val == 0) {
                return 0;
            }

            int step;
            if (val <= 50) {
                step = 5;
            } else if (val <= 100) {
                step = 10;
            } else if (val <= 200) {
                step = 20;
            } else {
                step = 100;
            }

            // For example, 63 uses step 10 and becomes 70. 150 uses step 20 and becomes 150 + (20
            // - 10) = 160.
            return val + (step - (val % step));
        }

    }

    /**
     * Забор статистики технологий, 13 - LTE
     */
    public static final class NetworkTechCodec extends DurationMap {
        @Override
        public final String keyToString(int key) {
            // Only eight TelephonyManager network types have names. Every other key, including
            // CDMA-family types, is written as "?".
            switch (key) {
                // 2G
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "GPRS";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "EDGE";
                // 3G
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "UMTS";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "HSDPA";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "HSUPA";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "HSPA";
                // 3.5G+
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "HSPA+";
                // 3.9G
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "LTE";

                default:
                    return "?";
            }

        }

        @Override
        public final int parseKey(String val) {
            if (val == null) {
                return Integer.MAX_VALUE;
            }

            // 2G
            if (val.equals("GPRS")) {
                return TelephonyManager.NETWORK_TYPE_GPRS;
            }
            if (val.equals("EDGE")) {
                return TelephonyManager.NETWORK_TYPE_EDGE;
            }
            // 3G
            if (val.equals("UMTS")) {
                return TelephonyManager.NETWORK_TYPE_UMTS;
            }
            if (val.equals("HSDPA")) {
                return TelephonyManager.NETWORK_TYPE_HSDPA;
            }
            if (val.equals("HSUPA")) {
                return TelephonyManager.NETWORK_TYPE_HSUPA;
            }
            if (val.equals("HSPA")) {
                return TelephonyManager.NETWORK_TYPE_HSPA;
            }

            // "HSPA+" and "LTE" are parsed only on HONEYCOMB_MR2 or later. On older releases they
            // return Integer.MAX_VALUE even though keyToString names those types with no version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // 3.5G+
                if (val.equals("HSPA+")) {
                    return TelephonyManager.NETWORK_TYPE_HSPAP;
                }
                // 3.9G
                if (val.equals("LTE")) {
                    return TelephonyManager.NETWORK_TYPE_LTE;
                }
            }
            return Integer.MAX_VALUE;
        }

    }

    /**
     * Время присутствия в соте (VIS).
     */
    public static final class PresenceTimer extends Stopwatch {
    }

    /**
     * Потери (LOSS).
     */
    public static final class LossCounter extends SumInt {
    }

    /**
     * Показатели сигнала (RSSI, BER, RSCP, ECIO, RSRP, RSRQ, SNR, CQI).
     */
    public static final class ValueCounter extends DurationMap {

        public ValueCounter(byte val) {
            super();
            // Sets scale to 10 in place of the base class default. CellRecord builds wEcio this
            // way.
            scale = 10;
        }

        public ValueCounter() {
            super();
        }

    }

    /**
     * Идентификатор оператора: MCC и MNC.
     */
    public static class OperatorId {

        /**
         * Package-private, so SampleRecord in the same package reads them directly when writing
         * HMCC/HMNC and MCC/MNC.
         */
        String mcc; // MCC String
        String mnc; // MNC String

        public final void clear() {
            mcc = null;
            mnc = null;
        }

        public final void copyFrom(OperatorId other) {
            this.mcc = other.mcc;
            this.mnc = other.mnc;
        }

        public final void parseCombined(String val) {
            try {
                // The first three characters become the MCC and the rest the MNC. For example,
                // "25001" gives "250" and "01". A null or shorter string throws and both parts are
                // cleared. A three-character string leaves an empty MNC, which isValid rejects.
                mcc = val.substring(0, 3);
                mnc = val.substring(3);
            } catch (Exception e) {
                clear();
            }
        }

        public final void setParts(String mcc, String mnc) {
            this.mcc = mcc;
            this.mnc = mnc;
        }

        public final boolean isValid() {
            // Valid only when both parts are non-null and non-empty.
            return (mcc != null && !mcc.isEmpty()) && (mnc != null && !mnc.isEmpty());
        }

        public final String toCombined() {
            if (!isValid()) {
                // Returns null instead of a partial code when either part is missing.
                return null;
            }
            return mcc + mnc;
        }
    }
}
