/*
 * Represents a user account with ids, status flags, credentials and nested asset, account,
 * features, settings and configuration objects, and passes it between components through Parcel.
 * Nested objects travel as Parcelables and the alert list as a Serializable, in an order that the
 * Parcel constructor and writeToParcel must share. Each feature check returns false whenever
 * features is null. toString masks the password.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class User implements Parcelable {
    public long id;
    public long assetId;
    public long accountId;
    public boolean isAdmin;
    public boolean isDeactivated;
    public boolean isDeleted;
    public String login;
    public String password;
    public String imei;
    public Asset asset;
    public Account account;
    public Features features;
    public UserSetting settings;
    public LinxConfiguration configuration;
    public ArrayList<AlertDefinition> alertDefinitions = new ArrayList<>();
    public String role;
    public int roleId;

    /* ********************************
                USER INIT
    **********************************/
    public User() {
        // Only account is created here. asset, features, settings and configuration stay null, and
        // alertDefinitions starts empty from its initializer.
        account = new Account();
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Nested objects are read with
     * their own class loaders so their CREATORs can be found.
     */
    public User(Parcel in) {
        this.id = in.readLong();
        this.assetId = in.readLong();
        this.accountId = in.readLong();
        this.isAdmin = in.readByte() != 0;
        this.isDeactivated = in.readByte() != 0;
        this.isDeleted = in.readByte() != 0;
        this.login = in.readString();
        this.password = in.readString();
        this.imei = in.readString();
        this.roleId = in.readInt();
        this.role = in.readString();
        this.asset = in.readParcelable(Asset.class.getClassLoader());
        this.features = in.readParcelable(Features.class.getClassLoader());
        this.settings = in.readParcelable(UserSetting.class.getClassLoader());
        this.configuration = in.readParcelable(LinxConfiguration.class.getClassLoader());
        this.account = in.readParcelable(Account.class.getClassLoader());
        // The list is restored through Java serialization, so it and every AlertDefinition in it
        // must be Serializable. The cast is unchecked.
        this.alertDefinitions = (ArrayList<AlertDefinition>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.assetId);
        dest.writeLong(this.accountId);
        dest.writeByte((byte) (this.isAdmin ? 1 : 0));
        dest.writeByte((byte) (this.isDeactivated ? 1 : 0));
        dest.writeByte((byte) (this.isDeleted ? 1 : 0));
        dest.writeString(this.login);
        dest.writeString(this.password);
        dest.writeString(this.imei);
        dest.writeInt(this.roleId);
        dest.writeString(this.role);
        dest.writeParcelable(this.asset, flags);
        dest.writeParcelable(this.features, flags);
        dest.writeParcelable(this.settings, flags);
        dest.writeParcelable(this.configuration, flags);
        dest.writeParcelable(this.account, flags);
        // Written last, matching the last read in the Parcel constructor.
        dest.writeSerializable(alertDefinitions);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };


    /* *************************************
                FEAUTRES VALIDATION
    ***************************************/
    public boolean hasLiveFeature() {
        // Each feature check guards against null so a user without loaded features reads as having
        // none, rather than throwing.
        return features != null && this.features.hasLive;
    }

    public boolean hasMessagingFeature() {
        return features != null && this.features.hasTextMessaging;
    }

    public boolean hasCallsFeature() {
        return features != null && this.features.hasVoice;
    }

    public boolean hasRecordingsFeature() {
        return features != null && this.features.hasRecordings;
    }

    public boolean hasTicketingFeature() {
        return features != null && this.features.hasTicketing;
    }

    public boolean hasAlertsFeature() {
        return features != null && this.features.hasAlerts;
    }

    public boolean hasCyrnFeature() {
        return features != null && this.features.hasCYRN;
    }
    public boolean hasTaskListFeature() {

        return features != null && this.features.hasTaskList;
    }

    public boolean hasConfigurableGpsFeature() {
        return features != null && this.features.hasConfigurableGps;
    }

    /* ********************************
                    TOSTRING
    **********************************/
    @Override
    public String toString() {
        // The password shows only as "****" or "null"; nested objects are printed with their own
        // toString, and any of them that is absent prints as "null".
        return "Id: " + id + " | AssetId: " + assetId + " | AccountId: " + accountId + " | login: " + (login == null ? "null" : login)
                + " | Password: " + (password == null ? "null" : "****") + " | IMEI: " + (imei == null ? "null" : imei)
                + " | Role: " + (role == null ? "null" : role) + " | isRunningOnDevice: " + (isAdmin ? "true" : "false")
                + " | isDeactivated: " + (isDeactivated  ? "true" : "false") + " | isDeleted: " + (isDeleted == false ? "false" : "true")
                + " | Account: " + (account != null ? account.toString() : "null")
                + " | Asset: " + (asset != null ? asset.toString() : "null") + " | Features: " + (features != null ? features.toString() : "null")
                + " | Settings: " + (settings != null ? settings.toString() : "null") + " | Configuration: " + (configuration != null ? configuration : "null");
    }

} // End of class User
