/*
 * Holds one user's preferences under an id: a language number, the last opened tab, a speed-unit
 * flag and a clock-format flag. Android can pass these preferences between components as a Parcel.
 * writeToParcel writes the five fields in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so adding or moving a field means changing both
 * methods together.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The list of information regarding a User setting
 */
public class UserSetting implements Parcelable
{
    public long id;
    public int language;
    public String lastTab;
    public boolean isMph;
    /**
     * Both flags travel through a Parcel as a single byte each, 1 for true and 0 for false.
     */
    public boolean isMilitaryTime;

    /****************************************************************************************
     ************************************* Constructor's ************************************
     ****************************************************************************************/

    public UserSetting()
    {
        this.id = 0L;
        this.language = 0;
        // A fresh setting starts on the "live" tab with id 0, language 0 and both flags off.
        this.lastTab = "live";
        this.isMph = false;
        this.isMilitaryTime = false;
    }

    // Restores the values in the order written by writeToParcel.
    public UserSetting(Parcel in)
    {
        this.id = in.readLong();
        this.language = in.readInt();
        this.lastTab = in.readString();
        // Any nonzero byte reads back as true, so the 1 written for a set flag restores it and 0
        // clears it.
        this.isMph = in.readByte() != 0;
        this.isMilitaryTime = in.readByte() != 0;
    }

    /****************************************************************************************
     ************************************* Overide methods **********************************
     ****************************************************************************************/

    @Override
    public int describeContents()
    {
        // Returns 0 because no field is a file descriptor or other special object that Android
        // must treat separately.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.id);
        dest.writeInt(this.language);
        dest.writeString(this.lastTab);
        dest.writeByte((byte) (this.isMph ? 1 : 0));
        dest.writeByte((byte) (this.isMilitaryTime ? 1 : 0));
    }

    /**
     * Android looks this field up by name to rebuild instances from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<UserSetting> CREATOR = new Parcelable.Creator<UserSetting>()
    {
        public UserSetting createFromParcel(Parcel in)
        {
            return new UserSetting(in);
        }

        public UserSetting[] newArray(int size)
        {
            return new UserSetting[size];
        }
    };

    @Override
    public String toString()
    {
        // Builds one pipe-separated line, for a default instance "Id: 0 | Language: 0 | IsMph:
        // false | IsMilitaryTime: false | LastTab: live".
        return "Id: " + this.id +
               " | Language: " + this.language +
               " | IsMph: " + (this.isMph ? "true" : "false") +
               " | IsMilitaryTime: " + (this.isMilitaryTime ? "true" : "false") +
               " | LastTab: " + (this.lastTab != null ? this.lastTab : "null");
    }
}
