/*
 * Calls BootReceiver.onReceive directly and reads, through Robolectric's shadow of the
 * application, which service or activity that call started. One test adds settings step by step:
 * no remembered user, autostart off, an update of another package, and finally the app's own
 * update with a password, which starts BackgroundService with the credentials and no screen. The
 * other test sets the device model to N57, and boot then opens LoginActivity.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.receivers.BootReceiver;
import com.quabevel.services.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Job 2's rules at boot: what BootReceiver starts, and when it starts nothing. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    final Host host = new Host();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedService takes one started intent off the shadow's queue and returns null when
     * there is none, so each call sees only what this receive started.
     */
    private Intent receive(String action, Uri data) {
        new BootReceiver().onReceive(app, new Intent(action, data));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void serviceStartsOnlyWithAutostartAndARememberedUser() {
        assertNull("nobody remembered", receive(Intent.ACTION_BOOT_COMPLETED, null));

        PreferenceHelper.saveAppSetting("USERNAME", "alice");
        PreferenceHelper.saveAppSetting("autoStaratBoot", false);
        assertNull("autostart off", receive(Intent.ACTION_BOOT_COMPLETED, null));

        PreferenceHelper.saveAppSetting("autoStaratBoot", true);
        // Autostart is on and a username is saved, but the replaced package is not this app, so
        // nothing starts.
        assertNull("another app was updated", receive(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.example.other")));

        // The password is saved only now; the started intent must carry it as an extra.
        PreferenceHelper.saveAppSetting("PASSWORD", "alice123");
        Intent started = receive(Intent.ACTION_MY_PACKAGE_REPLACED, null);
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("alice", started.getStringExtra("username"));
        assertEquals("alice123", started.getStringExtra("password"));
        // The receiver also sets the static BOOT_UP flag on BackgroundService.
        assertEquals(true, BackgroundService.BOOT_UP);
        assertNull("no screen on a phone", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void talkPodOpensTheLoginScreenAtBoot() {
        ShadowBuild.setModel("N57");
        receive(Intent.ACTION_BOOT_COMPLETED, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
