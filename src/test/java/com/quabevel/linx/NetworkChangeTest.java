/*
 * Logs in, waits for hub registration, then turns Wi-Fi off and on again through the host. While
 * offline the internet status must become NO_INTERNET and voice registration must be marked
 * unsuccessful; when Wi-Fi returns the status must go back to WIFI.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: losing and getting back the network while logged in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    final Host host = new Host();

    @Test
    public void lostNetworkMarksVoiceOfflineAndItsReturnIsNoticed() {
        RememberMeTest.logIn(host, false);
        // The wait is not asserted; if the hub never registers, the later checks fail instead.
        host.runUntil(() -> AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL, 20000);

        // Voice must not already be unsuccessful, so the check after Wi-Fi goes off shows a real
        // change.
        assertNotEquals(RegistrationStatus.REGISTRATION_UNSUCCESSFUL, AppParams.voipRegistrationStatus);
        host.wifi(false);
        // The wait's result is ignored; the assertEquals that follows reports a timeout.
        host.runUntil(() -> AppParams.internetStatus == AppParams.InternetStatus.NO_INTERNET, 5000);
        assertEquals(AppParams.InternetStatus.NO_INTERNET, AppParams.internetStatus);
        assertEquals(RegistrationStatus.REGISTRATION_UNSUCCESSFUL, AppParams.voipRegistrationStatus);

        host.wifi(true);
        host.runUntil(() -> AppParams.internetStatus == AppParams.InternetStatus.WIFI, 5000);
        assertEquals(AppParams.InternetStatus.WIFI, AppParams.internetStatus);
    }
}
