/*
 * Records the latest known state of one asset: nine Boolean flags, a position and two timestamps,
 * keyed by assetId. It is parcelled with the dates flattened to epoch milliseconds. compareTo and
 * equals only report whether assetId and the flags match, and clone yields a shallow copy.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class LastStatus implements Parcelable, Comparable<LastStatus>, Cloneable {
	
	public long assetId;
	public Boolean isOn;
	public Boolean isStolen;
	public Boolean isEmergency;
	public Boolean isEnabled;
	public Boolean isDnd;
	public Boolean isLoneWorker;
	public Boolean isManDown;
	public Boolean isPhoneDrop;
	public Boolean isMotionless;
	
	public Position position;
	public Date arsTime;
	public Date noGPSFixTime;
	
	/**
	 * isEnabled starts true and the other flags false; both dates are set to the moment of
	 * construction.
	 */
	public LastStatus () {
		assetId = 0;
		isOn = false;
		isStolen = false;
		isEnabled = true;
		isDnd = false;
		isEmergency = false;
		isLoneWorker = false;
		isManDown = false;
		isPhoneDrop = false;
		isMotionless = false;
		position = new Position();
		arsTime = new Date();
		noGPSFixTime = new Date();
	}
	

	public LastStatus (Parcel in) {
		assetId = in.readLong();
		position = in.readParcelable(Position.class.getClassLoader());
		// Dates are rebuilt from the millisecond values that writeToParcel stores with getTime, so
		// this read order must stay in step with that write order.
		arsTime = new Date (in.readLong());
		noGPSFixTime = new Date (in.readLong());
		isOn = in.readByte() != 0;
		isStolen = in.readByte() != 0;
		isEnabled = in.readByte() != 0;
		isDnd = in.readByte() != 0;
		isEmergency = in.readByte() != 0;
		isLoneWorker = in.readByte() != 0;
		isManDown = in.readByte() != 0;
		isPhoneDrop = in.readByte() != 0;
		isMotionless = in.readByte() != 0;
	}

    public static final Parcelable.Creator<LastStatus> CREATOR = new Parcelable.Creator<LastStatus>() {
        public LastStatus createFromParcel(Parcel in) {
            return new LastStatus(in);
        }

        public LastStatus[] newArray(int size) {
            return new LastStatus[size];
        }
    };

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeLong(this.assetId);
		out.writeParcelable(this.position, i);
		out.writeLong(this.arsTime.getTime());
		out.writeLong(this.noGPSFixTime.getTime());
		
		// Each Boolean is unboxed and stored as one byte, 1 for true and 0 for false.
		out.writeByte((byte) (this.isOn ? 1 : 0));
		out.writeByte((byte) (this.isStolen ? 1 : 0));
		out.writeByte((byte) (this.isEnabled ? 1 : 0));
		out.writeByte((byte) (this.isDnd ? 1 : 0));
		out.writeByte((byte) (this.isEmergency ? 1 : 0));
		out.writeByte((byte) (this.isLoneWorker ? 1 : 0));
		out.writeByte((byte) (this.isManDown ? 1 : 0));
		out.writeByte((byte) (this.isPhoneDrop ? 1 : 0));
		out.writeByte((byte) (this.isMotionless ? 1 : 0));
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Id: ").append(this.assetId);
		sb.append(" | IsOn: ").append(this.isOn ? "true": "false");
		sb.append(" | IsStolen: ").append(this.isStolen ? "true": "false");
		sb.append(" | IsEnabled: ").append(this.isEnabled ? "true": "false");
		sb.append(" | IsDnd: ").append(this.isDnd ? "true": "false");
		sb.append(" | IsEmergency: ").append(this.isEmergency ? "true": "false");
		sb.append(" | IsLoneWorker: ").append(this.isLoneWorker ? "true": "false");
		sb.append(" | IsManDown: ").append(this.isManDown ? "true": "false");
		sb.append(" | IsPhoneDrop: ").append(this.isPhoneDrop ? "true": "false");
		sb.append(" | IsMotionless: ").append(this.isMotionless ? "true": "false");
        sb.append(" | Position: ").append(this.position != null ? this.position.toString() : "null");
        sb.append(" | ArsTime: ").append(this.arsTime != null ? this.arsTime.toString() : "null");
        sb.append(" | NoGPSFixTime: ").append(this.noGPSFixTime != null ? this.noGPSFixTime.toString() : "null");
		return sb.toString();
	}


	/**
	 * Compares assetId and the nine flags with ==; position, arsTime and noGPSFixTime are ignored.
	 * The result is 0 on a match and 1 otherwise, never negative, so it signals sameness rather
	 * than order.
	 */
	public int compareTo(LastStatus a2) {
		if ((this.assetId == a2.assetId) && 
			(this.isOn == a2.isOn) &&
			(this.isStolen == a2.isStolen) &&
			(this.isEmergency == a2.isEmergency) &&
			(this.isEnabled == a2.isEnabled) &&
			(this.isDnd == a2.isDnd) &&
			(this.isLoneWorker == a2.isLoneWorker) &&
			(this.isManDown == a2.isManDown) &&
			(this.isPhoneDrop == a2.isPhoneDrop) &&
			(this.isMotionless == a2.isMotionless)
		 ) 
		return 0;
		else
			return 1;
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares its position and Date objects with
	 * the original; changing the copy's position in place also changes the original's. Returns
	 * null if cloning is refused.
	 */
	public LastStatus clone() {
		LastStatus ls = null;
		try {
			ls = (LastStatus)super.clone();
		}
		catch (CloneNotSupportedException e) {
			ls = null;
		}
		return ls;
	}

	/**
	 * Equality follows compareTo, so two statuses for the same asset with identical flags are
	 * equal even if their positions or times differ.
	 */
	@Override
	   public boolean equals(Object o) { 
	    	LastStatus l = (LastStatus) o;
	        return this.compareTo(l) == 0;
	    }
	   
	   @Override
	    public int hashCode() {
	        // Folds the 64-bit assetId into an int by XORing its high and low halves, then adds
	        // 21; assetId 5 gives 21 + 5 = 26. Equal statuses share assetId, so they hash alike.
	        int hash = 21 + (int) (assetId ^ (assetId >>> 32));
	        return hash;
	    }
}
