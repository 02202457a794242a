/*
 * Holds a set of on/off feature flags, two display settings (speed unit and clock format), the
 * last tab and a LinxConfiguration, and carries them between Android components as a Parcelable.
 * Instances come from the no-argument constructor, from a parcel, or from one of two parsers: one
 * reads a JSON object of named booleans and the other a JSON array of feature tokens. Both parsers
 * return null on any exception. equals, hashCode and compareTo look only at the boolean flags, so
 * id, lastTab and configuration never affect equality.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Features implements Parcelable, Comparable<Features> {

    /**
     * Set to -1 by the no-argument constructor and to 1 by the array parser; the object parser
     * leaves it at -1.
     */
    public long id;
    public String lastTab;
    public boolean isMph;
    public boolean isMilitaryTime;
    public boolean hasEmergency;
    public boolean hasAlerts;
    public boolean hasZones;
    public boolean hasCallHistory;
    public boolean hasLive;
    public boolean hasGPS;
    public boolean hasReports;
    public boolean hasTextMessaging;
    public boolean hasFileTransfer;
    public boolean hasVoice;
    public boolean hasRecordings;
    public boolean hasTicketing;
    public boolean hasLoneWorker;
    public boolean hasManDown;
    public boolean hasPhoneDropped;
    /**
     * The initializers on this and the following fields are the defaults for a new Features(); the
     * parcel constructor and both parsers overwrite each of them.
     */
    public boolean hasCYRN = true;
    public boolean hasOSM = false;
    public boolean hasIndoorPositioning = false;
    public boolean hasContinuousIndoorReporting = false;
    public boolean hasNoLogoutFeature = false;
    public boolean hasBatteryMonitoring = false;
    public boolean hasDynamicLandmark = false;
    public boolean hasMoveToPrivate = false;
    public boolean hasTaskList = true;
    public boolean hasNotifyReceivedEmergency = true;
    public boolean hasConfigurableGps = false;
    public boolean hasVideo = false;
    public LinxConfiguration configuration;

    /**
     * All other fields keep their declared defaults, so hasCYRN, hasTaskList and
     * hasNotifyReceivedEmergency start true and the rest start false.
     */
    public Features() {
        this.id = -1l;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data has no field names,
     * so adding, removing or moving a field on one side only shifts every later read and corrupts
     * the result.
     */
    protected Features(Parcel in) {
        this.id = in.readLong();
        this.lastTab = in.readString();
        this.isMph = in.readByte() != 0;
        this.isMilitaryTime = in.readByte() != 0;
        this.hasEmergency = in.readByte() != 0;
        this.hasAlerts = in.readByte() != 0;
        this.hasZones = in.readByte() != 0;
        this.hasCallHistory = in.readByte() != 0;
        this.hasLive = in.readByte() != 0;
        this.hasGPS = in.readByte() != 0;
        this.hasReports = in.readByte() != 0;
        this.hasTextMessaging = in.readByte() != 0;
        this.hasFileTransfer = in.readByte() != 0;
        this.hasVoice = in.readByte() != 0;
        this.hasRecordings = in.readByte() != 0;
        this.hasTicketing = in.readByte() != 0;
        this.hasCYRN = in.readByte() != 0;
        this.hasOSM = in.readByte() != 0;
        this.hasIndoorPositioning = in.readByte() != 0;
        this.hasContinuousIndoorReporting = in.readByte() != 0;
        this.hasNoLogoutFeature = in.readByte() != 0;
        this.hasBatteryMonitoring = in.readByte() != 0;
        this.hasDynamicLandmark = in.readByte() != 0;
        this.hasManDown = in.readByte() != 0;
        this.hasPhoneDropped = in.readByte() != 0;
        this.hasLoneWorker = in.readByte() != 0;
        this.hasMoveToPrivate = in.readByte() != 0;
        // configuration sits between hasMoveToPrivate and hasTaskList in the stream, and
        // writeToParcel uses the same position. Its class loader is passed so the nested
        // Parcelable can be recreated.
        this.configuration = in.readParcelable(LinxConfiguration.class.getClassLoader());
        this.hasTaskList = in.readByte() != 0;
        this.hasNotifyReceivedEmergency = in.readByte() != 0;
        this.hasConfigurableGps = in.readByte() != 0;
        this.hasVideo = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 for true and 0 for false; the constructor turns
        // any nonzero byte back into true.
        dest.writeLong(this.id);
        dest.writeString(this.lastTab);
        dest.writeByte((byte) (this.isMph ? 1 : 0));
        dest.writeByte((byte) (this.isMilitaryTime ? 1 : 0));
        dest.writeByte((byte) (this.hasEmergency ? 1 : 0));
        dest.writeByte((byte) (this.hasAlerts ? 1 : 0));
        dest.writeByte((byte) (this.hasZones ? 1 : 0));
        dest.writeByte((byte) (this.hasCallHistory ? 1 : 0));
        dest.writeByte((byte) (this.hasLive ? 1 : 0));
        dest.writeByte((byte) (this.hasGPS ? 1 : 0));
        dest.writeByte((byte) (this.hasReports ? 1 : 0));
        dest.writeByte((byte) (this.hasTextMessaging ? 1 : 0));
        dest.writeByte((byte) (this.hasFileTransfer ? 1 : 0));
        dest.writeByte((byte) (this.hasVoice ? 1 : 0));
        dest.writeByte((byte) (this.hasRecordings ? 1 : 0));
        dest.writeByte((byte) (this.hasTicketing ? 1 : 0));
        dest.writeByte((byte) (this.hasCYRN ? 1 : 0));
        dest.writeByte((byte) (this.hasOSM ? 1 : 0));
        dest.writeByte((byte) (this.hasIndoorPositioning ? 1 : 0));
        dest.writeByte((byte) (this.hasContinuousIndoorReporting ? 1 : 0));
        dest.writeByte((byte) (this.hasNoLogoutFeature ? 1 : 0));
        dest.writeByte((byte) (this.hasBatteryMonitoring ? 1 : 0));
        dest.writeByte((byte) (this.hasDynamicLandmark ? 1 : 0));
        dest.writeByte((byte) (this.hasManDown ? 1 : 0));
        dest.writeByte((byte) (this.hasPhoneDropped ? 1 : 0));
        dest.writeByte((byte) (this.hasLoneWorker ? 1 : 0));
        dest.writeByte((byte) (this.hasMoveToPrivate ? 1 : 0));
        // Must stay at this exact position, matching the read in the parcel constructor.
        dest.writeParcelable(this.configuration, flags);
        dest.writeByte((byte) (this.hasTaskList ? 1 : 0));
        dest.writeByte((byte) (this.hasNotifyReceivedEmergency ? 1 : 0));
        dest.writeByte((byte) (this.hasConfigurableGps ? 1 : 0));
        dest.writeByte((byte) (this.hasVideo ? 1 : 0));
    }

    /**
     * Used by Android to rebuild instances from a parcel by delegating to the protected
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Features createFromParcel(Parcel in) {
            return new Features(in);
        }

        @Override
        public Features[] newArray(int size) {
            return new Features[size];
        }
    };

    /**
     * ORs every feature flag except hasEmergency, isMph and isMilitaryTime. A fresh new Features()
     * already returns true because hasCYRN, hasTaskList and hasNotifyReceivedEmergency default to
     * true. An instance from the array parser returns false only when none of the recognised
     * tokens were present.
     */
    public boolean hasAtLeastAFeatureEnabled() {
        return hasZones || hasCallHistory || hasLive || hasGPS || hasReports
                || hasTextMessaging || hasFileTransfer || hasVoice
                || hasRecordings || hasTicketing || hasCYRN
                || hasOSM || hasAlerts || hasManDown || hasPhoneDropped
                || hasLoneWorker || hasIndoorPositioning
                || hasContinuousIndoorReporting
                || hasBatteryMonitoring || hasDynamicLandmark || hasMoveToPrivate
                || hasTaskList || hasNotifyReceivedEmergency || hasConfigurableGps
                || hasNoLogoutFeature || hasVideo;
    }

    @Override
    public String toString() {
        // A null lastTab prints as an empty string. Every flag prints as "true" or "false",
        // including hasIndoorPositioning, which appears under the label hasIndoor.
        return "Id: " + this.id
                + " | LastTab: " + (lastTab == null ? "" : lastTab)
                + " | isMph: " + (this.isMph ? "true" : "false")
                + " | isMilitaryTime: " + (this.isMilitaryTime ? "true" : "false")
                + " | hasEmergency: " + (this.hasEmergency ? "true" : "false")
                + " | hasAlerts: " + (this.hasAlerts ? "true" : "false")
                + " | hasZones: " + (this.hasZones ? "true" : "false")
                + " | hasCallHistory: " + (this.hasCallHistory ? "true" : "false")
                + " | hasLive: " + (this.hasLive ? "true" : "false")
                + " | hasGPS: " + (this.hasGPS ? "true" : "false")
                + " | hasReports: " + (this.hasReports ? "true" : "false")
                + " | hasTextMessaging: " + (this.hasTextMessaging ? "true" : "false")
                + " | hasFileTransfer: " + (this.hasFileTransfer ? "true" : "false")
                + " | hasVoice: " + (this.hasVoice ? "true" : "false")
                + " | hasRecordings: " + (this.hasRecordings ? "true" : "false")
                + " | hasTicketing: " + (this.hasTicketing ? "true" : "false")
                + " | hasCYRN: " + (this.hasCYRN ? "true" : "false")
                + " | hasOSM: " + (this.hasOSM ? "true" : "false")
                + " | hasIndoor: " + (this.hasIndoorPositioning ? "true" : "false")
                + " | hasContinuousIndoorReporting: " + (this.hasContinuousIndoorReporting ? "true" : "false")
                + " | hasNoLogoutFeature: " + (this.hasNoLogoutFeature ? "true" : "false")
                + " | hasBatteryMonitoring: " + (this.hasBatteryMonitoring ? "true" : "false")
                + " | hasDynamicLandmark: " + (this.hasDynamicLandmark ? "true" : "false")
                + " | hasManDown: " + (this.hasManDown ? "true" : "false")
                + " | hasPhoneDropped: " + (this.hasPhoneDropped ? "true" : "false")
                + " | hasLoneWorker: " + (this.hasLoneWorker ? "true" : "false")
                + " | hasTaskList: " + (this.hasTaskList ? "true" : "false")
                + " | hasMoveToPrivate: " + (this.hasMoveToPrivate ? "true" : "false")
                + " | hasNotifyReceivedEmergency: " + (this.hasNotifyReceivedEmergency ? "true" : "false")
                + " | hasConfigurableGps: " + (this.hasConfigurableGps ? "true" : "false")
                + " | hasVideo: " + (this.hasVideo ? "true" : "false");
    }

    @Override
    public int compareTo(Features f) {
        // Checks all 29 boolean fields, including isMph and isMilitaryTime. It returns 0 only when
        // every flag matches and -1 on any difference, whichever side holds the flag, so it
        // reports same-or-not rather than an ordering.
        if (this.hasAlerts == f.hasAlerts
                && this.hasVoice == f.hasVoice
                && this.hasLive == f.hasLive
                && this.hasGPS == f.hasGPS
                && this.hasTicketing == f.hasTicketing
                && this.hasPhoneDropped == f.hasPhoneDropped
                && this.hasFileTransfer == f.hasFileTransfer
                && this.hasEmergency == f.hasEmergency
                && this.hasCallHistory == f.hasCallHistory
                && this.hasLoneWorker == f.hasLoneWorker
                && this.hasManDown == f.hasManDown
                && this.hasCYRN == f.hasCYRN
                && this.hasOSM == f.hasOSM
                && this.hasIndoorPositioning == f.hasIndoorPositioning
                && this.hasContinuousIndoorReporting == f.hasContinuousIndoorReporting
                && this.hasNoLogoutFeature == f.hasNoLogoutFeature
                && this.hasBatteryMonitoring == f.hasBatteryMonitoring
                && this.hasDynamicLandmark == f.hasDynamicLandmark
                && this.hasMoveToPrivate == f.hasMoveToPrivate
                && this.hasRecordings == f.hasRecordings
                && this.hasReports == f.hasReports
                && this.hasZones == f.hasZones
                && this.hasTextMessaging == f.hasTextMessaging
                && this.isMph == f.isMph
                && this.isMilitaryTime == f.isMilitaryTime
                && this.hasTaskList == f.hasTaskList
                && this.hasNotifyReceivedEmergency == f.hasNotifyReceivedEmergency
                && this.hasConfigurableGps == f.hasConfigurableGps
                && this.hasVideo == f.hasVideo
        ) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Returns false when o is not a Features. hashCode uses the same flags as compareTo, so
        // equal instances land in the same hash bucket.
        if (!(o instanceof Features)) {
            return false;
        }
        return this.compareTo((Features) o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same 29 flags that compareTo checks, which keeps equal instances on equal
        // hash codes. Adding a flag to one of the two methods without the other breaks that link.
        return Arrays.hashCode(new boolean[]{hasAlerts, hasVoice, hasLive, hasGPS, hasTicketing,
                hasPhoneDropped, hasFileTransfer, hasEmergency, hasCallHistory, hasLoneWorker,
                hasManDown, hasCYRN, hasOSM, hasIndoorPositioning, hasContinuousIndoorReporting,
                hasNoLogoutFeature, hasBatteryMonitoring, hasDynamicLandmark, hasMoveToPrivate,
                hasRecordings, hasReports, hasZones, hasTextMessaging, isMph, isMilitaryTime,
                hasTaskList, hasNotifyReceivedEmergency, hasConfigurableGps, hasVideo});
    }

    /**
     * Reads each flag by its JSON key with getBoolean, which throws when a key is missing or its
     * value cannot be read as a boolean. The catch then turns one bad key into a null result for
     * the whole object. id keeps the constructor's -1.
     */
    public static Features fromJson(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            Features features = new Features();

            features.hasAlerts = json.getBoolean("has_alerts");
            features.hasFileTransfer = json.getBoolean("has_file_transfer");
            features.hasCallHistory = json.getBoolean("has_history");
            features.hasLive = json.getBoolean("has_live");
            features.hasEmergency = json.getBoolean("has_emergency");
            // These three flags are set to false whatever the JSON holds, since no key is read for
            // them.
            features.hasLoneWorker = false;
            features.hasManDown = false;
            features.hasPhoneDropped = false;
            features.hasRecordings = json.getBoolean("has_recordings");
            features.hasReports = json.getBoolean("has_reports");
            features.hasTextMessaging = json.getBoolean("has_text_messaging");
            features.hasTicketing = json.getBoolean("has_ticketing");
            features.hasVoice = json.getBoolean("has_voice");
            features.hasZones = json.getBoolean("has_zones");
            // A JSON value here overrides the true default of hasCYRN, and the same holds for
            // hasTaskList and hasNotifyReceivedEmergency below.
            features.hasCYRN = json.getBoolean("has_cyrn");
            features.hasOSM = json.getBoolean("has_osm");
            features.hasIndoorPositioning = json.getBoolean("has_indoor_position");
            features.hasContinuousIndoorReporting = json.getBoolean("has_continuous_indoor_reporting");
            features.hasNoLogoutFeature = json.getBoolean("has_no_logout");
            features.hasBatteryMonitoring = json.getBoolean("has_battery_monitoring");
            features.hasDynamicLandmark = json.getBoolean("has_dynamic_landmark");
            features.hasMoveToPrivate = json.getBoolean("has_move_to_private");
            features.hasTaskList = json.getBoolean("has_tasklist");
            features.hasNotifyReceivedEmergency = json.getBoolean("has_notify_received_emergency");
            features.hasConfigurableGps = json.getBoolean("has_configurable_gps");
            features.hasVideo = json.getBoolean("has_video");

            return features;
        } catch (Exception ex) {
            // Callers only get null back; the exception text goes to standard output.
            System.out.println("Features from Json Exceptipon : " + ex.toString());
            return null;
        }
    }

    /**
     * Treats the array as a list of feature tokens, where a flag is true exactly when its token is
     * present. For example, ["PTT","gps"] lowercases to ["ptt","gps"] and sets hasVoice and
     * hasGPS, leaving every other parsed flag false. Unknown tokens and duplicates are ignored.
     */
    public static Features fromJson(JSONArray jsonArray) {
        try {
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Lowercasing here makes the token match case-insensitive; the tokens checked
                // below are all lowercase.
                arrayList.add(jsonArray.getString(i).toLowerCase());
            }

            Features features = new Features();
            // Fixed at 1 for every array-built instance, unlike the -1 set by the constructor.
            features.id = 1l;
            features.hasAlerts = arrayList.contains("alerts");
            // Each token is a short form that does not always match the field name, such as
            // "emrg", "ptt", "messages" and "map-osm"; the contains calls define the mapping.
            features.hasEmergency = arrayList.contains("emrg");
            features.hasFileTransfer = arrayList.contains("file-transfer");
            features.hasCallHistory = arrayList.contains("call-history");
            features.hasLive = arrayList.contains("live");
            features.hasGPS = arrayList.contains("gps");
            // As in the object parser, these three flags are always false here.
            features.hasLoneWorker = false;
            features.hasManDown = false;
            features.hasPhoneDropped = false;
            features.hasRecordings = arrayList.contains("recordings");
            features.hasReports = arrayList.contains("reports");
            features.hasTextMessaging = arrayList.contains("messages");
            features.hasTicketing = arrayList.contains("ticketing");
            features.hasVoice = arrayList.contains("ptt");
            features.hasZones = arrayList.contains("zones");
            features.hasIndoorPositioning = arrayList.contains("indoor-position");
            features.hasContinuousIndoorReporting = arrayList.contains("continuous-indoor-reporting");
            features.hasNoLogoutFeature = arrayList.contains("no-logout");
            features.hasBatteryMonitoring = arrayList.contains("battery-monitoring");
            features.hasDynamicLandmark = arrayList.contains("dynamic-landmark");
            // An empty array leaves hasCYRN false, overriding its true default, and the same
            // happens to hasTaskList and hasNotifyReceivedEmergency.
            features.hasCYRN = arrayList.contains("cyrn");
            features.hasOSM = arrayList.contains("map-osm");
            features.hasMoveToPrivate = arrayList.contains("move-to-private");
            features.hasTaskList = arrayList.contains("tasklist");
            features.hasNotifyReceivedEmergency = arrayList.contains("notify-received-emergency");
            features.hasConfigurableGps = arrayList.contains("configurable-gps");
            features.hasVideo = arrayList.contains("video");
            return features;
        } catch (Exception ex) {
            // Any exception while reading the array returns null instead of a partly filled
            // instance.
            System.out.println("Features from Json Exceptipon : " + ex.toString());
            return null;
        }
    }
}
