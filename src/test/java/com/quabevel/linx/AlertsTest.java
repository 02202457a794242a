package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 9: a location entering a geofence, or above the speed limit, raises an alert event; the
 * alerts screen lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    final Host host = new Host();

    /** A fix as LocationModule reports it to the service. */
    static void reportLocation(MainActivity main, double latitude, double longitude, float speed) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        main.sendBroadcast(new Intent("LOCATION_CHANGED").putExtra("LOCATION_CHANGED", location));
    }

    @Test
    public void speedingAndEnteringTheDepotRaiseAlertsShownInTheHistory() throws Exception {
        MainActivity main = LoginTest.logInAsAlice(host);
        assertTrue(host.runUntil(() -> AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL, 20000));
        try (HubClient bob = new HubClient(2, 1002).listen("alert-event")) {

            // outside the Depot geofence, at 36 km/h (the limit: 50 mph, 80 km/h), then inside it
            reportLocation(main, 52.3650, 4.8800, 0);
            host.runUntil(() -> false, 1500);
            reportLocation(main, 52.3660, 4.8800, 36);
            reportLocation(main, 52.3705, 4.8950, 0);
            assertTrue(host.runUntil(() -> bob.find("alert-event", "alert_definition_id", 22) != null, 15000));
            assertNull(bob.find("alert-event", "alert_definition_id", 23));
            // at 108 km/h: speeding
            reportLocation(main, 52.3710, 4.8950, 108);
            assertTrue(host.runUntil(() -> bob.find("alert-event", "alert_definition_id", 23) != null, 15000));
            // leaving the Depot: once its event is in, the one speeding fix has raised one event
            reportLocation(main, 52.3650, 4.8800, 0);
            assertTrue(host.runUntil(() -> bob.events.stream().filter(e -> e.optInt("alert_definition_id") == 22).count() == 2, 15000));
            assertEquals(1, bob.events.stream().filter(e -> e.optInt("alert_definition_id") == 23).count());
        }

        RecyclerView list = PttCallTest.openList(host, main, R.id.nav_alerts, R.id.listAlerts);
        assertNotNull(PttCallTest.row(list, "Depot"));

        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        host.runUntil(() -> false, 0);
        assertEquals(3, list.getAdapter().getItemCount());

        // a double-click on an alert of Bob's switches to the calls screen
        main.getAlertsFragment().onAlertDoubleClick(AppParams.FindAssetFromAssetId(2), AppParams.loggedUser.asset, null);
        assertTrue(MainScreenTest.shown(main) instanceof CallsFragment);
    }
}
