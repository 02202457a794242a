/*
 * Holds one alert event waiting to be sent: its type text, where it happened, the matching alert
 * definition, a flag and the beacons seen at that time.
 */
package com.quabevel.locationqueue;

import android.location.Location;

import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.BeaconInfo;

import java.util.ArrayList;

public class AlertEventData {

    public String type;
    public Location location;
    public AlertDefinition alertDefinition;
    /**
     * LocationQueue sets this to going inside for geofence events and to near for landmark events,
     * and sets it to true for speeding events.
     */
    public boolean  flag;
    public ArrayList<BeaconInfo> beaconList;

    public AlertEventData(String type, Location location,AlertDefinition alertDefinition,
                          boolean  flag,ArrayList<BeaconInfo> beaconList) {
        this.type = type;
        this.location = location;
        this.alertDefinition=alertDefinition;
        this.flag = flag;
        this.beaconList = beaconList;
    }

}
