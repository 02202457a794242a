/*
 * Checks the CYRN BLE service's alarm path end to end. pairedTracker saves a tracker address, name
 * and on/off setting and binds the service, tracker flips the simulated GATT connection, and the
 * assertions read the started activity, the vibrator shadow and the tracking screen. The first
 * test walks connect, disconnect (the alarm starts and vibrates) and reconnect (vibration stops
 * and the button reads done). The second shows that a drop raises nothing while the setting is
 * off, or after disconnect() is called. The settings are saved before the bind so that the newly
 * bound service starts from them.
 */
package com.quabevel.linx.cyrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.TextView;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.Host;
import com.quabevel.linx.R;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 13, the tracking alarm: with a tracker paired and CYRN on, the tracker going out of range
 * shows CYRNTrackingActivity (vibrating); its coming back ends the alarm, and the user closes it.
 * The tracker is Robolectric's Bluetooth device; its range changes are the GATT connection state.
 */
@RunWith(RobolectricTestRunner.class)
public class CYRNTrackingTest {

    /**
     * pairedTracker saves this address and then expects the service's GATT device to carry the
     * same one.
     */
    static final String TRACKER = "C0:FF:EE:00:00:01";

    final Host host = new Host();
    final Application app = RuntimeEnvironment.getApplication();

    /** The BLE service bound with a paired tracker and Bluetooth on, as the app binds it. */
    CYRNBluetoothLeService pairedTracker(boolean cyrnOn) {
        host.setBluetooth(true);
        host.playableSounds();
        // The reconnect step of the first test expects this name formatted into cyrn_connected_to.
        PreferenceHelper.saveAppSetting("cyrn_device_address", TRACKER);
        PreferenceHelper.saveAppSetting("cyrn_device_name", "V.ALRT");
        PreferenceHelper.saveAppSetting("cyrn_service_on", cyrnOn);
        // Stopping it first makes the bind below create a fresh service after the settings above
        // are in place.
        host.stop(CYRNBluetoothLeService.class); // created by the host before the tracker was paired
        CYRNBluetoothLeService service = (CYRNBluetoothLeService) host.bind(new Intent(app, CYRNBluetoothLeService.class));
        assertNotNull("it connects to the paired tracker", service.getGatt());
        assertEquals(TRACKER, service.getGatt().getDevice().getAddress());
        return service;
    }

    void tracker(CYRNBluetoothLeService service, int state) {
        // Status 0 is the success status, passed together with the new state. The run that follows
        // gives the service's callback a turn before the caller asserts.
        shadowOf(service.getGatt().getDevice()).simulateGattConnectionChange(0, state);
        host.runUntil(() -> false, 0);
    }

    @Test
    public void trackerOutOfRangeRaisesTheAlarmUntilItIsBack() {
        CYRNBluetoothLeService service = pairedTracker(true);
        tracker(service, BluetoothProfile.STATE_CONNECTED);
        assertTrue(service.checkConnectionState());

        tracker(service, BluetoothProfile.STATE_DISCONNECTED);
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tracking alarm is shown", alarm);
        assertEquals(CYRNTrackingActivity.class.getName(), alarm.getComponent().getClassName());
        // The screen is built from the very intent the service started, so whatever it carries
        // reaches the activity.
        CYRNTrackingActivity tracking = Robolectric.buildActivity(CYRNTrackingActivity.class, alarm).setup().get();
        host.runUntil(() -> false, 0);
        assertTrue(service.isTrackingGoingOn);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());
        // The connection object must survive the drop, or the reconnect in the next step could not
        // be reported.
        assertNotNull("it waits for the tracker to come back", service.getGatt());

        tracker(service, BluetoothProfile.STATE_CONNECTED);
        assertEquals(tracking.getString(R.string.cyrn_done), ((Button) tracking.findViewById(R.id.cancel_button)).getText().toString());
        assertEquals(String.format(tracking.getString(R.string.cyrn_connected_to), "V.ALRT"),
                ((TextView) tracking.findViewById(R.id.tracking_msg)).getText().toString());
        assertTrue(!shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());
        tracking.findViewById(R.id.cancel_button).performClick();
        assertTrue(tracking.isFinishing());
    }

    @Test
    public void noAlarmWhenCyrnIsOffOrTheTrackerIsRemoved() {
        CYRNBluetoothLeService service = pairedTracker(false);
        tracker(service, BluetoothProfile.STATE_CONNECTED);
        tracker(service, BluetoothProfile.STATE_DISCONNECTED);
        assertNull("CYRN turned off: no alarm", shadowOf(app).getNextStartedActivity());

        // Once appTurnedOn has been called, the null below shows that the deliberate disconnect()
        // suppresses the alarm and clears the GATT.
        service.appTurnedOn();
        tracker(service, BluetoothProfile.STATE_CONNECTED);
        service.disconnect();
        host.runUntil(() -> false, 0);
        assertNull("removed on purpose: no alarm", shadowOf(app).getNextStartedActivity());
        assertNull(service.getGatt());
    }
}
