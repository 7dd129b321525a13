/*
 * Carries a feedback type and a timestamp through a Parcel. The fields are package-private so
 * MeasurementResult can extend the class and reuse readFromParcel. writeToParcel and
 * readFromParcel must agree on the order: type name first, then timestamp.
 */
package com.obletia.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Feedback about the service: its type and when it was given (ms).
 */
public class ServiceFeedback implements Parcelable {
    ReleaseInfo.FeedbackType type;
    long timestamp;

    public ServiceFeedback() {
    }

    public final ReleaseInfo.FeedbackType type() {
        return this.type;
    }

    public final long timestamp() {
        return this.timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type is written by name, not by ordinal, so reordering FeedbackType does not change
        // what is read back; a null type is written as a null string.
        out.writeString(this.type != null ? this.type.name() : null);
        out.writeLong(this.timestamp);
    }

    final void readFromParcel(Parcel in) {
        String type = in.readString();
        // valueOf throws IllegalArgumentException on a name that matches no constant.
        this.type = type != null ? ReleaseInfo.FeedbackType.valueOf(type) : null;
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<ServiceFeedback> CREATOR = new Parcelable.Creator<ServiceFeedback>() {
        @Override
        public ServiceFeedback createFromParcel(Parcel in) {
            ServiceFeedback feedback = new ServiceFeedback();
            feedback.readFromParcel(in);
            return feedback;
        }

        @Override
        public ServiceFeedback[] newArray(int size) {
            return new ServiceFeedback[size];
        }
    };
}
