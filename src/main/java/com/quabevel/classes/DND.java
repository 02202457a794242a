/*
 * Carries an asset's do-not-disturb flag with its id, SIP id and name, and passes it through a
 * Parcel using CREATOR. toString prints all four fields.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class DND implements Parcelable {

	public long assetId;
	public long assetSipId;
	public String assetName;
	public boolean isDND;

	public DND() {
		this.assetId = 0;
		this.assetSipId = 0;
		this.assetName = "";
		this.isDND = false;
	}
	
	/**
	 * The field order must match writeToParcel: two longs, then the name, then the flag as a byte
	 * where any non-zero value means true.
	 */
	public DND(Parcel source) {
        this.assetId = source.readLong();
        this.assetSipId = source.readLong();
        this.assetName = source.readString();
        this.isDND = source.readByte() != 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(assetId);
		dest.writeLong(assetSipId);
		dest.writeString(assetName);
		// The flag is stored as a single byte, 1 for true and 0 for false.
		dest.writeByte((byte) (isDND ? 1 : 0));
	}
	
	public static final Creator<DND> CREATOR = new Creator<DND>() {
		
		@Override
		public DND[] newArray(int size) {
			return new DND[size];
		}
		
		@Override
		public DND createFromParcel(Parcel source) {
			return new DND(source);
		}
	};
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Id: "); 
		builder.append(assetId); 
		builder.append(" | SipId: "); 
		builder.append(assetSipId); 
		builder.append(" | AssetName: "); 
		builder.append(assetName); 
		builder.append(" | IsDND: ");
		builder.append(isDND ? "true" : "false"); 
		
		return builder.toString();
	}
}
