/*
 * Feeds AlertsModule a list of definitions plus a previous and a current location, and records
 * each listener callback as a string, so one list shows which alerts fired and in what order. The
 * module is driven through its constructor alone, and alerts returns what it reported during that
 * call. The test walks from outside a geofence into it, then within it, then out below the speed
 * limit. It also checks that the deactivated and the server-side definitions add nothing.
 */
package com.quabevel.modules;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.AlertType;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.Position;
import com.quabevel.linx.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that turn two successive locations into speeding, geofence and landmark alerts. */
@RunWith(RobolectricTestRunner.class)
public class AlertsModuleTest {

    final Host host = new Host();

    /**
     * Each definition starts active and running on the device, and the test switches single flags
     * off per case. The type name doubles as the definition name, which the listener records.
     */
    static AlertDefinition definition(String type) {
        AlertDefinition definition = new AlertDefinition();
        definition.alertType = new AlertType();
        definition.alertType.name = type;
        definition.name = type;
        definition.isRunningOnDevice = true;
        return definition;
    }

    static Location at(double latitude, double longitude, float speed) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        return location;
    }

    static List<String> alerts(ArrayList<AlertDefinition> definitions, Location previous, Location current) {
        List<String> alerts = new ArrayList<>();
        // Note the argument order: current comes before previous, the reverse of this helper's
        // parameters.
        new AlertsModule(definitions, current, previous, new AlertsModule.AlertsListener() {
            @Override
            public void onSpeedingAlert(AlertDefinition ad) {
                alerts.add(ad.name);
            }

            @Override
            public void onLandmarkAlert(AlertDefinition ad, Landmark landmark, boolean enter) {
                alerts.add(ad.name + (enter ? " near" : " far"));
            }

            @Override
            public void onGeofenceAlert(AlertDefinition ad, Geofence geofence, boolean enter) {
                alerts.add(ad.name + (enter ? " in" : " out"));
            }
        });
        return alerts;
    }

    @Test
    public void alertsFireOnTransitionsAndAboveTheSpeedLimitOnly() {
        AlertDefinition speeding = definition("SPEEDING");
        speeding.maxSpeedInMiles = 50; // 80.47 km/h
        AlertDefinition depot = definition("GEOFENCE");
        depot.isMovingIn = true; // entering only
        depot.geofence = new Geofence();
        // The corners form a rectangle from latitude 52.3690 to 52.3720 and longitude 4.8900 to
        // 4.8990. The inside point 52.3705, 4.8945 is its centre, and the outside point 52.3600,
        // 4.8800 lies south-west of it.
        depot.geofence.points = new ArrayList<>(Arrays.asList(new Position(52.3690, 4.8900),
                new Position(52.3720, 4.8900), new Position(52.3720, 4.8990), new Position(52.3690, 4.8990)));
        AlertDefinition gate = definition("LANDMARK");
        gate.landmark = new Landmark();
        gate.landmark.location = new Position(52.3705, 4.8945);
        // The landmark is the rectangle's centre. The outside point is about 0.0105 degrees of
        // latitude (about 1.17 km) south and 0.0145 degrees of longitude (about 0.98 km) west,
        // roughly 1.5 km away, well beyond 805 m, so moving between them crosses the range.
        gate.landmarkRangeInMiles = 0.5; // 805 m
        AlertDefinition off = definition("SPEEDING");
        // off and serverSide are SPEEDING definitions too, so any second SPEEDING in a result
        // would have come from one of them.
        off.isDeactivated = true;
        AlertDefinition serverSide = definition("SPEEDING");
        serverSide.isRunningOnDevice = false;
        ArrayList<AlertDefinition> definitions = new ArrayList<>(Arrays.asList(speeding, depot, gate, off, serverSide));

        // The speeds 80.5 and 80.4 straddle the 80.47 km/h limit noted above.
        Location outside = at(52.3600, 4.8800, 80.5f);
        Location inside = at(52.3705, 4.8945, 80.5f);
        assertEquals(Arrays.asList("SPEEDING", "GEOFENCE in", "LANDMARK near"), alerts(definitions, outside, inside));
        // staying inside: only the speed counts
        assertEquals(Arrays.asList("SPEEDING"), alerts(definitions, inside, at(52.3706, 4.8946, 80.5f)));
        // leaving below the limit: the geofence does not report exits, the landmark does
        assertEquals(Arrays.asList("LANDMARK far"), alerts(definitions, inside, at(52.3600, 4.8800, 80.4f)));
    }
}
