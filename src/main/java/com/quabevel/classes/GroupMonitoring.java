/*
 * Links one asset to one group through their ids, SIP ids and names, plus a list of further group
 * ids, and carries them between Android components as a Parcelable. The parcel order starts with
 * groupId, then assetId, on both the writing and reading side, so a change to one side must be
 * mirrored in the other.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GroupMonitoring implements Parcelable {

	public long assetId;
	public long groupId;
	public long assetSipId;
	public long groupSipId;
	
	public String assetName;
	public String groupName;
	
	public ArrayList <Long> scanGroupsIds;

	
	/**
	 * Starts with zero ids, empty names and an empty list, so toString prints empty names rather
	 * than "null" for a freshly built object.
	 */
	public GroupMonitoring() {
    	assetId = 0;
    	groupId = 0;
    	assetSipId = 0;
    	groupSipId = 0;
    	assetName = "";
    	groupName = "";
    	scanGroupsIds = new ArrayList<Long>();
	}
	
   public GroupMonitoring(Parcel in) {
       groupId = in.readLong();
       assetId = in.readLong();
       assetSipId = in.readLong();
       groupSipId = in.readLong();
       assetName = in.readString();
       groupName = in.readString();
       // The id list is read back as a Java-serialized ArrayList and cast unchecked.
       scanGroupsIds = (ArrayList<Long>) in.readSerializable();
   }

   public static final Creator<GroupMonitoring> CREATOR = new Creator<GroupMonitoring>() {
       public GroupMonitoring createFromParcel(Parcel in) {
           return new GroupMonitoring(in);
       }

       public GroupMonitoring[] newArray(int size) {
           return new GroupMonitoring[size];
       }
   };

   @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.groupId);
		out.writeLong(this.assetId);
		out.writeLong(this.assetSipId);
		out.writeLong(this.groupSipId);
		out.writeString(this.assetName);
		out.writeString(this.groupName);
		out.writeSerializable(this.scanGroupsIds);
	}
	
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append ("AssetId: ").append(this.assetId);
		sb.append (" | AssetSipId: ").append(this.assetSipId);
		sb.append (" | GroupId: ").append(this.groupId);
		sb.append (" | GroupSipId: ").append(this.groupSipId);
		sb.append (" | GroupName: ").append(this.groupName == null ? "null":this.groupName);
		sb.append (" | AssetName: ").append(this.assetName == null ? "null":this.assetName);
		return sb.toString();
	}
}
