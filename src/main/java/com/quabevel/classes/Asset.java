/*
 * Represents a tracked unit or contact: identity, icon, type, voice state and last reported
 * status. An Asset can be built empty, from a server JSON object or from a Parcel. JSON parsing
 * fills identity fields and maps numeric type ids onto AssetType, logging rather than throwing
 * when a key is missing or malformed. The icon and text-color methods read lastStatus and, in
 * their voice variants, voiceStatus, testing states in a fixed priority so that an offline
 * emergency outranks plain offline, which in turn outranks alarms and normal online styling.
 * Sorting, equals and compareTo all go through one shared comparator.
 */
package com.quabevel.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.quabevel.enums.AssetType;
import com.quabevel.enums.VoiceStatus;
import com.quabevel.helpers.MarkerHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Asset implements Parcelable, Comparable<Asset> {

    public long id;
    public long sipId;
    public String emailAddress;
    public int iconId;
    public long imei;
    public boolean isDeactivated;
    public boolean isDeleted;
    public String name;
    public int callPriority;
    public boolean isFavorite;
    public ArrayList<Long> monitoredGroupIds;
    public AssetType assetType;
    public Features features;
    /**
     * Starts as OFFLINE so writeToParcel can call getValue on it even when no voice state has been
     * set.
     */
    public VoiceStatus voiceStatus = VoiceStatus.OFFLINE;
    public boolean inCall;
    public boolean onMap;

    public AssetProfile profileSettings;
    public AssetContact contactDetails;
    public LastStatus lastStatus;

    /**
     * String keys naming individual status attributes of an asset.
     */
    public final class AssetStatus {
        public static final String OS = "os";
        public static final String App = "app";
        public static final String HandsetModel = "handset_model";
        public static final String Connectivity = "connectivity";
        public static final String Battery = "battery";
    }

    /**
     * A null lastStatus counts as off.
     */
    public boolean isOn() {

        return this.lastStatus != null ? this.lastStatus.isOn : false;
    }

    /**
     * Nested objects and the group list are created up front so callers can read them without null
     * checks; id stays 0.
     */
    public Asset() {
        this.profileSettings = new AssetProfile();
        this.contactDetails = new AssetContact();
        this.lastStatus = new LastStatus();
        monitoredGroupIds = new ArrayList<>();
    }

    /**
     * Stores the given id.
     */
    public Asset(long assetId) {
        this.id = assetId;
        this.profileSettings = new AssetProfile();
        this.contactDetails = new AssetContact();
        this.lastStatus = new LastStatus();
        monitoredGroupIds = new ArrayList<>();
    }

    /**
     * Must read in writeToParcel order. The type is restored by enum name through valueOf, so an
     * unknown name throws IllegalArgumentException. inCall and onMap are not in the parcel and
     * come back false.
     */
    public Asset(Parcel in) {
        this.id = in.readLong();
        this.sipId = in.readLong();
        this.emailAddress = in.readString();
        this.iconId = in.readInt();
        this.imei = in.readLong();
        this.isDeactivated = in.readByte() != 0;
        this.isDeleted = in.readByte() != 0;
        this.name = in.readString();
        this.callPriority = in.readInt();
        this.monitoredGroupIds = (ArrayList<Long>) in.readSerializable();
        this.assetType = AssetType.valueOf(in.readString());
        this.profileSettings = in.readParcelable(AssetProfile.class.getClassLoader());
        this.contactDetails = in.readParcelable(AssetContact.class.getClassLoader());
        this.lastStatus = in.readParcelable(LastStatus.class.getClassLoader());
        this.features = in.readParcelable(Features.class.getClassLoader());
        this.voiceStatus = VoiceStatus.fromInteger(in.readInt());
    }

    public Asset(JSONObject jsonObject) {
        // These defaults are set before parsing, so if a key fails, the fields read before it keep
        // their values, later fields keep defaults, and the nested objects are still non-null.
        this.profileSettings = new AssetProfile();
        this.contactDetails = new AssetContact();
        this.lastStatus = new LastStatus();
        monitoredGroupIds = new ArrayList<>();

        try {
            this.id = jsonObject.getLong("id");
            if (!jsonObject.isNull("email_address")) {
                this.emailAddress = jsonObject.getString("email_address");
            }
            this.iconId = jsonObject.getInt("icon_id");
            // Folds larger ids back into 0..48: 49 becomes 0, 50 becomes 1 and 97 becomes 48.
            if (this.iconId > 48) {
                this.iconId = this.iconId % 49;
            }
            this.imei = jsonObject.getLong("imei");
            this.isDeactivated = jsonObject.getBoolean("is_deactivated");
            this.isDeleted = jsonObject.getBoolean("is_deleted");
            this.name = jsonObject.getString("name");
            this.sipId = jsonObject.getLong("sip_id");

            // An absent call_priority defaults to 10; a present but non-integer value throws and
            // is logged below.
            this.callPriority = jsonObject.has("call_priority") ? jsonObject.getInt("call_priority") : 10;

            // Replaces the contact and profile objects created above with new empty ones, while
            // lastStatus and the group list keep their earlier instances.
            this.contactDetails = new AssetContact();
            this.profileSettings = new AssetProfile();

            int assetTypeId = jsonObject.getInt("asset_type_id");
            this.assetType = AssetType.Contact;
            // Ids 4 and 9 both map to Bridge; every id not listed, including a missing mapping,
            // becomes Contact.
            switch (assetTypeId) {
                case 3:
                    this.assetType = AssetType.Tier2;
                    break;
                case 9:
                case 4:
                    this.assetType = AssetType.Bridge;
                    break;
                case 7:
                    this.assetType = AssetType.Tetra;
                    break;
                case 8:
                    this.assetType = AssetType.Dispatcher;
                    break;
                default:
                    this.assetType = AssetType.Contact;
            }
        } catch (JSONException jEx) {
            SDebug.Error("ASSET JSON Parsin", "Exception parsing: " + jEx.toString() + " | " + jsonObject.toString());
        }
    }

    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(this.id);
        parcel.writeLong(this.sipId);
        parcel.writeString(this.emailAddress);
        parcel.writeInt(this.iconId);
        parcel.writeLong(this.imei);
        parcel.writeByte((byte) (isDeactivated ? 1 : 0));
        parcel.writeByte((byte) (isDeleted ? 1 : 0));
        parcel.writeString(this.name);
        parcel.writeInt(this.callPriority);
        parcel.writeSerializable(monitoredGroupIds);
        // A null type is written as Contact so that valueOf in the Parcel constructor always
        // receives a valid name.
        parcel.writeString((this.assetType != null ? this.assetType : AssetType.Contact).name());
        parcel.writeParcelable(this.profileSettings, i);
        parcel.writeParcelable(this.contactDetails, i);
        parcel.writeParcelable(this.lastStatus, i);
        parcel.writeParcelable(this.features, i);
        // voiceStatus must be non-null here; it is written as its integer value and read back
        // through fromInteger.
        parcel.writeInt(this.voiceStatus.getValue());
    }

    /**
     * Every Asset reports itself as assigned.
     */
    public boolean isAssigned() {
        return true;
    }

    public boolean isCallCapable() {
        // A SIP id of 0 or below means the asset cannot take calls.
        return this.sipId > 0;
    }

    public boolean isVoiceOn() {

        return this.voiceStatus == VoiceStatus.ONLINE;
    }

    public int getOnlineStatusRes() {
        return 0;
    }

    public boolean isInCall() {
        return this.inCall;
    }

    public Bitmap getVoiceIconBitmap(Context context) {
        return getIconBitmap(context, true);
    }

    public Bitmap getIconBitmap(Context context) {
        return getIconBitmap(context, false);
    }

    /**
     * Dispatchers always use a fixed image. Other types need their iconId in the icon table, whose
     * pattern picks the pin file; if that file does not load, a default pin is used. The tint is
     * then chosen by the first matching state below.
     */
    private Bitmap getIconBitmap(Context context, boolean isVoice) {

        // Unknown icon types get the offline resource without any status toning
        if (assetType != AssetType.Dispatcher && !AppParams.iconTypes.containsKey(this.iconId)) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.i_private_offline);
        }

        Bitmap bmp = assetType == AssetType.Dispatcher ? SMisc.getBitmapFromAsset(context, "icons/dispatcher.png") :
                SMisc.getBitmapFromAsset(context, "icons/list_pin_" + AppParams.iconTypes.get(this.iconId).pattern + ".png");

        if (bmp == null) {
            bmp = SMisc.getBitmapFromAsset(context, "icons/list_pin_linx_02.png");
        }

        if (this.lastStatus == null) {
            return MarkerHelper.toGrayscale(bmp);
        } else if (this.lastStatus.isEmergency && (isVoice ? !this.isVoiceOn() : !this.lastStatus.isOn)) {
            return MarkerHelper.toEmergencyOff(bmp);
        } else if (isVoice ? !this.isVoiceOn() : !this.lastStatus.isOn) {
            return MarkerHelper.toGrayscale(bmp);
        } else if (this.lastStatus.isEmergency || this.lastStatus.isMotionless || this.lastStatus.isPhoneDrop || this.lastStatus.isLoneWorker || this.lastStatus.isManDown) {
            return MarkerHelper.toEmergency(bmp);
        } else if (this.lastStatus.isDnd) {
            // Use the DND toned bitmap
            return MarkerHelper.toDND(bmp);
        } else if (this.lastStatus.isStolen) {
            // Use the bitmap as default
            return bmp;
        } else if (isVoice ? this.isVoiceOn() : this.lastStatus.isOn) {
            // Use the bitmap as default
            return bmp;
        } else {
            // Show the bitmap with gray toning
            return MarkerHelper.toGrayscale(bmp);
        }
    }

    /**
     * Map text ignores voice state. An emergency asset that is on gets the failed color, while one
     * that is off falls through to the final offline branch. A normal asset that is on is shown
     * online only when it has a position.
     */
    public int getMapTextColor(Context context) {

        if (this.lastStatus == null) {
            return SMisc.getColor(context, R.color.colorOfflineMap);
        } else if (this.lastStatus.isEmergency && this.lastStatus.isOn) {
            return SMisc.getColor(context, R.color.colorFailed);
        } else if (!this.lastStatus.isEmergency && !this.lastStatus.isOn) {
            return SMisc.getColor(context, R.color.colorOfflineMap);
        } else if (!this.lastStatus.isEmergency && this.lastStatus.position != null) {
            return SMisc.getColor(context, R.color.colorAssetOnline);
        } else {
            return SMisc.getColor(context, R.color.colorOfflineMap);
        }
    }

    public int getVoiceTextColor(Context context, long myId) {
        return getTextColor(context, myId, true);
    }

    public int getTextColor(Context context, long myId) {
        return getTextColor(context, myId, false);
    }

    /**
     * Offline checks run before the myId test, so your own asset still turns gray when off. Once
     * it is on, the own-color branch comes before the alarm check, so your own active alarms do
     * not show the failed color.
     */
    public int getTextColor(Context context, long myId, boolean isVoice) {
        // Null the asset is offline
        if (this.lastStatus == null) {
            // Return offline color for text and marker
            return SMisc.getColor(context, R.color.colorOffline);
        } else if (this.lastStatus.isEmergency && (isVoice ? !this.isVoiceOn() : !this.lastStatus.isOn)) {
            // Show an alert icon, but gray toned
            return SMisc.getColor(context, R.color.colorGrayishRed);
        } else if (isVoice ? !this.isVoiceOn() : !this.lastStatus.isOn) {
            // Return offline color for text and marker for offline assets
            return SMisc.getColor(context, R.color.colorOffline);
        } else if (myId == this.id) {
            // Return my color for myself :-)
            return SMisc.getColor(context, R.color.colorMyself);
        } else if (this.lastStatus.isEmergency || this.lastStatus.isMotionless || this.lastStatus.isPhoneDrop || this.lastStatus.isLoneWorker || this.lastStatus.isManDown) {
            return SMisc.getColor(context, R.color.colorFailed);
        } else if (this.lastStatus.isDnd) {
            // Return the DND color
            return SMisc.getColor(context, R.color.colorDnd);
        } else if (this.lastStatus.isStolen) {
            // Return the isStolen color
            return SMisc.getColor(context, R.color.colorStolen);
        } else if (isVoice ? this.isVoiceOn() : this.lastStatus.isOn) {
            // Return the online color
            return SMisc.getColor(context, R.color.colorAssetOnline);
        } else {
            // Ok, last resort return the offline color
            return SMisc.getColor(context, R.color.colorOffline);
        }
    }

    /**
     * Sorts by voice presence rather than the isOn flag; the rest of the order matches compareTo.
     */
    public static Comparator<Asset> VoiceStatusComparator = new Comparator<Asset>() {
        @Override
        public int compare(Asset asset1, Asset asset2) {

            return comparator(asset1, asset2, true);
        }
    };

    public static Comparator<Asset> ArsStatusComparator = new Comparator<Asset>() {
        @Override
        public int compare(Asset asset1, Asset asset2) {
            return comparator(asset1, asset2, false);
        }
    };

    @Override
    public int compareTo(Asset asset) {
        return comparator(this, asset, false);
    }

    /**
     * Returns 0 only when every listed field is equal. Otherwise it orders online assets before
     * offline ones, then emergencies before the rest, then names ignoring case, with a null name
     * counted as empty. The lastStatus must be non-null on this path, and so must monitoredGroupIds and profileSettings
     * for the equality test. Two assets that differ in some field but share the status and name
     * also get 0, so the order is not strict.
     */
    private static int comparator(Asset asset1, Asset asset2, boolean isVoice) {

        // If they are the same, why should any of them be on top of the other?
        return (asset1.id == asset2.id && asset1.sipId == asset2.sipId &&
                ((asset1.name == null && asset2.name == null) || (asset1.name != null && asset2.name != null && asset1.name.equals(asset2.name))) &&
                ((asset1.lastStatus == null && asset2.lastStatus == null) || (asset1.lastStatus != null && asset2.lastStatus != null && asset1.lastStatus.equals(asset2.lastStatus))) &&
                ((asset1.contactDetails == null && asset2.contactDetails == null) || (asset1.contactDetails != null && asset2.contactDetails != null && asset1.contactDetails.equals(asset2.contactDetails))) &&
                ((asset1.profileSettings == null && asset2.profileSettings == null) || (asset1.profileSettings != null && asset2.profileSettings != null && asset1.profileSettings.equals(asset2.profileSettings))) &&
                ((asset1.emailAddress == null && asset2.emailAddress == null) || (asset1.emailAddress != null && asset2.emailAddress != null && asset1.emailAddress.equals(asset2.emailAddress))) &&
                (asset1.iconId == asset2.iconId && asset1.imei == asset2.imei && asset1.isDeleted == asset2.isDeleted && asset1.isDeactivated == asset2.isDeactivated ) &&
                asset1.callPriority ==  asset2.callPriority &&
                asset1.monitoredGroupIds.equals(asset2.monitoredGroupIds) &&
                ((asset1.features == null && asset2.features == null) || (asset1.features != null && asset2.features != null && asset1.features.equals(asset2.features))) &&
                asset1.profileSettings.equals(asset2.profileSettings)) ? 0 : (isVoice ? asset1.isVoiceOn() != asset2.isVoiceOn() : asset1.isOn() != asset2.isOn()) ? (isVoice ? asset1.isVoiceOn() : asset1.isOn()) ? -1 : 1 : (asset1.lastStatus.isEmergency != asset2.lastStatus.isEmergency) ? (asset1.lastStatus.isEmergency ? -1 : 1) : (asset1.name != null ? asset1.name : "").toLowerCase().compareTo((asset2.name != null ? asset2.name : "").toLowerCase());
    }

    @Override
    public boolean equals(Object asset) {
        return this.compareTo((Asset) asset) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes only the name, so assets that are equal always share a hash; a null name hashes as 0.
        int hash = 21;
        return hash + (this.name != null ? this.name.hashCode() : 0);
    }

    public String toString() {
        // Nested objects are printed through their own toString, or as "null" when absent.
        return "Id: " + this.id + " | SipId: " + this.sipId + " | Name: " + this.name + " | IconId: " + this.iconId + " | CallPriority: " + this.callPriority + " | isDeactivated: " + (this.isDeactivated ? "true" : "false") + " | ProfileSettings: " + (this.profileSettings != null ? this.profileSettings.toString() : "null") + " | ContactDetails: " + (this.contactDetails != null ? this.contactDetails.toString() : "null") + " | LastStatus: " + (this.lastStatus != null ? this.lastStatus.toString() : "null");
    }
}
