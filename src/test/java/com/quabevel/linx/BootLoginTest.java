package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.services.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: after the phone starts, the service logs the remembered user in by itself. */
@RunWith(RobolectricTestRunner.class)
public class BootLoginTest {

    final Host host = new Host();

    @Test
    public void bootLogsTheRememberedUserIn() {
        // what an earlier login with "remember me" left in the settings
        PreferenceHelper.saveAppSetting("external_web_server_ip", Host.SERVER);
        PreferenceHelper.saveAppSetting("USERNAME", "alice");
        PreferenceHelper.saveAppSetting("PASSWORD", "alice123");
        PreferenceHelper.saveAppSetting("auto_connect", true);

        // Only the boot path runs. No activity is opened, so the login can only come from the
        // settings saved above.
        host.boot();
        host.runUntil(() -> BackgroundService.loggedUser != null, 20000);
        assertNotNull("the service logged in", BackgroundService.loggedUser);
        // "Alice" is the asset name the server returns, not the saved "alice", so the login
        // reached the server.
        assertEquals("Alice", BackgroundService.loggedUser.asset.name);
    }
}
