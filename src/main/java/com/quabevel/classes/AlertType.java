package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type of an alert definition, as read from its "alert_type" object. The name is what the
 * alert code switches on, e.g. "GEOFENCE", "LANDMARK", "SPEEDING", "EMERGENCY" or the local
 * "dynamic_landmark".
 */
public class AlertType implements Parcelable {

    public long id;
    public String name;
    public String description;

    /**
     * A new type has an empty name, so it matches none of the names the alert code switches on.
     */
    public AlertType() {
        this.id = 0;
        this.name = "";
        this.description = "";
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    public AlertType(Parcel in) {
        // The id is a long here, unlike Account's int. readLong must pair with writeLong, or every
        // later field is read from the wrong place.
        this.id = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    public static final Creator<AlertType> CREATOR = new Creator<AlertType>() {
        @Override
        public AlertType createFromParcel(Parcel in) {
            return new AlertType(in);
        }

        @Override
        public AlertType[] newArray(int size) {
            return new AlertType[size];
        }
    };
}
