/*
 * Bundles one location fix with the detected activity and the beacons seen with it, as the unit
 * that LocationQueue buffers and sends to the hub.
 */
package com.quabevel.locationqueue;

import android.location.Location;

import com.google.android.gms.location.DetectedActivity;
import com.quabevel.classes.BeaconInfo;

import java.util.ArrayList;

public class LocationData {

    public Location location;
    public DetectedActivity detectedActivity;
    public ArrayList<BeaconInfo> beaconList;

    public LocationData(Location location, DetectedActivity detectedActivity,ArrayList<BeaconInfo> beaconList) {
        this.location = location;
        this.detectedActivity=detectedActivity;
        this.beaconList = beaconList;
    }

}
