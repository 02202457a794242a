/*
 * Holds one call-history entry (ids, flags, text fields, a timestamp and a recording playback
 * state) and passes it between Android components as a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR relies on that order to rebuild entries.
 * compareTo orders entries newest first, so sorting a list puts the latest call at the top.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CallHistory implements Parcelable, Comparable<CallHistory>{
	public long id = 0;
	public long assetId = 0;
	public long destinationId = 0;
	
	public boolean isEmergency = false;
	public boolean isGroup = false;
	public boolean isOutgoing = false;
	public boolean isOnServer = false;
	public boolean isDeleted = false;
	
	/**
	 * The duration is kept as text, starting at "0s", rather than as a numeric length.
	 */
	public String duration = "0s";
	public String callStatus = "";
	public String fileAddress = "";
	public String entityName = "";
	public String sourceAssetName = "";
	
	public Date date = new Date();
	/**
	 * Starts as UNAVAILABLE and is parcelled with the other fields, so a playing or buffering
	 * state survives a hand-off.
	 */
	public RecordingState state = RecordingState.UNAVAILABLE;
	
	public enum RecordingState {
		IS_PLAYING,
		IS_BUFFERING,
		IS_IDLE,
		UNAVAILABLE
	}
	
	public CallHistory () {
		id = 0;
		destinationId = 0;
		assetId = 0;
		destinationId = 0;
		isEmergency = false;
		isGroup = false;
		isOutgoing = false;
		callStatus = "";
		duration = "0s";
		date = new Date();
		isOnServer = false;
		isDeleted = false;
		fileAddress = "";
		entityName = "";
		sourceAssetName = "";
		state = RecordingState.UNAVAILABLE;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so reordering either side
	 * shifts every later value. Each boolean comes back true for any non-zero byte.
	 */
	public CallHistory(Parcel source) {
        this.id = source.readLong();
        this.assetId = source.readLong();
        this.destinationId = source.readLong();
        this.isEmergency = source.readByte() != 0;
        this.isGroup = source.readByte() != 0;
        this.isOutgoing = source.readByte() != 0;
        this.callStatus = source.readString();
        this.duration = source.readString();
        // The date travels as epoch milliseconds, so a new Date is built from the long.
        this.date = new Date(source.readLong());
        this.isOnServer = source.readByte() != 0;
        this.isDeleted = source.readByte() != 0;
        this.fileAddress = source.readString();
        this.entityName = source.readString();
        this.sourceAssetName = source.readString();
        this.state = (RecordingState) source.readSerializable();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(assetId);
		dest.writeLong(destinationId);
		dest.writeByte((byte) (isEmergency ? 1 : 0));
		dest.writeByte((byte) (isGroup ? 1 : 0));
		dest.writeByte((byte) (isOutgoing ? 1 : 0));
		dest.writeString(callStatus);
		dest.writeString(duration);
		// Dereferences date, so the date must not be null when writing. Both constructors always
		// set one.
		dest.writeLong(date.getTime());
		dest.writeByte((byte) (isOnServer ? 1 : 0));
		dest.writeByte((byte) (isDeleted ? 1 : 0));
		dest.writeString(fileAddress);
		dest.writeString(entityName);
		dest.writeString(sourceAssetName);
        // The enum goes through Java serialization and is cast back in the Parcel constructor.
        dest.writeSerializable(state);
	}
	
	// sort by date descending
	@Override
	public int compareTo(CallHistory another) {
		// The arguments are swapped to reverse natural date order. If this entry is at 10:00 and
		// the other at 11:00, the result is positive, so this entry sorts after the later one.
		return another.date.compareTo(date);
	}
	
	public static final Creator<CallHistory> CREATOR = new Creator<CallHistory>() {
		
		@Override
		public CallHistory[] newArray(int size) {
			return new CallHistory[size];
		}
		
		@Override
		public CallHistory createFromParcel(Parcel source) {
			return new CallHistory(source);
		}
	};
	
	@Override
	public String toString() {
		// Builds a one-line, pipe-separated dump of every field except the recording state.
		StringBuilder builder = new StringBuilder();
		builder.append("Id: "); 
		builder.append(id); 
		builder.append(" | AssetId: "); 
		builder.append(assetId);
		builder.append(" | DestinationId: "); 
		builder.append(destinationId);
		builder.append(" | IsEmegency: ");
		builder.append(isEmergency ? "true" : "false");
		builder.append(" | IsGroup: ");
		builder.append(isGroup ? "true" : "false"); 
		builder.append(" | IsOutgoing: ");
		builder.append(isOutgoing ? "true" : "false"); 
		builder.append(" | IsOnServer: ");
		builder.append(isOnServer ? "true" : "false"); 
		builder.append(" | isDeleted: ");
		builder.append(isDeleted ? "true" : "false"); 
		builder.append(" | Duration: ");
		builder.append(duration);
		// In this output, entityName is labelled GroupName.
		builder.append(" | GroupName: ");
		builder.append(entityName);
		builder.append(" | SourceAssetName: ");
		builder.append(sourceAssetName);
		builder.append(" | FileAddress: ");
		builder.append(fileAddress);
		builder.append(" | CallStatus");
		builder.append(callStatus != null ? callStatus.toString() : "null");
		builder.append(" | Date: ");
		builder.append(date != null ? date.toString() : "null");
		
		return builder.toString();
	}
}
