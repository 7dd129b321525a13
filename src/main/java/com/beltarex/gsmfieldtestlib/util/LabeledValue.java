/*
 * A label and value string pair that can travel in a Parcel. writeToParcel writes label then
 * value, and the Parcel constructor reads them back in that same order, which must stay matched.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.os.Parcel;
import android.os.Parcelable;

public class LabeledValue implements Parcelable {

    public String label = "";
    public String value = "";

    LabeledValue(Parcel p) {
        label = p.readString();
        value = p.readString();
    }

    public LabeledValue(String label, String v) {
        this.label = label;
        value = v;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<LabeledValue> CREATOR
            = new Parcelable.Creator<LabeledValue>() {
        public LabeledValue createFromParcel(Parcel p) {
            return new LabeledValue(p);
        }

        @Override
        public LabeledValue[] newArray(int size) {
            return new LabeledValue[size];
        }
    };
}
