package com.quabevel.helpers;

import android.location.Location;

/**
 * Location calculations.
 */
public class LocationHelper {

    /**
     * @return The distance between the two locations in whole meters (rounded), or 0 when one of
     * them is null.
     */
    public static long distanceInMeters(Location from, Location to) {
        if (from == null || to == null) {
            return 0;
        }
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), results);
        // distanceBetween gives meters as a float, and Math.round rounds half up, so 12.5 m gives
        // 13.
        return Math.round(results[0]);
    }
}
