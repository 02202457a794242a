/*
 * Evaluates a device's alert definitions against two positions, the previous and the current fix,
 * and reports each hit to a listener, all inside the constructor, so each new instance is one
 * evaluation pass. Speeding alerts compare only the current speed with a limit. Landmark and
 * geofence alerts fire only when the side changes between the two fixes: landmarks use a
 * great-circle distance against a radius, and geofences use an even-odd crossing test on a
 * polygon. Static helpers pick the first lone-worker, man-down or emergency definition from a
 * list.
 */
package com.quabevel.modules;

import android.location.Location;

import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.Position;
import com.quabevel.libs.SDebug;

import java.util.ArrayList;

public class AlertsModule {

    private static String TAG = AlertsModule.class.getSimpleName();

    //  DEFINE CALLBACKS ---
    //------------------------------------------------------------------
    //------------------------------------------------------------------

    public interface AlertsListener {

        public void onSpeedingAlert(AlertDefinition ad);
        /**
         * enter is true when moving into the landmark range or geofence and false when leaving it.
         */
        public void onLandmarkAlert(AlertDefinition ad, Landmark landmark, boolean enter);
        public void onGeofenceAlert(AlertDefinition ad, Geofence geofence, boolean enter);
    }
    public AlertsListener mDelegate = null;

    public void setAlertsDelegate(AlertsListener del) {
        mDelegate = del;
    }

    //------------------------------------------------------------------
    //------------------------------------------------------------------

    public AlertsModule(ArrayList<AlertDefinition> alerts, Location current, Location previous, AlertsListener listener) {

        // Every result goes to this listener argument; with a null listener no definition is
        // examined at all.
        if (listener == null) return;

        for (AlertDefinition alertDef : alerts) {

            // Definitions not running on this device, or deactivated, never raise any of the three
            // alert kinds.
            if (!alertDef.isRunningOnDevice || alertDef.isDeactivated) continue;

            // -------------
            // Speeding ?
            // -------------
            if (alertDef.alertType.name.equals("SPEEDING")) {

                // LocationModule already stores the speed in km/h.
                double speedKMH = current.getSpeed();
                // Converts the limit from miles per hour to km/h, so 60 becomes 96.56. The speed
                // must be strictly above it, and the alert fires again on every pass that is still
                // over, since only the current fix is looked at.
                double maxKMH = alertDef.maxSpeedInMiles*1.609344;
                if (maxKMH < speedKMH) {
                    listener.onSpeedingAlert(alertDef);
                }
            }

            // -------------
            // Landmark ?
            // -------------
            else if (alertDef.alertType.name.equals("LANDMARK")) {

                // A definition lacking its landmark, or that landmark's location, is logged and
                // skipped rather than compared.
                if ((alertDef.landmark == null) || (alertDef.landmark.location == null)) {
                    SDebug.Error(TAG, (alertDef.landmark == null ? "definition.landmark " : "definition.landmark.location") + "is null");
                    continue;
                }

                Location landmarkLocation = new Location("");
                landmarkLocation.setLatitude(alertDef.landmark.location.latitude);
                landmarkLocation.setLongitude(alertDef.landmark.location.longitude);

                // Both fixes are measured against the same circle. Landmark alerts ignore
                // isMovingIn and isMovingOut and report both arriving and leaving.
                boolean isLocationBefore = isLocationInLandmarkRadius(landmarkLocation, previous, alertDef.landmarkRangeInMiles);
                boolean isLocationAfter  = isLocationInLandmarkRadius(landmarkLocation, current,  alertDef.landmarkRangeInMiles);

                // Notify
                if (isLocationBefore && !isLocationAfter) {
                    // Inside before and outside now is a departure (enter false), and the reverse
                    // is an arrival (enter true). Staying on the same side reports nothing.
                    SDebug.Error(TAG, "LANDMARK -- FAR -- ALERT DETECTED for "+alertDef.landmark.name);
                    listener.onLandmarkAlert(alertDef, alertDef.landmark, false);
                }
                else if (!isLocationBefore && isLocationAfter) {
                    SDebug.Error(TAG, "LANDMARK -- NEAR -- ALERT DETECTED for "+alertDef.landmark.name);
                    listener.onLandmarkAlert(alertDef, alertDef.landmark, true);
                }
            }

            // -------------
            // Geofence ?
            // -------------
            else if (alertDef.alertType.name.equals("GEOFENCE")) {

                if ((alertDef.geofence == null) || (alertDef.geofence.points == null)) {
                    // A definition with no geofence or no point list is logged and skipped, so
                    // isInsidePolygon never gets a null list.
                    SDebug.Error(TAG, (alertDef.geofence == null ? "definition.geofence " : "definition.geofence.points") + "is null");
                    continue;
                }

                boolean isInsideBefore = isInsidePolygon(alertDef.geofence.points, previous);
                boolean isInsideAfter = isInsidePolygon(alertDef.geofence.points, current);

                // Notify
                if (alertDef.isMovingOut) {
                    // Leaving is reported only for definitions flagged isMovingOut, and arriving
                    // only for isMovingIn. At most one can fire per pass, because they need
                    // opposite transitions.
                    if (isInsideBefore && !isInsideAfter) {
                        SDebug.Error(TAG, "GEOFENCE -- OUT -- ALERT DETECTED for "+alertDef.geofence.name);
                        listener.onGeofenceAlert(alertDef, alertDef.geofence, false);
                    }
                }
                if (alertDef.isMovingIn) {
                    if (!isInsideBefore && isInsideAfter) {
                        SDebug.Error(TAG, "GEOFENCE -- IN -- ALERT DETECTED for "+alertDef.geofence.name);
                        listener.onGeofenceAlert(alertDef, alertDef.geofence, true);
                    }
                }
            }
        }
    }

