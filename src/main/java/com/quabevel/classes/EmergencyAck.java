/*
 * Holds three ids (the asset, whoever acknowledged it, and a message) and moves them through a
 * Parcel, with CREATOR rebuilding instances from the Parcel constructor.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  This class manages the emergency ack info
 *
 */
public class EmergencyAck implements Parcelable {

    public long assetId;

    private long whoAckId;

    private long messageId;

    public long getWhoAckId() {
		return whoAckId;
	}

	public void setWhoAckId(long whoAckId) {
		this.whoAckId = whoAckId;
	}

	public long getMessageId() {
		return messageId;
	}
	
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	/**
	 * Default ctor
	 */
	public EmergencyAck() {
		this.assetId = 0;
		// messageId is not set here, so it keeps the field default of 0.
		this.setWhoAckId(0);
	}

	/**
	 * Ctor
	 */
	public EmergencyAck(Parcel src) {
		// assetId, whoAckId and messageId are parcelled, in that order.
		this.assetId = src.readLong();
		this.setWhoAckId(src.readLong());
		this.setMessageId(src.readLong());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(assetId);
		dest.writeLong(getWhoAckId());
		dest.writeLong(getMessageId());
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public EmergencyAck createFromParcel(Parcel source) {
			return new EmergencyAck(source);
		}

		@Override
		public EmergencyAck[] newArray(int size) {
			return new EmergencyAck[size];
		}
		
	};

	public String toString() {
        // messageId is left out of this text.
        return "AssetId: " + assetId + " | WhoAckId: " + whoAckId;
	}

}
