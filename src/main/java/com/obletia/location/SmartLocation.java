/*
 * Holds a location fix that can cross process boundaries as a Parcelable. It is built from an
 * Android Location plus a provider, copied with set(), and checked with isValid() and isStale().
 * writeToParcel and CREATOR handle the seven fields in the same order, so a change to one must be
 * mirrored in the other.
 */
package com.obletia.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.obletia.util.Clock;

/**
 * A position fix: latitude, longitude, accuracy (m), speed (km/h), provider and fix time (wall
 * clock ms). It is invalid until a fix is set and after invalidate().
 */
public final class SmartLocation implements Parcelable {
    private double latitude;
    private double longitude;
    private float accuracy;
    private float speed;
    private LocationSource.Provider provider;
    /**
     * Comes from Location.getTime(); isStale compares it with Clock.wallTime().
     */
    private long time;
    private boolean valid;

    /**
     * Leaves valid false and provider null; CREATOR relies on this before it fills every field.
     */
    public SmartLocation() {
    }

    public SmartLocation(Location location, LocationSource.Provider provider) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
        // m/s to km/h
        this.speed = location.getSpeed() * 3.6f;
        this.provider = provider;
        this.time = location.getTime();
        this.valid = true;
    }

    public final boolean isValid() {
        return this.valid;
    }

    public final void invalidate() {
        this.valid = false;
    }

    /**
     * A fix older than 30 s is stale.
     */
    public final boolean isStale() {
        // For example, a fix taken at 1,000 ms is stale once the wall clock passes 31,000 ms; a
        // fix exactly 30 s old is not yet stale.
        return Clock.wallTime() - this.time > 30 * 1000;
    }

    /**
     * Copies every field of other.
     */
    public final void set(SmartLocation other) {
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.accuracy = other.accuracy;
        this.speed = other.speed;
        this.provider = other.provider;
        this.time = other.time;
        // valid is copied too, so copying from an invalid location makes this one invalid.
        this.valid = other.valid;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final float getAccuracy() {
        return this.accuracy;
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final LocationSource.Provider getProvider() {
        return this.provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        out.writeFloat(this.accuracy);
        out.writeFloat(this.speed);
        // A null provider is written as -1, because ordinals start at 0.
        out.writeInt(this.provider != null ? this.provider.ordinal() : -1);
        out.writeLong(this.time);
        out.writeInt(this.valid ? 1 : 0);
    }

    public static final Parcelable.Creator<SmartLocation> CREATOR = new Parcelable.Creator<SmartLocation>() {
        @Override
        public SmartLocation createFromParcel(Parcel in) {
            SmartLocation location = new SmartLocation();
            location.latitude = in.readDouble();
            location.longitude = in.readDouble();
            location.accuracy = in.readFloat();
            location.speed = in.readFloat();
            int provider = in.readInt();
            // Any non-negative value indexes Provider.values(), so the order of NETWORK and GPS
            // must match what the writer used.
            location.provider = provider >= 0 ? LocationSource.Provider.values()[provider] : null;
            location.time = in.readLong();
            // Any non-zero value reads as valid, matching the 1 or 0 that was written.
            location.valid = in.readInt() != 0;
            return location;
        }

        @Override
        public SmartLocation[] newArray(int size) {
            return new SmartLocation[size];
        }
    };
}