    //------------------------------------------------------------------
    //------------------------------------------------------------------

    public static boolean isLocationInLandmarkRadius(Location locA, Location locB, double landmarkRangeInMiles) {

        // The range is inclusive: 0.5 miles gives 0.804672 km, so a point 804.672 m away or closer
        // counts as inside.
        double rangeInKilometers = landmarkRangeInMiles * 1.609344;
        double distanceInMeters = meterDistanceBetweenPoints(locA.getLatitude(), locA.getLongitude(), locB.getLatitude(), locB.getLongitude());

        return distanceInMeters <= rangeInKilometers * 1000;
    }

    /**
     * Uses the spherical law of cosines. t1 + t2 reduces to cos(lat_a)·cos(lat_b)·cos(lng_a −
     * lng_b), and t3 adds sin(lat_a)·sin(lat_b). The acos of the sum is the central angle, which
     * is scaled by a 6366000 m earth radius. Identical points give acos(1) = 0 m.
     */
    private static double meterDistanceBetweenPoints(double lat_a, double lng_a, double lat_b, double lng_b) {

        // degrees per radian
        double pk = 57.29578f;
        // Each coordinate is turned from degrees into radians before the trigonometry.
        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        return Math.acos(t1 + t2 + t3) * 6366000.0;
    }

    //------------------------------------------------------------------
    //------------------------------------------------------------------

    public static boolean isInsidePolygon(ArrayList<Position> points, Location location) {

        // Casts a ray from the location toward increasing latitude and flips inside at each
        // polygon edge it crosses, so an odd count means inside. An empty list tests no edges and
        // returns false.
        int vertexCount = points.size();

        boolean inside = false;
        // lineIdx2 trails lineIdx by one vertex and starts at the last one, so the closing edge
        // from the last vertex back to the first is tested too.
        for (int lineIdx = 0, lineIdx2 = vertexCount-1; lineIdx < vertexCount; lineIdx2 = lineIdx++) {
            // An edge counts only if its two end longitudes straddle the location's, which also
            // keeps the divisor non-zero. The edge's interpolated latitude at that longitude must
            // then lie above the location's latitude.
            if (((points.get(lineIdx).longitude > location.getLongitude()) != (points.get(lineIdx2).longitude > location.getLongitude())) && (location.getLatitude() < (points.get(lineIdx2).latitude - points.get(lineIdx).latitude) * (location.getLongitude() - points.get(lineIdx).longitude) / (points.get(lineIdx2).longitude - points.get(lineIdx).longitude) + points.get(lineIdx).latitude)) {
                inside = !inside;
            }
        }
        return inside;
    }

    //------------------------------------------------------------------
    //------------------------------------------------------------------

    public static AlertDefinition getLoneWorkerAlertDefinition(ArrayList<AlertDefinition> alertDefinitions, boolean includeDeactivated) {

        // Returns the first match in list order, or null. Deactivated definitions are skipped
        // unless includeDeactivated is set, and isRunningOnDevice is not checked here.
        for (AlertDefinition definition : alertDefinitions) {
            if (!includeDeactivated) {
                if (definition.isDeactivated) {
                    continue;
                }
            }
            if (definition.alertType.name.equals("LONE-WORKER")) {
                return definition;
            }
        }

        return null;
    }

    /**
     * Same search as getLoneWorkerAlertDefinition, but for type MAN-DOWN.
     */
    public static AlertDefinition getManDownAlertDefinition(ArrayList<AlertDefinition> alertDefinitions, boolean includeDeactivated) {

        for (AlertDefinition definition : alertDefinitions) {
            if (!includeDeactivated) {
                if (definition.isDeactivated) {
                    continue;
                }
            }
            if (definition.alertType.name.equals("MAN-DOWN")) {
                return definition;
            }
        }

        return null;
    }

    /**
     * Unlike the two lookups above, only definitions running on this device can match; deactivated
     * ones still need includeDeactivated.
     */
    public static AlertDefinition getEmergencyAlertDefinition(ArrayList<AlertDefinition> alertDefinitions, boolean includeDeactivated) {

        for (AlertDefinition definition : alertDefinitions) {
            if (definition.isRunningOnDevice) {
                if (includeDeactivated || !definition.isDeactivated) {
                    if (definition.alertType.name.equals("EMERGENCY")) {
                        return definition;
                    }
                }
            }
        }

        return null;
    }
}
