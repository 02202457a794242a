/*
 * Holds one emergency alert (sequence id, type, position, speed, user id, alias and status) behind
 * getters and setters. It is passed between components as a Parcel, with writeToParcel and the
 * Parcel constructor sharing one field order and CREATOR building the instances. The type travels
 * as its constant name, and an empty string is written when the type is null.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabevel.enums.EmergencyType;

/**
 * this class manages the emergency alert info.
 *
 */
public class Emergency implements Parcelable {
	
    /**
     * Position and speed are boxed Doubles. writeToParcel unboxes them, so they must be non-null
     * when the object is parcelled.
     */
    private String sequenceId;
    private EmergencyType emergencyType;
    private Double latitude;
    private Double longitude;
    private Double speed;
    private long userId;
    private String alias;
    private String status;
    
    
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getSequenceId() {
		return sequenceId;
	}
	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getSpeed() {
		return speed;
	}
	public void setSpeed(Double speed) {
		this.speed = speed;
	}
	public EmergencyType getEmergencyType() {
		return emergencyType;
	}
	public void setEmergencyType(EmergencyType type) {
		this.emergencyType = type;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Default ctor
	 */
	public Emergency() {
		// Sets every field so a fresh alert can be parcelled at once: zeros for the ids and
		// position, UNKNOWN type, an empty alias and status OFF.
		setSequenceId("");
		setUserId(0);
		setSpeed(0D);
		setLatitude(0D);
		setLongitude(0D);
		setEmergencyType(EmergencyType.UNKNOWN);
		setAlias("");
		setStatus("OFF");
	}
	
	/**
	 * Ctor
	 */
	public Emergency(Parcel src) {
		// Reads in the order writeToParcel writes: sequence id, user id, speed, latitude,
		// longitude, type name, alias, status.
		setSequenceId(src.readString());
		setUserId(src.readLong());
		setSpeed(src.readDouble());
		setLatitude(src.readDouble());
		setLongitude(src.readDouble());
		// valueOf throws for any name that is not a constant. The "" written when the type was
		// null is read back as a null type.
		String type = src.readString();
		setEmergencyType("".equals(type) ? null : EmergencyType.valueOf(type));
		setAlias(src.readString());
		setStatus(src.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getSequenceId());
		dest.writeLong(getUserId());
		dest.writeDouble(getSpeed());
		dest.writeDouble(getLatitude());
		dest.writeDouble(getLongitude());
		// name() is written rather than toString() because valueOf on the reading side matches
		// only the declared constant name.
		dest.writeString(emergencyType == null ? "" : emergencyType.name());
		dest.writeString(getAlias());
		dest.writeString(getStatus());
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Emergency createFromParcel(Parcel source) {
			return new Emergency(source);
		}

		@Override
		public Emergency[] newArray(int size) {
			return new Emergency[size];
		}
		
	};
	
	/**
	 * Lists the id, user id, speed, coordinates and type, but not the alias or status. A null type
	 * prints as null.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SeqId: ");
		builder.append(this.sequenceId);
		builder.append(" | AssetId: ");
		builder.append(this.userId);
		builder.append(" | Speed: ");
		builder.append(this.speed);
		builder.append(" | Latitude: ");
		builder.append(this.latitude);
		builder.append(" | Longitude: ");
		builder.append(longitude);
		builder.append(" | EmergencyType: ");
		builder.append(emergencyType != null ? emergencyType.toString() : "null");
		
		return builder.toString();
	}


    
    
}
