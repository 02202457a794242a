/*
 * Holds one alert occurrence for an asset and turns it into UI output: when it was created, where
 * it happened, its speed, detail text, address and the linked alert definition. Instances move
 * between Android components as a Parcel, so the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them. The two static helpers match the alert type name without
 * regard to case, and read the detail text ("near" for landmarks, "in" for geofences), to pick an
 * icon or build a localized message. An unrecognized name gets a generic icon or an empty message.
 */
package com.quabevel.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.Date;

public class AlertEvent implements Parcelable {

    public long id;
    public Date dateCreated;
    public long alertDefinitionId;
    public long assetId;

    public double latitude;
    public double longitude;

    public int speedMph;

    public String details;
    public String address;

    public AlertDefinition alertDefinition;

    /**
     * Details and address start as empty strings rather than null, and alertDefinition starts as a
     * fresh instance, so code that dereferences them does not fail on a default-built event.
     */
    public AlertEvent() {
        this.id = 0;
        this.dateCreated = new Date();
        this.alertDefinitionId = 0;
        this.assetId = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.speedMph = 0;
        this.details = "";
        this.address = "";
        this.alertDefinition = new AlertDefinition();
    }

    /**
     * Field order mirrors writeToParcel exactly; any change on one side must be repeated on the
     * other or every later field is read from the wrong bytes. The date travels as epoch
     * milliseconds.
     */
    public AlertEvent(Parcel in) {
        this.id = in.readLong();
        this.dateCreated = new Date(in.readLong());
        this.alertDefinitionId = in.readLong();
        this.assetId = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.speedMph = in.readInt();
        this.details = in.readString();
        this.address = in.readString();
        this.alertDefinition = in.readParcelable(AlertActionType.class
                .getClassLoader());
    }

    public static final Creator<AlertEvent> CREATOR = new Creator<AlertEvent>() {
        @Override
        public AlertEvent createFromParcel(Parcel in) {
            return new AlertEvent(in);
        }

        @Override
        public AlertEvent[] newArray(int size) {
            return new AlertEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        // dateCreated must be non-null here, since its time is read without a guard.
        parcel.writeLong(dateCreated.getTime());
        parcel.writeLong(this.alertDefinitionId);
        parcel.writeLong(this.assetId);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeInt(this.speedMph);
        parcel.writeString(this.details);
        parcel.writeString(this.address);
        parcel.writeParcelable(this.alertDefinition, i);
    }

    /**
     * Guards a missing alertType so an event whose definition has no type can still be logged; the
     * name and description then print as "null".
     */
    public String toString() {
        return "Id: " + this.id + " | Name: " + (this.alertDefinition.alertType != null ? this.alertDefinition.alertType.name : "null") + " | Description: " + (this.alertDefinition.alertType != null ? this.alertDefinition.alertType.description : "null") + " | AlertActionTypeId: " + this.alertDefinitionId;
    }

    /**
     * Both strings must be non-null. Only the exact lowered detail decides the direction:
     * ("Geofence", "IN") gives geofence_in, while any other detail such as "out" or "" gives
     * geofence_out. Landmarks work the same way with "near".
     */
    public static Drawable getDrawableForAlert(Context context, String alertName, String alertDetails) {

        String details = alertDetails.toLowerCase();
        switch (alertName.toLowerCase()) {
            case "landmark":
                return details.equals("near") ? SMisc.getDrawable(context, R.drawable.landmark_in) : SMisc.getDrawable(context, R.drawable.landmark_out);
            case "geofence":
                return details.equals("in") ? SMisc.getDrawable(context, R.drawable.geofence_in) : SMisc.getDrawable(context, R.drawable.geofence_out);
            case "man-down":
                return SMisc.getDrawable(context, R.drawable.man_down);
            case "lone-worker":
                return SMisc.getDrawable(context, R.drawable.lone_worker);
            case "speeding":
                return SMisc.getDrawable(context, R.drawable.speed);
            case "emergency":
                return SMisc.getDrawable(context, R.drawable.emergency);
            default:
                return SMisc.getDrawable(context, R.drawable.i_unknown);
        }
    }

    /**
     * Unlike toString, this path requires alertDefinition.alertType and alertEvent.details to be
     * non-null, because both are lowered without a check.
     */
    public static String getDetailsForAlert(Context context, AlertEvent alertEvent, User user) {

        AlertDefinition alertDefinition = alertEvent.alertDefinition;

        String details = alertEvent.details.toLowerCase();
        String alertType = alertDefinition.alertType.name.toLowerCase();
        // A missing address may arrive either as Java null or as the literal text "null" in any
        // case; both show the localized unknown-address string instead.
        String address = alertEvent.address != null && !alertEvent.address.toLowerCase().equals("null") ? alertEvent.address : SMisc.getString(R.string.unknown_address);


        switch (alertType.toLowerCase()) {
            case "landmark":
                // The format receives the landmark name (or an unknown-landmark fallback when no
                // landmark is attached) followed by the address, so the chosen string must take
                // two arguments in that order.
                return String.format(details.equals("near") ? SMisc.getString(R.string.alert_landmark_near_address) : SMisc.getString(R.string.alert_landmark_away_address),
                        alertDefinition.landmark != null ? alertDefinition.landmark.name : SMisc.getString(R.string.unknown_landmark), address);
            case "geofence":
                return String.format(details.equals("in") ? SMisc.getString(R.string.alert_geofence_entered_address) : SMisc.getString(R.string.alert_geofence_exited_address),
                        alertDefinition.geofence != null ? alertDefinition.geofence.name : SMisc.getString(R.string.unknown_geofence), address);
            case "man-down":
                // Passes the detection time in seconds and the tilt angle from the definition as
                // format arguments.
                return SMisc.getString(R.string.alert_man_down, alertDefinition.manDownDetectionSec, alertDefinition.manDownAngle);
            case "lone-worker":
                return SMisc.getString(R.string.alert_lone_worker);
            case "speeding":
                // Speeds are stored in mph. A null user shows kph, where values are multiplied by
                // 1.60934 and truncated: a 50 mph reading shows as 80 kph, and a 70 mph limit
                // shows as 112.
                boolean isMph = user != null ? user.settings.isMph : false;
                return SMisc.getString(R.string.alert_speeding,
                        String.format(isMph ? SMisc.getString(R.string.speedMph) : SMisc.getString(R.string.speedKph), isMph ? alertEvent.speedMph : (int) (alertEvent.speedMph * 1.60934)),
                        String.format(isMph ? SMisc.getString(R.string.speedMph) : SMisc.getString(R.string.speedKph), isMph ? alertDefinition.maxSpeedInMiles : (int) (alertDefinition.maxSpeedInMiles * 1.60934)));
            case "emergency":
                return SMisc.getString(R.string.alert_regular);
            default:
                // Emergency and lone-worker messages take no arguments; an unknown type yields an
                // empty string rather than null.
                return "";
        }
    }
}
