/*
 * Holds a geographic fix: coordinates, time, speed, address and accuracy. Instances come from
 * defaults, from a latitude and longitude pair, from a Parcel, or from a JSON string, and toJson
 * writes them back through Gson. Equality and hashing use only latitude and longitude, so two
 * fixes at the same point match whatever their time or speed.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Position class that is a Parcelable and implements comparable to compare 2 Position objects
 */
public class Position implements Parcelable, Comparable<Position> {
    public double latitude;
    public double longitude;
    public Date positionTime;
    public double speed;
    public String address;
    public float accuracy;

    public Position() {
        this.latitude = 0.0;
        this.longitude = 0.0;
        // Date(0), the epoch, is also what the JSON constructor falls back to when no time can be
        // read.
        this.positionTime = new Date(0);
        this.speed = 0.0;
        this.address = "";
        this.accuracy = 0.0f;
    }

    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.positionTime = new Date(0);
        this.speed = 0.0;
        this.address = "";
        this.accuracy = 0.0f;
    }

    public Position(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.positionTime = new Date(in.readLong());
        this.speed = in.readDouble();
        this.address = in.readString();
        this.accuracy = in.readFloat();
    }

    // load position object from json string
    public Position(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.speed = jo.isNull("speed") ? 0 : jo.getDouble("speed");
            this.latitude = jo.isNull("latitude") ? 0 : jo.getDouble("latitude");
            this.longitude = jo.isNull("longitude") ? 0 : jo.getDouble("longitude");
            this.address = jo.isNull("address") ? "" : jo.getString("address");
            this.accuracy = jo.isNull("accuracy") ? 0 : (float) jo.getDouble("accuracy");
            this.positionTime = new Date(0);
            String jDate = jo.isNull("positionTime") ? "" : jo.getString("positionTime");
            if (jDate.length() > 0) {
                try {
                    // Month names are parsed in English regardless of device locale, with a
                    // 24-hour clock.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMMM d, yyyy HH:mm:ss", Locale.ENGLISH);
                    this.positionTime = sdf.parse(jDate);
                } catch (ParseException e) {
                    // Second attempt with the short month pattern; if it also fails, the
                    // ParseException reaches the outer catch, which resets positionTime to the
                    // epoch.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH);
                    this.positionTime = sdf.parse(jDate);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.positionTime = new Date(0);
        } catch (ParseException e) {
            e.printStackTrace();
            this.positionTime = new Date(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(this.latitude);
        out.writeDouble(this.longitude);
        // getTime needs a non-null positionTime. Every constructor sets one, but the public field
        // can be changed afterwards.
        out.writeLong(this.positionTime.getTime());
        out.writeDouble(this.speed);
        out.writeString(this.address);
        out.writeFloat(this.accuracy);
    }

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    @Override
    public String toString() {
        return "Latitude: " + this.latitude
                + " | Longitude: " + this.longitude
                + " | Speed: " + this.speed
                + " | PositionTime: " + (this.positionTime == null ? "null" : this.positionTime.toString())
                + " | Address " + (this.address == null ? "null" : this.address.toString())
                + "Accuracy " + this.accuracy;
    }

    @Override
    public int compareTo(Position position) {
        // Only exact double equality of both coordinates counts as a match, and every other case
        // returns 1, so the result tells equal from unequal but gives no ordering.
        if (this.latitude == position.latitude && this.longitude == position.longitude) {
            return 0;
        }

        return 1;
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to compareTo, so equality means identical latitude and longitude.
        if (this.compareTo((Position) o) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Worked case: latitude 2.0 and longitude 3.0 give (int)(6.0 * 100000) = 600000. Equal
        // coordinates always give equal hashes, as equals requires.
        hash = (int)(this.latitude * this.longitude * 100000);
        return hash;
    }

    public String toJson() {
        // Gson serializes the fields by reflection, and each call builds a new Gson instance.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
