/*
 * Logs alice in, waits for hub registration, then collects every asset_status packet the app puts
 * on the wire while the test sets the battery twice. The first change is too small to report, and
 * the queue must still be empty after half a second. The second change is a larger drop that also
 * starts charging, and its packet must carry alice's asset id, the new level and the charging
 * flag.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;

import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Job 15: the battery level goes to the hub in asset_status when it changes by 5 points or charging starts or stops. */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatusTest {

    final Host host = new Host();

    @Test
    public void batteryChangeOfFivePointsOrChargingIsReported() throws Exception {
        LoginTest.logInAsAlice(host);
        assertTrue(host.runUntil(() -> AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL, 20000));
        // The extra second lets the traffic that follows login settle before collecting starts, so
        // the queue only holds statuses caused by the battery calls below.
        host.runUntil(() -> false, 1000);
        BlockingQueue<JSONObject> sent = new LinkedBlockingQueue<>();
        GpsReportingTest.sentToHub("asset_status", sent);

        // Per the assertion message this is 3 points below the current level (80 to 77), under the
        // 5-point threshold.
        host.battery(77, BatteryManager.BATTERY_STATUS_DISCHARGING);
        host.runUntil(() -> false, 500);
        assertTrue("3 points less is not reported", sent.isEmpty());
        // 77 to 60 is 17 points and charging also starts, so either rule sends a status.
        host.battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        JSONObject[] status = new JSONObject[1];
        // A one-element array lets the lambda hand the polled packet out, since captured locals
        // must be effectively final.
        host.runUntil(() -> (status[0] = sent.poll()) != null, 10000);
        assertNotNull("asset_status sent", status[0]);
        assertEquals(1, status[0].getLong("asset_id"));
        assertEquals(60, status[0].getDouble("battery_percentage"), 0.01);
        // is_charging arrives as the text "true", not a JSON boolean, hence getString.
        assertEquals("true", status[0].getString("is_charging"));
    }
}
