/*
 * Holds a flat record of two ids and two flags and moves it across Android Parcels; the Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class ARS implements Parcelable
{
    private long userId;
    private long sipId;
    private Boolean isOn;
    private Boolean isGeneratedBy3rd;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSipId() {
        return sipId;
    }

    public void setSipId(long sipId) {
        this.sipId = sipId;
    }

    public Boolean getOn() {
        return isOn;
    }

    public void setOn(Boolean on) {
        isOn = on;
    }

    public Boolean getIsGeneratedBy3rd() {
        return isGeneratedBy3rd;
    }

    public void setIsGeneratedBy3rd(Boolean isGeneratedBy3rd) {
        this.isGeneratedBy3rd = isGeneratedBy3rd;
    }

    /**
     * Starts with both ids at 0 and both flags false, so writeToParcel and toString can unbox the
     * flags without meeting null.
     */
    public ARS()    {        setUserId(0);        setSipId(0);
                            setOn(false);        setIsGeneratedBy3rd(false);}
    public ARS(Parcel in){  setUserId(in.readLong());
                            setSipId(in.readLong());
                            // Each flag travels as one byte, 1 for true and 0 for false; any
                            // nonzero byte reads back as true.
                            setOn(in.readByte() != 0);
                            setIsGeneratedBy3rd(in.readByte() != 0);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flag)    {
        parcel.writeLong(getUserId());
        parcel.writeLong(getSipId());
        // The Boolean fields are unboxed here, so they must be non-null when writing.
        parcel.writeByte((byte) (isOn ? 1 : 0));
        parcel.writeByte((byte) (isGeneratedBy3rd ? 1 : 0));
    }

    public static final Creator CREATOR = new Creator<ARS>() {
        @Override public ARS createFromParcel(Parcel in) {            return new ARS(in);        }
        @Override public ARS[] newArray(int size) {            return new ARS[size];        }
    };

    @Override
    public String toString() {
        return ("Id: " + userId + " | SipId: " + sipId + " | IsOn: " + (isOn ? "true" : "false") +
                " | isGeneratedBy3rd: " + (isGeneratedBy3rd ? "true" : "false"));
    }
}
