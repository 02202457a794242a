/*
 * Carries an asset id and a stolen flag, built either from a JSON object string or from a Parcel.
 * Parcel order is the long id followed by the flag as one byte.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Stolen implements Parcelable {
    public long assetId;
    public boolean isStolen;


    /* ********************************
                  INIT CLASS
    **********************************/
    public Stolen() {
        this.assetId = 0;
        this.isStolen = false;
    }

    /**
     * Throws JSONException if the text is not a JSON object, or if "asset_id" or "is_stolen" is
     * missing or of the wrong type.
     */
    public Stolen(String jsonResponse) throws JSONException {
        JSONObject stolenJsonObject = new JSONObject(jsonResponse);
        this.assetId = stolenJsonObject.getLong("asset_id");
        this.isStolen = stolenJsonObject.getBoolean("is_stolen");
    }

    /* ********************************
                PARCELABLE
    **********************************/
    public Stolen(Parcel in) {
        // Reads in exactly the order writeToParcel writes; any nonzero byte counts as stolen.
        this.assetId = in.readLong();
        this.isStolen = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.assetId);
        // The boolean is stored as byte 1 or 0, since Parcel is written here byte by byte.
        dest.writeByte((byte) (isStolen ? 1 : 0));
    }

    public static final Creator<Stolen> CREATOR = new Creator<Stolen>() {
        @Override
        public Stolen createFromParcel(Parcel in) {
            return new Stolen(in);
        }

        @Override
        public Stolen[] newArray(int size) {
            return new Stolen[size];
        }
    };


    /* ********************************
                    TOSTRING
    **********************************/
    @Override
    public String toString() {
        return "Id: " + assetId + " | IsEnabled: " + (isStolen ? "true" : "false");
    }
} // End of class Stolen
