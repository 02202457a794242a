package com.quabevel.linx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;
import com.quabevel.modules.EmergencyModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 10: SOS from the drawer header, seen by another user, and its acknowledgement. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    final Host host = new Host();

    @Test
    public void sosReachesTheOtherUsersAndIsAcknowledged() throws Exception {
        MainActivity main = LoginTest.logInAsAlice(host);
        assertTrue(host.runUntil(() -> AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL, 20000));
        try (HubClient bob = new HubClient(2, 1002).listen("emergency", "emergency-ack")) {

            main.drawer.openDrawer(GravityCompat.START);
            View sos = main.navigationView.getHeaderView(0).findViewById(R.id.ivEmergency);
            sos.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the hub's answer waits behind a busy main thread until the app's wait for it is over:
            // it still counts, and no failure shows
            EmergencyModule emergency = ReflectionHelpers.getField(main.backgroundService, "emergencyModule");
            while (ReflectionHelpers.getField(emergency, "waitingTimer") == null) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(5500);
            assertTrue(host.runUntil(() -> bob.find("emergency", "asset_id", 1) != null && sos.isActivated(), 10000));
            assertFalse(ShadowToast.showedToast("Failed to send emergency to the system"));
            assertTrue(AppParams.loggedUser.asset.lastStatus.isEmergency);

            // tapping it again acknowledges the emergency
            sos.performClick();
            assertTrue(host.runUntil(() -> bob.find("emergency-ack", "to_asset_id", 1) != null, 10000));
            assertFalse(sos.isActivated());
            assertFalse(AppParams.loggedUser.asset.lastStatus.isEmergency);
            // the hub confirms it: no failure once the app's wait for the confirmation is over
            host.runUntil(() -> false, 5500);
            assertNotEquals("Failed to send emergency acknowledgement to the system", ShadowToast.getTextOfLatestToast());
        }
    }
}
