package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account (company) the logged user belongs to, as read from the "account" object of the
 * login reply.
 */
public class Account implements Parcelable {

    public int id;
    public boolean isDeactivated;
    public String name;
    /**
     * Address of the video call server. It is "" when the login reply carried no usable video
     * configuration.
     */
    public String video_server;

    /**
     * A new account has empty strings, not nulls. An account read from a Parcel can still hold
     * null strings, which toString allows for.
     */
    public Account() {
        this.id = 0;
        this.isDeactivated = false;
        this.name = "";
        this.video_server = "";
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    public Account(Parcel in) {
        this.id = in.readInt();
        this.isDeactivated = in.readByte() != 0;
        this.name = in.readString();
        this.video_server = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the Parcel layout that Account(Parcel) reads back. A new field must
        // go at the same position in both methods.
        dest.writeInt(this.id);
        // The flag travels as one byte, 1 or 0, and is read back as "not 0".
        dest.writeByte((byte) (this.isDeactivated ? 1 : 0));
        dest.writeString(this.name);
        dest.writeString(this.video_server);
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public String toString() {
        return "Id: " + id + " | Name: " + (name == null ? "null" : name)
                + " | isDeactivated: " + (isDeactivated ? "true" : "false")
                + " | VideoServer: " + (video_server == null ? "null" : video_server);
    }
}
