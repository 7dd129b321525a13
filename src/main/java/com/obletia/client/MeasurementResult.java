package com.obletia.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A measurement (download, upload or ping) with its value and when it was taken (ms).
 */
public final class MeasurementResult implements Parcelable {
    private ReleaseInfo.FeedbackType type;
    private double value;
    private long timestamp;

    public MeasurementResult() {
    }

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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.type != null ? this.type.name() : null);
        out.writeDouble(this.value);
        out.writeLong(this.timestamp);
    }

    public static final Parcelable.Creator<MeasurementResult> CREATOR = new Parcelable.Creator<MeasurementResult>() {
        @Override
        public MeasurementResult createFromParcel(Parcel in) {
            MeasurementResult result = new MeasurementResult();
            String type = in.readString();
            result.type = type != null ? ReleaseInfo.FeedbackType.valueOf(type) : null;
            result.value = in.readDouble();
            result.timestamp = in.readLong();
            return result;
        }

        @Override
        public MeasurementResult[] newArray(int size) {
            return new MeasurementResult[size];
        }
    };
}
