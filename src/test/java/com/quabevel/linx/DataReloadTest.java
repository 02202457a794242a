package com.quabevel.linx;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.quabevel.classes.Group;
import com.quabevel.classes.LinxConfiguration;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;
import com.quabevel.tasks.ReloadTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import io.socket.emitter.Emitter;

/** Job 15: the hub's "reload" makes the app fetch the user's data from the server again. */
@RunWith(RobolectricTestRunner.class)
public class DataReloadTest {

    final Host host = new Host();

    @Test
    public void hubReloadFetchesTheUserAgain() throws Exception {
        LoginTest.logInAsAlice(host);
        host.runUntil(() -> AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL, 20000);
        // A condition that is never true just lets 3.5 s pass. The reload after login has to be
        // finished here, or it would replace the configuration and the test would pass without the
        // hub's reload.
        host.runUntil(() -> false, 3500);   // the reload that follows the login is over
        LinxConfiguration before = AppParams.loggedUser.configuration;
        // the app still shows an emergency that the server no longer has: the reload takes the server's status
        AppParams.loggedUser.asset.lastStatus.isEmergency = true;

        // the stand-in sends "reload" when its data file changes; here it arrives as the hub sends it
        for (Emitter.Listener listener : GpsReportingTest.appSocket().listeners("reload")) {
            // The payload has the fields the hub sends: a reason and the current time in
            // milliseconds.
            listener.call(new JSONObject().put("reason", "data-changed").put("time", System.currentTimeMillis()));
        }
        host.passTime(150);   // the reload timer (100 ms)
        // Identity, not equality: fetching the user again puts a new configuration object in
        // place, even when the data is the same.
        host.runUntil(() -> AppParams.loggedUser.configuration != before, 15000);
        assertNotSame("the user was fetched again", before, AppParams.loggedUser.configuration);
        assertTrue(host.runUntil(() -> !AppParams.loggedUser.asset.lastStatus.isEmergency, 5000));
    }

    @Test
    public void aGroupThatGainedAMemberCountsAsChanged() {
        Group before = new Group(), after = new Group();
        // Same id and name on both, so the only difference is the third asset id.
        before.id = after.id = 11;
        before.name = after.name = "Operations";
        before.assetIds.addAll(Arrays.asList(1L, 2L));
        after.assetIds.addAll(Arrays.asList(1L, 2L, 3L));
        assertTrue(ReloadTask.hadGroupsChanged(new ArrayList<>(Arrays.asList(before)), new ArrayList<>(Arrays.asList(after))));
    }
}
