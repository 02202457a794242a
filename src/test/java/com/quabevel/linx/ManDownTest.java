package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quabevel.classes.AlertDefinition;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;
import com.quabevel.modules.AlertsModule;
import com.quabevel.modules.EmergencyModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 10: man-down: a phone lying still shows the countdown dialog, then raises the alarm; a dropped
 * phone does the same, and another user's acknowledgement ends that emergency.
 */
@RunWith(RobolectricTestRunner.class)
public class ManDownTest {

    final Host host = new Host();

    /** The accelerometer reads gravity along the screen's normal (flat) or its long side (upright). */
    void hold(boolean flat, int samples) {
        for (int i = 0; i < samples; i++) {
            // One sensor event per sample, with gravity of 9.81 m/s² on z when flat and on x when
            // upright.
            host.sense(Sensor.TYPE_ACCELEROMETER, flat ? 0f : 9.81f, 0f, flat ? 9.81f : 0f);
        }
    }

    @Test
    public void lyingStillOrDroppedRaisesTheAlarmAfterTheCountdown() throws Exception {
        host.addSensor(Sensor.TYPE_ACCELEROMETER);
        LoginActivity login = LoginTest.openLogin(host);
        LoginTest.logIn(host, login, "carol", "carol123");
        MainActivity main = host.follow(login, MainActivity.class);
        // Emergencies go out over the hub, so registration must succeed first.
        assertTrue(host.runUntil(() -> AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL, 20000));
        AlertDefinition manDown = AlertsModule.getManDownAlertDefinition(AppParams.loggedUser.alertDefinitions, false);
        // bob is asset 2 with SIP id 1002; carol is asset 3, as the acknowledgements below show.
        // He listens before anything is raised.
        try (HubClient bob = new HubClient(2, 1002).listen("emergency", "emergency-ack", "alert-event")) {

            // lying still for the detection time: the countdown dialog
            hold(true, 8);
            // 100 ms past the detection time (for example 30 s gives 30100 ms), so the timer has
            // surely fired.
            host.passTime(manDown.manDownDetectionSec * 1000 + 100);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(main.getString(R.string.mandown),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

            // still lying when the countdown ends: the man-down emergency goes out
            hold(true, 4);
            host.passTime(manDown.manDownRaiseAlarmAfterSec * 1000 + 100);
            assertTrue(host.runUntil(() -> bob.find("emergency", "type", "MAN_DOWN") != null, 10000));

            // picked up again: the alarm is acknowledged
            hold(false, 8);
            assertTrue(host.runUntil(() -> bob.find("emergency-ack", "to_asset_id", 3) != null, 10000));

            // dropped: an impact, then free fall; no answer when the countdown ends
            for (float g : new float[]{20, 20, 20, 1, 1, 1, 1, 1, 1}) {
                host.sense(Sensor.TYPE_ACCELEROMETER, g, 0f, 0f);
            }
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.phoneDropped),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // The phone-dropped countdown is PHONE_DROPPED_BEFORE_SENDING seconds, plus 100 ms.
            host.passTime(AppParams.PHONE_DROPPED_BEFORE_SENDING * 1000 + 100);
            // A dropped phone sends both an alert event with definition 25 and a PHONE_DROPPED
            // emergency.
            assertTrue(host.runUntil(() -> bob.find("alert-event", "alert_definition_id", 25) != null
                    && bob.find("emergency", "type", "PHONE_DROPPED") != null, 10000));

            // bob acknowledges it: carol's emergency ends
            EmergencyModule emergency = ReflectionHelpers.getField(main.backgroundService, "emergencyModule");
            // The acknowledgement is sent only once the emergency is active, so there is one for
            // it to end.
            assertTrue(host.runUntil(() -> emergency.state == EmergencyModule.EMERGENCY, 10000));
            // Sent from bob (asset 2) to carol (asset 3).
            bob.emit("emergency-ack", new JSONObject().put("asset_id", 2).put("to_asset_id", 3));
            assertTrue(host.runUntil(() -> !AppParams.loggedUser.asset.lastStatus.isEmergency, 10000));
            assertEquals(EmergencyModule.IDLE, emergency.state);
        }
    }
}
