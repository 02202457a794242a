/*
 * Models a group with its ids, name, call priority, boolean flags, and the ids and objects of its
 * member assets. Instances cross Android components as Parcelables: writeToParcel writes the
 * fields in one fixed order, and the Parcel constructor reads them back in that same order.
 * compareTo gives an ordering that puts ad-hoc groups first, then sorts by name. equals and
 * hashCode are built on compareTo, so equal groups share a hash code.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class Group implements Parcelable, Comparable<Group> {

	public long id;
	public long sipId;
	public boolean isInEmergency;
	public boolean isMonitored;
	public int groupCallPriority;
	public boolean isCategoryGroup;
	public boolean isVoiceGroup;
	public boolean isMessage;
    public boolean isAdHoc;
    public boolean isForceJoin;

	public String name;
    public boolean isLiveChecked;
    public boolean isFromDialog;
    public boolean isDynamicLandmarkChecked;
    public ArrayList<Long> assetIds;
    public ArrayList<Long> monitoringAssetsIds;
    public ArrayList<Asset> assets;
	
	/**
	 * id and sipId start at -1 and the three lists start empty, while name stays null; compareTo
	 * treats a null name as empty.
	 */
	public Group() {
        this.id = -1;
        this.sipId = -1;
        assetIds = new ArrayList<Long>();
        monitoringAssetsIds = new ArrayList<Long>();
        assets = new ArrayList<>();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; a mismatch in count or order
	 * would shift every later read onto the wrong bytes.
	 */
	public Group(Parcel in) {
		this.id = in.readLong();
        this.sipId = in.readLong();
		this.name = in.readString();
		this.isInEmergency = in.readByte() != 0;
		this.isVoiceGroup = in.readByte() != 0;
		this.isMonitored = in.readByte() != 0;
		this.groupCallPriority = in.readInt();
		this.isMessage = in.readByte() != 0;
		this.isCategoryGroup = in.readByte() != 0;
		this.isAdHoc = in.readByte() != 0;
        this.isForceJoin = in.readByte() != 0;
        this.isLiveChecked = in.readByte() != 0;
        this.isDynamicLandmarkChecked = in.readByte() != 0;
        this.isFromDialog = in.readByte() != 0;
        // The two id lists travel as Java-serialized objects, the assets as Parcelables.
        this.assetIds = (ArrayList<Long>) in.readSerializable();
        this.monitoringAssetsIds = (ArrayList<Long>) in.readSerializable();
        this.assets = in.createTypedArrayList(Asset.CREATOR);
	}

	public static final Creator CREATOR = new Creator() {
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		public Group[] newArray(int size) {
			return new Group[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.id);
        out.writeLong(this.sipId);
		out.writeString(this.name);
		out.writeByte((byte) (this.isInEmergency ? 1 : 0));
		out.writeByte((byte) (this.isVoiceGroup ? 1 : 0));
		out.writeByte((byte) (this.isMonitored ? 1 : 0));
		out.writeInt(this.groupCallPriority);
		out.writeByte((byte) (this.isMessage ? 1 : 0));
		out.writeByte((byte) (this.isCategoryGroup ? 1 : 0));
		out.writeByte((byte) (this.isAdHoc ? 1 : 0));
        out.writeByte((byte) (this.isForceJoin ? 1 : 0));
        out.writeByte((byte) (this.isLiveChecked ? 1 : 0));
        out.writeByte((byte) (this.isDynamicLandmarkChecked ? 1 : 0));
        out.writeByte((byte) (this.isFromDialog ? 1 : 0));
        out.writeSerializable(this.assetIds);
        out.writeSerializable(this.monitoringAssetsIds);
        out.writeTypedList(this.assets);
	}
	/**
	 * Scans assetIds linearly with Long.equals, which compares values rather than boxed
	 * references. The assets list is not consulted.
	 */
	public boolean isAssetIDinGroup(Long assetId){
		for (int i=0; i<assetIds.size(); i++){
			Long currentAssetId = assetIds.get(i);
			if (currentAssetId.equals(assetId)){
				return true;
			}
		}
		return false;
	}
		/**
		 * Both groups get an empty name in place of null, so the call writes to g2 as well as to
		 * this. isForceJoin, isLiveChecked, isDynamicLandmarkChecked, isFromDialog and the assets
		 * list take no part, so groups that differ only there compare as 0.
		 */
		public int compareTo (Group g2)  {
			if (this.name == null){
				this.name = "";
			}
			if (g2.name == null){
				g2.name = "";
			}
			
			// ad-hoc groups are ordered before regular ones
			if(g2.isAdHoc != this.isAdHoc){
				if (this.isAdHoc)
					return -1;
				else
					return 1;
			}

				
			// Names are ordered ignoring case. For example, "alpha" compared with "Beta" gives
			// a negative value. Ties fall back to the remaining fields, so only groups equal in
			// every field give 0.
			int c = this.name.toLowerCase().compareTo(g2.name.toLowerCase());
			// Breaks a case-only tie by exact comparison, so "Alpha" sorts before "alpha" because
			// uppercase letters have lower char values.
			if (c == 0) c = this.name.compareTo(g2.name);
			if (c == 0) c = Long.compare(this.id, g2.id);
			if (c == 0) c = Long.compare(this.sipId, g2.sipId);
			if (c == 0) c = Integer.compare(this.groupCallPriority, g2.groupCallPriority);
			if (c == 0) c = Boolean.compare(this.isInEmergency, g2.isInEmergency);
			if (c == 0) c = Boolean.compare(this.isCategoryGroup, g2.isCategoryGroup);
			if (c == 0) c = Boolean.compare(this.isVoiceGroup, g2.isVoiceGroup);
			if (c == 0) c = Boolean.compare(this.isMessage, g2.isMessage);
			if (c == 0) c = Boolean.compare(this.isMonitored, g2.isMonitored);
			// Reached only when every earlier key ties, so the in-place sort of the stored id
			// lists happens only for such pairs.
			if (c == 0) c = compareAssetsLists(this.assetIds, g2.assetIds);
			if (c == 0) c = compareAssetsLists(this.monitoringAssetsIds, g2.monitoringAssetsIds);
			return c;
	    }
	
	/**
	 * This method sorts both lists in place, so the caller's assetIds order changes. A shorter
	 * list ranks first. Equal sizes are ordered by the first differing element.
	 */
	private int compareAssetsLists (ArrayList<Long> a1, ArrayList<Long> a2) {
		if (a1.size() < a2.size()) {
			return -1;
		}
		else if (a1.size() > a2.size()) {
			return 1;
		}
		else {
			// For example, [3, 1] against [5, 2]: the sizes match, sorting gives [1, 3] and [2,
			// 5], and 1 < 2 returns -1.
			Collections.sort(a1);
			Collections.sort(a2);
			for(int i = 0; i < a1.size(); i++) {
				if (a1.get(i).longValue() != a2.get(i).longValue()) {
					return Long.compare(a1.get(i).longValue(), a2.get(i).longValue());
				}
			}
			return 0;
		}
	}
	
	   @Override
	    public boolean equals(Object o) { 
	    	// Two groups are equal exactly when compareTo returns 0, so this call may also replace
	    	// null names and sort both groups' id lists.
	    	Group g = (Group) o;
	        return this.compareTo(g) == 0;
	    }
	   
	   @Override
	    public int hashCode() {
	        // Uses only name; equal groups have identical names, since compareTo reaches 0 only
	        // after the exact name comparison ties.
	        int hash = 21 + name.hashCode();
	        return hash;
	    }
	   
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Id: ").append(id);
        sb.append(" | SipId: ").append(sipId);
		sb.append(" | Name: ").append(name);
		sb.append(" | CallPriority: ").append(groupCallPriority);
		sb.append(" | isVoiceGroup: ").append(isVoiceGroup ? "true" : "false");
		sb.append(" | isMonitored: ").append(isMonitored ? "true" : "false");
		sb.append(" | isMessage: ").append(isMessage ? "true" : "false");
		sb.append(" | isCategoryGroup: ").append(isCategoryGroup ? "true" : "false");
		sb.append(" | isAdHoc: ").append(isAdHoc ? "true" : "false");
		sb.append(" | isForceJoin: ").append(isForceJoin == false ? "false" : "true");
		return sb.toString();
	}


}
