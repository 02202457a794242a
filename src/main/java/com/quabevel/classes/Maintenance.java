/*
 * Carries a maintenance window (start and stop times plus a message) and moves it between Android
 * components as a Parcel. Dates travel as millisecond longs and are rebuilt with new Date, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Maintenance class, Parcelable
 */
public class Maintenance implements Parcelable {
    public boolean isMaintenance;
    public Date startGmt;
    public Date stopGmt;
    public String message;

    public Maintenance() {
        this.isMaintenance = false;
        // By default the window both starts and stops at construction time.
        this.startGmt = new Date();
        this.stopGmt = new Date();
        this.message = "";

    }

    public Maintenance(Parcel in) {
        this.isMaintenance = in.readByte() != 0;
        this.startGmt = new Date(in.readLong());
        this.stopGmt = new Date(in.readLong());
        this.message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (this.isMaintenance ? 1 : 0));
        // getTime throws if either date is null, so both dates must be set before parceling.
        out.writeLong(this.startGmt.getTime());
        out.writeLong(this.stopGmt.getTime());
        out.writeString(this.message);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Maintenance createFromParcel(Parcel in) {
            return new Maintenance(in);
        }

        public Maintenance[] newArray(int size) {
            return new Maintenance[size];
        }
    };

    @Override
    public String toString() {
        // Begins with Object's default class-name-and-hash text.
        return super.toString() + " | startGmt: " + this.startGmt.toString() + " | stopGmt: " + this.stopGmt.toString() + " | message: " + this.message + " | isMaintenance: " + (this.isMaintenance ? "true" : "false");
    }
}
