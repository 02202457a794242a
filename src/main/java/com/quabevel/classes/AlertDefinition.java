/*
 * Models an alert rule, with its type, owner, thresholds and optional landmark and geofence. The
 * rule is carried across Parcels, compared for equality and turned into an icon and a description
 * for display. Four static comparators sort lists by type, name, owner or creation date, and the
 * shared isAsc flag reverses all of them. compareTo only tells equal from unequal, and equals
 * builds on it. The display helpers switch on the lowercase name of alertType, so alertType must
 * be set before they, hashCode or the type comparator run.
 */
package com.quabevel.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class AlertDefinition implements Parcelable, Comparable<AlertDefinition> {
    public long id;
    public long version;
    public long accountId;
    public String name;
    /**
     * Defaults to the moment of construction; a Parcel read replaces it with the sent time.
     */
    public Date dateCreated = new Date();
    public long alertTypeId;
    public boolean isRunningOnDevice;
    public boolean isDeactivated;
    public boolean isEmergency;
    public boolean hasAlertAction;
    public boolean isMovingIn; // if the alert def is geofence/ landmark - when event occurs will be moving in event
    public boolean isMovingOut;  // if the alert def is geofence/ landmark - when event occurs will be moving out event
    public long landmarkId;
    public long geofenceId;
    public double landmarkRangeInMiles;
    public long maxSpeedInMiles;
    public int loneWorkerIntervalSec;
    public int loneWorkerAlertIntervalSec;
    public int manDownAngle;
    /**
     * Both man-down timings default to 7 seconds when built with the empty constructor.
     */
    public int manDownDetectionSec = 7;
    public int manDownRaiseAlarmAfterSec = 7;

    public long ownerId;
    public String ownerName = "";
    public Landmark landmark;
    public Geofence geofence;

    public AlertType alertType;
    public ArrayList<Long> assetIds;


    /**
     * Defaults to -1 and takes part in compareTo, so two definitions that differ only in zone are
     * unequal.
     */
    public long zoneId = -1;

    /************** SORT STUFF ********************/
    public static boolean isAsc = true;

    /**
     * Every comparator multiplies its result by -1 when the static isAsc is false, so changing
     * that flag reverses all four orders at once for every caller. This one orders by alert type
     * name ignoring case, then by alert name; both alertType and name must be non-null.
     */
    public static Comparator<AlertDefinition> alertTypeComparator = new Comparator<AlertDefinition>() {
        @Override
        public int compare(AlertDefinition o1, AlertDefinition o2) {
            int compare = o1.alertType.name.toLowerCase().compareTo(o2.alertType.name.toLowerCase());
            return (compare == 0 ? o1.name.toLowerCase().compareTo(o2.name.toLowerCase()) : compare) * (isAsc ? 1 : -1);
        }
    };

    /**
     * Orders by name alone, ignoring case; names that differ only in case compare as 0.
     */
    public static Comparator<AlertDefinition> alertNameComparator = new Comparator<AlertDefinition>() {
        @Override
        public int compare(AlertDefinition o1, AlertDefinition o2) {
            int compare = o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
            return compare * (isAsc ? 1 : -1);
        }
    };

    public static Comparator<AlertDefinition> alertOwnerComparator = new Comparator<AlertDefinition>() {
        @Override
        public int compare(AlertDefinition o1, AlertDefinition o2) {
            // Sorts by owner name without case, then by ownerId, then by alert name without case.
            int compare = o1.ownerName.toLowerCase().compareTo(o2.ownerName.toLowerCase());
            // With equal owner names, ids 5 and 9 give Long.compare = -1 before any alert name is
            // looked at; only equal ids fall through to the name.
            if (compare == 0) compare = o1.ownerId == o2.ownerId ? o1.name.toLowerCase().compareTo(o2.name.toLowerCase()) : Long.compare(o1.ownerId, o2.ownerId);
            return compare * (isAsc ? 1 : -1);
        }
    };

    public static Comparator<AlertDefinition> alertDateComparator = new Comparator<AlertDefinition>() {
        @Override
        public int compare(AlertDefinition o1, AlertDefinition o2) {
            // Ties on the exact millisecond fall back to alert name.
            int compare = o1.dateCreated.compareTo(o2.dateCreated);
            return (compare == 0 ? o1.name.toLowerCase().compareTo(o2.name.toLowerCase()) : compare) * (isAsc ? 1 : -1);
        }
    };


    /**
     * Reads fields in the exact order writeToParcel writes them; adding or moving a field means
     * changing both methods the same way.
     */
    public AlertDefinition(Parcel in) {
        id = in.readLong();
        version = in.readLong();
        accountId = in.readLong();
        name = in.readString();
        // The creation date travels as epoch milliseconds.
        dateCreated = new Date(in.readLong());
        alertTypeId = in.readLong();
        isRunningOnDevice = in.readByte() != 0;
        isDeactivated = in.readByte() != 0;
        isEmergency = in.readByte() != 0;
        hasAlertAction = in.readByte() != 0;
        isMovingIn = in.readByte() != 0;
        isMovingOut = in.readByte() != 0;
        landmarkId = in.readLong();
        geofenceId = in.readLong();
        landmarkRangeInMiles = in.readDouble();
        maxSpeedInMiles = in.readLong();
        loneWorkerIntervalSec = in.readInt();
        loneWorkerAlertIntervalSec = in.readInt();
        manDownAngle =in.readInt();
        manDownDetectionSec = in.readInt();
        manDownRaiseAlarmAfterSec = in.readInt();
        ownerId = in.readLong();
        ownerName = in.readString();
        // Nested objects are read with their own class loaders so Parcel can rebuild them; each
        // comes back null if null was written.
        landmark = in.readParcelable(Landmark.class.getClassLoader());
        geofence = in.readParcelable(Geofence.class.getClassLoader());
        alertType = in.readParcelable(AlertType.class.getClassLoader());
        //noinspection unchecked
        assetIds = (ArrayList<Long>)in.readSerializable();
        zoneId = in.readLong();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the Parcel constructor.
     */
    public static final Creator<AlertDefinition> CREATOR = new Creator<AlertDefinition>() {
        @Override
        public AlertDefinition createFromParcel(Parcel in) {
            return new AlertDefinition(in);
        }

        @Override
        public AlertDefinition[] newArray(int size) {
            return new AlertDefinition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(version);
        dest.writeLong(accountId);
        dest.writeString(name);
        dest.writeLong(dateCreated.getTime());
        dest.writeLong(alertTypeId);
        dest.writeByte((byte) (isRunningOnDevice ? 1 : 0));
        dest.writeByte((byte) (isDeactivated ? 1 : 0));
        dest.writeByte((byte) (isEmergency ? 1 : 0));
        dest.writeByte((byte) (hasAlertAction ? 1 : 0));
        dest.writeByte((byte) (isMovingIn ? 1 : 0));
        dest.writeByte((byte) (isMovingOut ? 1 : 0));
        dest.writeLong(landmarkId);
        dest.writeLong(geofenceId);
        dest.writeDouble(landmarkRangeInMiles);
        dest.writeLong(maxSpeedInMiles);
        dest.writeInt(loneWorkerIntervalSec);
        dest.writeInt(loneWorkerAlertIntervalSec);
        dest.writeInt(manDownAngle);
        dest.writeInt(manDownDetectionSec);
        dest.writeInt(manDownRaiseAlarmAfterSec);
        dest.writeLong(ownerId);
        dest.writeString(ownerName);
        dest.writeParcelable(landmark, flags);
        dest.writeParcelable(geofence, flags);
        dest.writeParcelable(alertType, flags);
        dest.writeSerializable(assetIds);
        dest.writeLong(zoneId);
    }

    /**
     * Leaves name, alertType, landmark, geofence and assetIds null; name and alertType must be set
     * before compareTo, hashCode, the comparators or the display helpers run.
     */
    public AlertDefinition() {   /*do nothing*/ }

    /**
     * Returns 0 when every listed field matches and the geofences and landmarks are both absent or
     * equal, and 1 otherwise. It never returns a negative value, so it answers equality only, and
     * ordering comes from the static comparators. id, version, accountId, dateCreated,
     * isRunningOnDevice, alertType and assetIds are not compared, so two definitions with
     * different ids can still be equal.
     */
    @Override
    public int compareTo(AlertDefinition anotherAlert) {
        boolean same;

        same =
            name.equals(anotherAlert.name) &&
            alertTypeId == anotherAlert.alertTypeId &&
            isDeactivated == anotherAlert.isDeactivated &&
            isEmergency == anotherAlert.isEmergency &&
            hasAlertAction == anotherAlert.hasAlertAction &&
            isMovingIn == anotherAlert.isMovingIn &&
            isMovingOut == anotherAlert.isMovingOut &&
            landmarkId == anotherAlert.landmarkId &&
            geofenceId == anotherAlert.geofenceId &&
            landmarkRangeInMiles == anotherAlert.landmarkRangeInMiles &&
            maxSpeedInMiles == anotherAlert.maxSpeedInMiles &&
            loneWorkerIntervalSec == anotherAlert.loneWorkerIntervalSec &&
            loneWorkerAlertIntervalSec == anotherAlert.loneWorkerAlertIntervalSec &&
            manDownAngle == anotherAlert.manDownAngle &&
            manDownDetectionSec == anotherAlert.manDownDetectionSec &&
            manDownRaiseAlarmAfterSec == anotherAlert.manDownRaiseAlarmAfterSec &&
            zoneId == anotherAlert.zoneId &&
            ownerId == anotherAlert.ownerId &&
            ownerName.equals(anotherAlert.ownerName);

        if(!same) return 1;
        
        // Skipped when both geofences are null; a null on only one side, or unequal objects, makes
        // the definitions differ.
        if(geofence != null || anotherAlert.geofence != null)
        {
            if (geofence == null) return 1;
            else if (anotherAlert.geofence == null || !geofence.equals(anotherAlert.geofence)) return 1;
        }

        // Same rule as for the geofence, applied to the landmark.
        if(landmark != null || anotherAlert.landmark != null)
        {
            if (landmark == null) return 1;
            else if (anotherAlert.landmark == null ||
                    !landmark.equals(anotherAlert.landmark)) return 1;
        }

        return 0;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance is never equal to a plain
     * AlertDefinition.
     */
    @Override
    public boolean equals(Object another) {
        return another != null && another.getClass() == getClass() && compareTo((AlertDefinition) another) == 0;
    }

    @Override
    public int hashCode() {
        // Combines name and type name as (21 + name.hashCode()) * 7 + alertType.name.hashCode();
        // for name "a" and type name "b" that is (21 + 97) * 7 + 98 = 924.
        int hash = 21;
        hash = (hash + name.hashCode()) * 7 + alertType.name.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return ("Id: " + id + " | AccountId: " + accountId + " | name: " + (name != null ? name : "null") +
                " | AlertTypeId: " + alertTypeId + " | isRunningOnDevice: " + (isRunningOnDevice ? "true" : "false") +
                " | isDeactivated: " + (isDeactivated ? "true" : "false") + " | MovesIn: " +
                (isMovingIn ? "true" : "false") + " | MovesOut: " + (isMovingOut ? "true" : "false"));
    }

    public Drawable getDrawableForAlert(Context context)
    {
        Drawable drawable;
        // Unknown type names fall to a generic icon.
        switch(alertType.name.toLowerCase())
        {
            case "speeding":    drawable = SMisc.getDrawable(context,R.drawable.speed); break;
            case "emergency":   drawable = SMisc.getDrawable(context,R.drawable.emergency); break;
            // Both directions pick the in-out icon, only isMovingIn picks the in icon, and every
            // other case, including neither flag, picks the out icon; the landmark case follows
            // the same rule.
            case "geofence":    drawable = (isMovingIn && isMovingOut) ? SMisc.getDrawable(context,R.drawable.geofence_in_out) : isMovingIn ? SMisc.getDrawable(context,R.drawable.geofence_in) : SMisc.getDrawable(context,R.drawable.geofence_out); break;
            case "landmark":    drawable = (isMovingIn && isMovingOut) ? SMisc.getDrawable(context,R.drawable.landmark_in_out) : isMovingIn ? SMisc.getDrawable(context,R.drawable.landmark_in) : SMisc.getDrawable(context,R.drawable.landmark_out); break;
            case "lone-worker": drawable = SMisc.getDrawable(context,R.drawable.lone_worker); break;
            case "man-down":    drawable = SMisc.getDrawable(context,R.drawable.man_down); break;
            default:            drawable = SMisc.getDrawable(context,R.drawable.i_unknown); break;
        }
        return drawable;
    }

    /**
     * Builds a localized one-line summary from string resources; types not listed in the switch
     * return an empty string.
     */
    public String getDetailsForAlert(Context context, User currentUser)
    {
        String msg = "";
        switch(alertType.name.toLowerCase().toLowerCase())
        {
            case "emergency":
                msg = SMisc.getString(R.string.alert_regular);
                break;
            case "speeding":
                // Miles per hour are used only when a user is given and their settings ask for it;
                // otherwise the limit is converted to kilometres per hour and truncated, so 50
                // becomes (int)(50 * 1.60934) = (int)80.467 = 80.
                boolean isMph = currentUser != null && currentUser.settings.isMph;
                long speed = isMph ? maxSpeedInMiles : (int)(maxSpeedInMiles*1.60934);
                msg = SMisc.getString(R.string.alert_definition_speeding, String.format(isMph ? SMisc.getString(R.string.speedMph) : SMisc.getString(R.string.speedKph),speed));
                break;
            case "man-down":
                // The template gets the detection time in seconds first, then the angle.
                msg = SMisc.getString(R.string.alert_man_down, manDownDetectionSec, manDownAngle);
                break;
            case "lone-worker":
                // The interval is passed as a string, not a number.
                msg = SMisc.getString(R.string.alert_definition_lone_worker, loneWorkerIntervalSec +"");
                break;
            case "geofence":
                // Direction text follows the same in, out or in-out choice as the icons.
                msg = SMisc.getString(R.string.alert_definition_zone_details, isMovingIn && isMovingOut ? SMisc.getString(R.string.geo_in_out) : isMovingIn ? SMisc.getString(R.string.geo_in) : SMisc.getString(R.string.geo_out));
                break;
            case "landmark":
                msg = SMisc.getString(R.string.alert_definition_zone_details, isMovingIn && isMovingOut ? SMisc.getString(R.string.land_in_out) : isMovingIn ? SMisc.getString(R.string.land_in) : SMisc.getString(R.string.land_out));
                break;
        }
        return msg;
    }
}
