/*
 * Holds timing and threshold settings for reporting, lone-worker checks, man-down detection and
 * dropped-phone pre-alarms. It moves between Android components through Parcel, and equality
 * through compareTo requires all eight fields to match.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AssetProfile implements Parcelable, Comparable<AssetProfile> {

    /**
     * These defaults apply only to the no-argument constructor; the Parcel constructor overwrites
     * every field.
     */
    public int reportingSec = 60;
    public boolean hasEmergency = false;
    public int loneWorkerIntervalSec = 5;
    public int loneWorkerAlertAfterSec = 5;
    public int manDownAngle = 45;
    public int manDownDetectionSec = 7;
    public int manDownRaiseAlarmAfterSec = 7;
    public int phoneDroppedPreAlarmSec = 7;

    public AssetProfile() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so both methods must change
     * together.
     */
    public AssetProfile(Parcel in) {
        reportingSec = in.readInt();
        // hasEmergency travels as a single byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        hasEmergency = in.readByte() != 0;
        loneWorkerIntervalSec = in.readInt();
        loneWorkerAlertAfterSec = in.readInt();
        manDownAngle = in.readInt();
        manDownDetectionSec = in.readInt();
        manDownRaiseAlarmAfterSec = in.readInt();
        phoneDroppedPreAlarmSec = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reportingSec);
        dest.writeByte((byte) (hasEmergency ? 1 : 0));
        dest.writeInt(loneWorkerIntervalSec);
        dest.writeInt(loneWorkerAlertAfterSec);
        dest.writeInt(manDownAngle);
        dest.writeInt(manDownDetectionSec);
        dest.writeInt(manDownRaiseAlarmAfterSec);
        dest.writeInt(phoneDroppedPreAlarmSec);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AssetProfile> CREATOR = new Creator<AssetProfile>() {
        @Override
        public AssetProfile createFromParcel(Parcel in) {
            return new AssetProfile(in);
        }

        @Override
        public AssetProfile[] newArray(int size) {
            return new AssetProfile[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "ReportingSec: " + reportingSec + " | " +
                "LoneWorkerIntervalSec: " + loneWorkerIntervalSec + " | " +
                "LoneWorkerAlertIntervalSec: " + loneWorkerAlertAfterSec + " | " +
                "ManDownAngle: " + manDownAngle + " | " +
                "manDownDetectionSec: " + manDownDetectionSec + " | " +
                "manDownRaiseAlarmAfterSec: " + manDownRaiseAlarmAfterSec + " | " +
                "PhoneDroppedPreAlarmSec: " + phoneDroppedPreAlarmSec + " | " +
                "hasEmergency: " + ((hasEmergency) ? "true" : "false");
    }

    @Override
    public int compareTo(@NonNull AssetProfile assetProfile) {
        // Returns 0 when every setting matches and 1 otherwise, never a negative value. It tells
        // equal from unequal but gives no ordering.
        return (reportingSec == assetProfile.reportingSec &&
                loneWorkerIntervalSec == assetProfile.loneWorkerIntervalSec &&
                loneWorkerAlertAfterSec == assetProfile.loneWorkerAlertAfterSec &&
                manDownDetectionSec == assetProfile.manDownDetectionSec &&
                manDownAngle == assetProfile.manDownAngle &&
                manDownRaiseAlarmAfterSec == assetProfile.manDownRaiseAlarmAfterSec &&
                phoneDroppedPreAlarmSec == assetProfile.phoneDroppedPreAlarmSec &&
                (hasEmergency == assetProfile.hasEmergency)) ? 0 : 1;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Relies on compareTo, so two profiles are equal exactly when all eight settings match.
        return compareTo((AssetProfile) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Combines three fields that compareTo also checks, so equal profiles always hash alike.
        // With the defaults, 45 * 60 + 7 gives 2707.
        return (manDownAngle * reportingSec + manDownDetectionSec);
    }

}
