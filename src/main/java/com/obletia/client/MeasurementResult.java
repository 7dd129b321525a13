/*
 * Extends ServiceFeedback with a double value. It parcels the inherited type and timestamp first
 * and the value after them, so writeToParcel and CREATOR must keep that order.
 */
package com.obletia.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A measurement (download, upload or ping) with its value and when it was taken (ms).
 */
public final class MeasurementResult extends ServiceFeedback {
    private double value;

    public MeasurementResult() {
    }

    /**
     * getType and getTimestamp return the same fields as the inherited type() and timestamp().
     */
    public final ReleaseInfo.FeedbackType getType() {
        return this.type;
    }

    public final double getValue() {
        return this.value;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeDouble(this.value);
    }

    public static final Parcelable.Creator<MeasurementResult> CREATOR = new Parcelable.Creator<MeasurementResult>() {
        @Override
        public MeasurementResult createFromParcel(Parcel in) {
            // The inherited fields are read first, in the order writeToParcel wrote them.
            MeasurementResult result = new MeasurementResult();
            result.readFromParcel(in);
            result.value = in.readDouble();
            return result;
        }

        @Override
        public MeasurementResult[] newArray(int size) {
            return new MeasurementResult[size];
        }
    };
}
