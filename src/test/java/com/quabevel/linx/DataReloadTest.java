package com.quabevel.linx;

import static org.junit.Assert.assertNotSame;

import com.quabevel.classes.LinxConfiguration;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.socket.emitter.Emitter;

/** Job 15: the hub's "reload" makes the app fetch the user's data from the server again. */
@RunWith(RobolectricTestRunner.class)
public class DataReloadTest {

    final Host host = new Host();

    @Test
    public void hubReloadFetchesTheUserAgain() throws Exception {
        LoginTest.logInAsAlice(host);
        host.runUntil(() -> AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL, 20000);
        host.runUntil(() -> false, 3500);   // the reload that follows the login is over
        // Kept by reference: the check below looks for a new object, not for changed values.
        LinxConfiguration before = AppParams.loggedUser.configuration;

        // the stand-in sends "reload" when its data file changes; here it arrives as the hub sends it
        for (Emitter.Listener listener : GpsReportingTest.appSocket().listeners("reload")) {
            // Called directly, so the listeners run on the test thread rather than on the socket's
            // thread.
            listener.call(new JSONObject().put("reason", "data-changed").put("time", System.currentTimeMillis()));
        }
        host.passTime(150);   // the reload timer (100 ms)
        // A new configuration object shows a fresh fetch, even if its contents are unchanged.
        host.runUntil(() -> AppParams.loggedUser.configuration != before, 15000);
        assertNotSame("the user was fetched again", before, AppParams.loggedUser.configuration);
    }
}
