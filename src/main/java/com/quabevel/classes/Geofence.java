/*
 * Describes a named polygon on a map as a list of Position points with fill and edge colours and
 * an opacity, and carries it between components as a Parcelable. compareTo and equals treat two
 * geofences as the same when id, name and the set of points match, ignoring point order,
 * duplicates, colours and opacity, and they print any points found on only one side.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Geofence implements Parcelable, Comparable<Geofence> {

    public long id;
    public String name;
    public String fillHexColor;
    public String edgeHexColor;
    public float opacity;

    /**
     * The field initializer matters for the Parcel constructor: readList adds into an existing
     * list, so points must already be non-null before it runs.
     */
    public ArrayList<Position> points = new ArrayList<>();

    public Geofence() {
        this.id = 0l;
        this.name = "";
        this.points = new ArrayList<>();
        this.fillHexColor = "#FF0000";
        this.edgeHexColor = "#000000";
        // Colours default to red fill with a black edge; opacity starts at 70.0.
        this.opacity = 70.0f;
    }

    public Geofence(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        // Position elements are restored with Position's class loader, following the order of the
        // writeList call in writeToParcel.
        in.readList(points, Position.class.getClassLoader());
        this.fillHexColor = in.readString();
        this.edgeHexColor = in.readString();
        this.opacity = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeList(this.points);
        dest.writeString(this.fillHexColor);
        dest.writeString(this.edgeHexColor);
        dest.writeFloat(this.opacity);
    }

    public static final Creator<Geofence> CREATOR = new Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel in) {
            return new Geofence(in);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };

    @Override
    public int compareTo(Geofence o) {
        //Compare points lists
        Set<Position> oldSet = new HashSet<Position>(this.points);
        // oldSet becomes the points shared by both sides. Removing those leaves originalSet with
        // this geofence's extra points and newSet with the other's. Matching relies on Position's
        // equals and hashCode.
        Set<Position> originalSet = new HashSet<Position>(this.points);
        Set<Position> newSet = new HashSet<Position>(o.points);

        oldSet.retainAll(newSet);
        originalSet.removeAll(oldSet);

        for (Position p : originalSet)
            System.out.println(String.format("[O] Position %s not present in current Geo", p.toString()));

        newSet.removeAll(oldSet);

        for (Position p : newSet)
            System.out.println(String.format("[N] Position %s not present in new Geo", p.toString()));

        // Returns 1 for any difference and 0 otherwise. For example, points [A,B,A] against [B,A]
        // with the same id and name give two empty difference sets and return 0.
        return !originalSet.isEmpty() || !newSet.isEmpty() || !this.name.equals(o.name) || this.id != o.id ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        return this.compareTo((Geofence) o) == 0;
    }

    @Override
    public int hashCode() {
        int result = 21;
        // Uses only name. This is still consistent with equals, because equal geofences must have
        // equal names.
        result = result + this.name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Id: " + this.id
                + " | Name: " + (this.name == null ? "null" : this.name)
                + " | Points: " + printPoints();
    }

    private String printPoints() {
        String points = "";
        for (Position p : this.points) {
            points += "[" + p.latitude + "," + p.longitude + "],";
        }
        // Drops the trailing comma, so two points print as "[1.0,2.0],[3.0,4.0]" and an empty list
        // prints as "".
        return points.endsWith(",") ? points.substring(0, points.length() - 1) : points;
    }
}
