/*
 * Describes a named landmark: an id, a radius, a Position and an account-sharing flag, passed
 * between Android components as a Parcelable. equals and hashCode rest on compareTo and on the
 * name.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Landmark implements Parcelable, Comparable<Landmark> {
	
	public long id;
	public long radius;
	public boolean isSharedWithAccount;
	public Position location;
	public String name;
	
	public Landmark () {
		id = 0;
		radius = 0;
		isSharedWithAccount = false;
		location = new Position();
		name = "";
	}
	
	public Landmark (Parcel in) {
		id = in.readLong();
		radius = in.readLong();
		isSharedWithAccount = in.readByte() != 0;
		// The nested Position is read with its own class loader, matching writeParcelable in
		// writeToParcel.
		location = in.readParcelable(Position.class.getClassLoader());
		name = in.readString();
	}

    public static final Parcelable.Creator<Landmark> CREATOR = new Parcelable.Creator<Landmark>() {
        public Landmark createFromParcel(Parcel in) {
            return new Landmark(in);
        }

        public Landmark[] newArray(int size) {
            return new Landmark[size];
        }
    };

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeLong(this.id);
		out.writeLong(this.radius);
		out.writeByte((byte) (this.isSharedWithAccount ? 1 : 0));
		out.writeParcelable(this.location, i);
		out.writeString(this.name);
	}
	
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append("Radius: ").append (this.radius);
		sb.append(" | Id: ").append(this.id);
		sb.append(" | Name: ").append(this.name == null ? "null" : this.name);
		sb.append(" | Location: ").append(this.location != null ? this.location : "null");
		return sb.toString();
	}

	/**
	 * Gives only 0 or 1. It returns 0 when name, radius, latitude and longitude all match, and 1
	 * otherwise, so a.compareTo(b) and b.compareTo(a) can both be 1. id and isSharedWithAccount
	 * are ignored.
	 */
	@Override
	public int compareTo(Landmark l2) {
		if (!this.name.equals(l2.name)
				|| this.radius != l2.radius
				|| this.location.latitude != l2.location.latitude 
				|| this.location.longitude != l2.location.longitude
				){
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	   public boolean equals(Object o) {
		// Null or any other class counts as unequal before the cast; otherwise equality follows
		// compareTo.
		if (o == null || o.getClass() != this.getClass())
			return false;
	   	Landmark l = (Landmark) o;
	        return this.compareTo(l) == 0;
	    }
	   
	   @Override
	    public int hashCode() {
	        // Based on name alone, which compareTo requires to match, so equal landmarks hash
	        // alike.
	        int hash = 21 + name.hashCode();
	        return hash;
	    }
}
