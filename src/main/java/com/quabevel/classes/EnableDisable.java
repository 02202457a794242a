/*
 * Pairs an asset id with an enabled flag and passes the pair through a Parcel, writing the id as a
 * long and then the flag as one byte.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class EnableDisable implements Parcelable {

	public long assetId;
	public boolean isEnabled;

	public EnableDisable() {
		this.assetId = 0;
		this.isEnabled = false;
	}
	
	public EnableDisable(Parcel source) {
        this.assetId = source.readLong();
        // Any non-zero byte reads back as enabled, and writeToParcel only ever writes 1 or 0.
        this.isEnabled = source.readByte() != 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(assetId);
		dest.writeByte((byte) (isEnabled ? 1 : 0));
	}
	
	public static final Creator<EnableDisable> CREATOR = new Creator<EnableDisable>() {
		
		@Override
		public EnableDisable[] newArray(int size) {
			return new EnableDisable[size];
		}
		
		@Override
		public EnableDisable createFromParcel(Parcel source) {
			return new EnableDisable(source);
		}
	};
	
	@Override
	public String toString() {
		// Prints as "Id: <assetId> | IsEnabled: true" or false.
		StringBuilder builder = new StringBuilder();
		builder.append("Id: "); 
		builder.append(assetId); 
		builder.append(" | IsEnabled: ");
		builder.append(isEnabled ? "true" : "false"); 
		
		return builder.toString();
	}
}
