/*
 * Describes one action tied to an alert event and definition, with target asset and group ids and
 * a list of operation keywords, and carries it across Parcels. The Parcel constructor mirrors
 * writeToParcel field for field, with the three lists sent as Serializable objects. The is-helpers
 * classify the action by searching the operations list.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlertAction implements Parcelable {
    public long id;
    public long alertEventId;
    public long assetId;
    public long alertDefinitionId;
    public String alertDefinitionName;
    public String name;
    public String description;
    public long alertActionTypeId;
    public String alertActionType;
    public ArrayList<Long> assetIds;
    public ArrayList<Long> groupIds;
    public ArrayList<String> operations;
    public int priority = 0;

    /**
     * Every string and every list starts empty rather than null, so the helpers and writeToParcel
     * work on a fresh instance.
     */
    public AlertAction() {
        this.id = 0;
        this.alertEventId = 0;
        this.assetId = 0;
        this.alertDefinitionId = 0;
        this.alertDefinitionName = "";
        this.name = "";
        this.description = "";
        this.alertActionTypeId = 0;
        this.alertActionType = "";
        this.assetIds = new ArrayList<>();
        this.groupIds = new ArrayList<>();
        this.operations = new ArrayList<>();
        this.priority = 0;
    }

    public AlertAction(Parcel in) {
        id = in.readLong();
        alertEventId = in.readLong();
        assetId = in.readLong();
        alertDefinitionId = in.readLong();
        alertDefinitionName = in.readString();
        name = in.readString();
        description = in.readString();
        alertActionTypeId = in.readLong();
        alertActionType = in.readString();
        //noinspection unchecked
        assetIds = (ArrayList<Long>) in.readSerializable();
        //noinspection unchecked
        groupIds = (ArrayList<Long>)in.readSerializable();
        //noinspection unchecked
        operations = (ArrayList<String>)in.readSerializable();
        priority = in.readInt();
    }

    public static final Creator<AlertAction> CREATOR = new Creator<AlertAction>() {
        @Override
        public AlertAction createFromParcel(Parcel in) {
            return new AlertAction(in);
        }

        @Override
        public AlertAction[] newArray(int size) {
            return new AlertAction[size];
        }
    };

    public boolean isCallEnd() {
        // Exact element match, unlike the substring test in isEmergencyCall.
        return operations.contains("alert-end");
    }

    public boolean isTwoWayCall() {
        return operations.contains("two-way-call");
    }

    public boolean isEmergencyCall() {
        // Substring test: any operation containing call counts, so "two-way-call" makes both this
        // and isTwoWayCall true; an empty list gives false.
        for (String operation : operations)
            if (operation.contains("call"))
                return true;
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(alertEventId);
        dest.writeLong(assetId);
        dest.writeLong(alertDefinitionId);
        dest.writeString(alertDefinitionName);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(alertActionTypeId);
        dest.writeString(alertActionType);
        // Lists go as Serializable objects, so the constructor reads them back in this same order
        // with unchecked casts.
        dest.writeSerializable(assetIds);
        dest.writeSerializable(groupIds);
        dest.writeSerializable(operations);
        dest.writeInt(priority);
    }

    @Override
    public String toString() {
        // Only the first group id is shown, or nothing when groupIds is null or empty.
        return "AssetId: " + assetId + " | Name: " + name + " | Priority: " + priority + " | Operation: " + operations + " | AlertActionTypeId: " + alertActionTypeId + " | GroupIds: " +
                (groupIds != null && groupIds.size() > 0 ? groupIds.get(0) : "");
    }
}
