/*
 * Holds one beacon's server record (identity, place, advertising interval, battery) together with
 * a live reading (RSSI, distance, detection time), and converts it to and from JSON, Android
 * Parcels and copies. fromJson splits the server's dotted identifier into a base identifier plus
 * either major/minor or an instance id. getProtocolIdentifier joins those parts back together, in
 * upper case, for outgoing JSON. writeToParcel and the Parcel constructor must keep one shared
 * field order. Equality goes through compareTo, and distanceComparator orders readings by
 * distance.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabevel.libs.SDebug;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class BeaconInfo implements Parcelable, Comparable<BeaconInfo> {
    public long id;
    public String identifier, major, minor, instanceId, name;
    public int typeId;
    public String building, floor, roomType, room;
    public double latitude, longitude;
    /**
     * Signal strength of the latest reading; it is written to hub JSON as RSSI_db.
     */
    public double rssi;
    /**
     * Estimated distance in centimetres; the default Integer.MAX_VALUE makes a beacon with no
     * reading sort last in distanceComparator.
     */
    public int distanceINcm;
    /**
     * Time of the latest detection; toString renders it through java.util.Date, so it is read as
     * epoch milliseconds.
     */
    public long detectionTime, advertisementMs;
    /**
     * -1 means the battery level is unknown; toJsonObject leaves out battery_percentage when it
     * holds that value.
     */
    public long batteryLevel = -1;

    /**
     * Every String field starts as "" rather than null, so the equals calls in compareTo and the
     * trim calls in getProtocolIdentifier can run on a fresh instance. advertisementMs starts at
     * 1000, the same fallback that fromJson uses.
     */
    public BeaconInfo(){
        this.id = -1;
        this.identifier = this.major = this.minor = this.instanceId = "";
        this.name = "";
        this.typeId = -1;
        this.building = this.floor = this.roomType = this.room = "";
        this.latitude = this.longitude = 0;
        this.rssi = Double.MIN_VALUE;
        this.distanceINcm = Integer.MAX_VALUE;
        this.detectionTime = 0;
        this.advertisementMs = 1000;
        this.batteryLevel = -1;
    }

    /**
     * Parcel reads are positional, so this order must match writeToParcel field for field;
     * reordering one side without the other shifts every later value.
     */
    public BeaconInfo(Parcel source) {
        this.id = source.readLong();
        this.name = source.readString();
        this.identifier = source.readString();
        this.major = source.readString();
        this.minor = source.readString();
        this.instanceId = source.readString();
        this.typeId = source.readInt();
        this.building = source.readString();
        this.floor = source.readString();
        this.roomType = source.readString();
        this.room = source.readString();
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
        this.rssi = source.readDouble();
        this.distanceINcm = source.readInt();
        this.detectionTime = source.readLong();
        this.advertisementMs = source.readLong();
        this.batteryLevel = source.readLong();
    }

    /**
     * minor takes precedence over instanceId. With identifier "abc", major "1" and minor "2" the
     * result is "ABC.1.2". With minor blank and instanceId "ff" it is "ABC.FF". With both blank it
     * is just "ABC".
     */
    public String getProtocolIdentifier(){
        String protocolIdentifier = identifier;
        if (minor != null && minor.trim().length() > 0)
            protocolIdentifier += "." + major + "." + minor;
        else if (instanceId != null && instanceId.trim().length() > 0)
            protocolIdentifier += "." + instanceId;

        return protocolIdentifier.toUpperCase();
    }

    /**
     * fromJson never throws; on bad input it returns a default instance, so this constructor then
     * copies defaults. rssi is not copied here.
     */
    public BeaconInfo(String server_beacon){
        BeaconInfo parsed = fromJson(server_beacon);

        this.id = parsed.id;
        this.identifier = parsed.identifier;
        this.major = parsed.major;
        this.minor = parsed.minor;
        this.instanceId = parsed.instanceId;
        this.name = parsed.name;
        this.typeId = parsed.typeId;
        this.building = parsed.building;
        this.floor = parsed.floor;
        this.roomType = parsed.roomType;
        this.room = parsed.room;
        this.latitude = parsed.latitude;
        this.longitude = parsed.longitude;
        this.distanceINcm = parsed.distanceINcm;
        this.detectionTime = parsed.detectionTime;
        this.advertisementMs = parsed.advertisementMs;
        this.batteryLevel = parsed.batteryLevel;
    }

    /**
     * Each key is optional: a missing key or a JSON null falls back to the same default the
     * no-argument constructor uses. Any exception, such as malformed JSON or a value of the wrong
     * type, is logged and produces a default BeaconInfo, so callers never get null.
     */
    public static BeaconInfo fromJson(String server_beacon) {
        try {
            BeaconInfo beacon = new BeaconInfo();
            JSONObject beaconJson = new JSONObject(server_beacon);

            beacon.id = (beaconJson.has("id") && !beaconJson.isNull("id")) ? beaconJson.getLong("id") : -1;
            beacon.name = (beaconJson.has("name") && !beaconJson.isNull("name")) ? beaconJson.getString("name") : "";

            String identifier = (beaconJson.has("identifier") && !beaconJson.isNull("identifier")) ? beaconJson.getString("identifier") : "";
            // split takes a regex, so the dot must be escaped
            String[] identifierSplit = identifier.split("\\.");
            // For a string made only of dots, split returns an empty array, and the raw string is
            // kept as the identifier.
            beacon.identifier = (identifierSplit.length > 0) ? identifierSplit[0] : identifier;
            // "ABC.1.2" gives major "1" and minor "2", and "ABC.FF" gives instanceId "FF". Parts
            // after the third are dropped, so "ABC.1.2.9" still yields major "1" and minor "2".
            if (identifierSplit.length > 2){
                beacon.major = identifierSplit[1];
                beacon.minor = identifierSplit[2];
            }
            else if (identifierSplit.length > 1)
                beacon.instanceId = identifierSplit[1];


            beacon.typeId = (beaconJson.has("beacon_type_id") && !beaconJson.isNull("beacon_type_id")) ? beaconJson.getInt("beacon_type_id") : -1;
            beacon.building = (beaconJson.has("building") && !beaconJson.isNull("building")) ? beaconJson.getString("building") : "";
            beacon.floor = (beaconJson.has("floor") && !beaconJson.isNull("floor")) ? beaconJson.getString("floor") : "";
            beacon.roomType = (beaconJson.has("room_type") && !beaconJson.isNull("room_type")) ? beaconJson.getString("room_type") : "";
            beacon.room = (beaconJson.has("room") && !beaconJson.isNull("room")) ? beaconJson.getString("room") : "";
            beacon.latitude = (beaconJson.has("latitude") && !beaconJson.isNull("latitude")) ? beaconJson.getDouble("latitude") : 0;
            beacon.longitude = (beaconJson.has("longitude") && !beaconJson.isNull("longitude")) ? beaconJson.getDouble("longitude") : 0;
            beacon.advertisementMs = (beaconJson.has("advertising_interval_ms") && !beaconJson.isNull("advertising_interval_ms")) ? beaconJson.getLong("advertising_interval_ms") : 1000;
            beacon.batteryLevel = (beaconJson.has("battery_percentage") && !beaconJson.isNull("battery_percentage")) ? beaconJson.getLong("battery_percentage") : -1;

            return beacon;

        } catch (Exception e) {
            SDebug.Error("BeaconInfo", "Unable to parse Beacon Json: " + e.toString());
            e.printStackTrace();
            return new BeaconInfo();
        }
    }

    /**
     * Copies the live reading fields (rssi, detectionTime) as well as the server fields. Strings
     * are immutable, so sharing them needs no deep copy.
     */
    public BeaconInfo copy(){
        BeaconInfo beacon = new BeaconInfo();
        beacon.advertisementMs = this.advertisementMs;
        beacon.name = this.name;
        beacon.distanceINcm = this.distanceINcm;
        beacon.id = this.id;
        beacon.detectionTime = this.detectionTime;
        beacon.minor = this.minor;
        beacon.major = this.major;
        beacon.instanceId = this.instanceId;
        beacon.identifier = this.identifier;
        beacon.rssi = this.rssi;
        beacon.building = this.building;
        beacon.floor = this.floor;
        beacon.room = this.room;
        beacon.roomType = this.roomType;
        beacon.latitude = this.latitude;
        beacon.longitude = this.longitude;
        beacon.typeId = this.typeId;
        beacon.batteryLevel = this.batteryLevel;

        return beacon;
    }

    /**
     * The field order here is the contract that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.identifier);
        dest.writeString(this.major);
        dest.writeString(this.minor);
        dest.writeString(this.instanceId);
        dest.writeInt(this.typeId);
        dest.writeString(this.building);
        dest.writeString(this.floor);
        dest.writeString(this.roomType);
        dest.writeString(this.room);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.rssi);
        dest.writeInt(this.distanceINcm);
        dest.writeLong(this.detectionTime);
        dest.writeLong(this.advertisementMs);
        dest.writeLong(this.batteryLevel);
    }

    /**
     * Android requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BeaconInfo> CREATOR = new Parcelable.Creator<BeaconInfo>() {

        @Override
        public BeaconInfo createFromParcel(Parcel source) {
            return new BeaconInfo(source);
        }

        @Override
        public BeaconInfo[] newArray(int size) {
            return new BeaconInfo[size];
        }
    };

    @Override
    public String toString() {
        return "id: " + id +
                " | name: " + ((name != null) ? name : "null") +
                " | identifier: " + ((identifier != null) ? identifier : "null") +
                " | major: " + ((major != null) ? major : "null") +
                " | minor: " + ((minor != null) ? minor : "null") +
                " | instanceId: " + ((instanceId != null) ? instanceId : "null") +
                " | beaconTypeId: " + typeId +
                " | building: " + ((building != null) ? building : "null") +
                " | floor: " + ((floor != null) ? floor : "null") +
                " | roomType: " + ((roomType != null) ? roomType : "null") +
                " | room: " + ((room != null) ? room : "null") +
                " | rssi: " + rssi +
                " | distanceINcm: " + distanceINcm +
                " | detectionTime: " + new Date(detectionTime) +
                " | advertismentMS: " + advertisementMs +
                " | lat,lng: [" + latitude + "," + longitude + "]" +
                " | battery_percentage: " + batteryLevel;
    }


    /**
     * Sends only id, RSSI and distance. If put or serialization throws, the method returns an
     * empty string instead of JSON.
     */
    public String toHubJson(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
            jsonObj.put("RSSI_db", rssi);
            jsonObj.put("distance_cm", distanceINcm);
            return jsonObj.toString(0);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Uses the joined protocol identifier, not the bare identifier field. Exceptions are
     * swallowed, so the object holds whatever was added before the failure.
     */
    public JSONObject toJsonObject(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
            jsonObj.put("identifier", getProtocolIdentifier());
            jsonObj.put("RSSI_db", rssi);
            jsonObj.put("distance_cm", distanceINcm);
            if (batteryLevel != -1) jsonObj.put("battery_percentage", batteryLevel);
        }catch (Exception e){

        }

        return jsonObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Not an ordering: the result is 0 when every listed field matches, and 1 otherwise, whichever
     * side is larger. detectionTime is not compared, so two readings that differ only in time
     * count as equal. The String fields of this instance must be non-null.
     */
    @Override
    public int compareTo(BeaconInfo other) {
        boolean equal =
             this.id == other.id &&
             this.identifier.equals(other.identifier) &&
             this.major.equals(other.major) &&
             this.minor.equals(other.minor) &&
             this.instanceId.equals(other.instanceId) &&
             this.name.equals(other.name) &&
             this.typeId == other.typeId &&
             this.building.equals(other.building) &&
             this.floor.equals(other.floor) &&
             this.roomType.equals(other.roomType) &&
             this.room.equals(other.room) &&
             this.latitude == other.latitude &&
             this.longitude == other.longitude &&
             this.rssi == other.rssi &&
             this.distanceINcm == other.distanceINcm &&
             this.advertisementMs == other.advertisementMs &&
             this.batteryLevel == other.batteryLevel;

        return (equal) ? 0 : 1;
    }

    /**
     * Delegates to compareTo, so o must be a BeaconInfo.
     */
    @Override
    public boolean equals(Object o){
        BeaconInfo other = (BeaconInfo) o;
        return (compareTo(other) == 0);
    }

    /**
     * Built only from fields that compareTo also checks, so equal beacons hash alike. For example,
     * id 3, typeId 2, rssi -70.6 and distance 150 give 9 + 2 - 70 + 150 = 91.
     */
    @Override
    public int hashCode(){
        return (int) (this.id * this.id + this.typeId + (int) this.rssi + this.distanceINcm);
    }

    /**
     * isAsc is true, so nearer beacons come first: 120 cm sorts before 300 cm. Ties return 0.
     */
    public static Comparator<BeaconInfo> distanceComparator = new Comparator<BeaconInfo>() {
        boolean isAsc = true;
        @Override
        public int compare(BeaconInfo o1, BeaconInfo o2) {
            if (o1.distanceINcm == o2.distanceINcm)
                return 0;
            else  {
                int return_value = (o1.distanceINcm < o2.distanceINcm) ? -1 : 1;
                return (isAsc) ? return_value : (return_value * -1);
            }
        }
    };
}
