/*
 * Describes a push-to-talk event: the sending asset and its SIP id, the destination and its SIP
 * id, a tier2Id, an alias, a priority, and flags for pressed, group and alert actions. Objects
 * move between Android components as a Parcel. The Parcel constructor reads the fields in the same
 * order and with the same types that writeToParcel writes them.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PTT signaling class, Parcelable
 */
public class PTTSignaling implements Parcelable {
    public long assetSipId;
    public long assetId;
    public long destinationSipId;
    public long destinationId;
    public long tier2Id;
    public String alias;
    /**
     * isPressed is also a public field, so this getter and setter read and write the same value as
     * direct field access.
     */
    public boolean isPressed() {
        return isPressed;
    }
    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    public int priority;
    public boolean isPressed;
    public boolean isGroup;
    public boolean isAlertAction;

    public PTTSignaling() {
        this.assetSipId = 0;
        this.assetId = 0;
        this.destinationSipId = 0;
        this.destinationId = 0;
        this.tier2Id = 0;
        this.alias = "";
        this.priority = 10;
        this.isPressed = false;
        this.isGroup = false;
        this.isAlertAction = false;
    }

    /**
     * Expects five longs, the alias string, the int priority, then three booleans as bytes;
     * reordering either side shifts every later value.
     */
    public PTTSignaling(Parcel in) {
        this.assetSipId = in.readLong();
        this.assetId = in.readLong();
        this.destinationSipId = in.readLong();
        this.destinationId = in.readLong();
        this.tier2Id = in.readLong();
        this.alias = in.readString();
        this.priority = in.readInt();
        // Any nonzero byte reads back as true.
        this.isPressed = in.readByte() != 0;
        this.isGroup = in.readByte() != 0;
        this.isAlertAction = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.assetSipId);
        out.writeLong(this.assetId);
        out.writeLong(this.destinationSipId);
        out.writeLong(this.destinationId);
        out.writeLong(this.tier2Id);
        out.writeString(this.alias);
        out.writeInt(this.priority);
        out.writeByte((byte) (this.isPressed ? 1 : 0));
        out.writeByte((byte) (this.isGroup ? 1 : 0));
        out.writeByte((byte) (this.isAlertAction ? 1 : 0));
    }

    /**
     * Android reads this static field to rebuild PTTSignaling objects from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PTTSignaling createFromParcel(Parcel in) {
            return new PTTSignaling(in);
        }

        public PTTSignaling[] newArray(int size) {
            return new PTTSignaling[size];
        }
    };

    @Override
    public String toString() {
        // tier2Id is left out of this text.
        return "AssetId: " + this.assetId + " | AssetSipId: "
                + this.assetSipId + " | AssetAlias: "
                + this.alias + " | DestinationId: "
                + this.destinationId + " | DestinationSipId: "
                + this.destinationSipId + " | CallPriority: "
                + this.priority + " | isAlertAction: "
                + (this.isAlertAction ? "true" : "false")
                + " | isGroup: " + (this.isGroup ? "true" : "false")
                + " | isPressed: " + (this.isPressed() ? "true" : "false");
    }
}
