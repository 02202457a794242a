package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.services.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 2: with "remember me" ticked, the login screen logs the user in again by itself. */
@RunWith(RobolectricTestRunner.class)
public class RememberMeTest {

    final Host host = new Host();

    /**
     * Logs alice in from the launcher, with "remember me" ticked or not; the main screen then
     * covers the login screen, which Android pauses and stops.
     */
    static ActivityController<LoginActivity> logIn(Host host, boolean remember) {
        host.startBackgroundService();
        ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class).setup();
        // The server address is saved through the dialog first, so the login below has a server to
        // reach.
        AlertDialog settings = SettingsDialogTest.openSettings(host, start.get());
        SettingsDialogTest.server(settings).setText(Host.SERVER);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((CheckBox) start.get().findViewById(R.id.cbKeepSigned)).setChecked(remember);
        LoginTest.logIn(host, start.get(), "alice", "alice123");
        host.follow(start.get(), MainActivity.class);
        // The controller is returned so the caller can end the login screen later, as a closed app
        // would.
        start.pause().stop();
        return start;
    }

    @Test
    public void rememberedUserIsLoggedInWhenTheAppIsOpenedAgain() {
        ActivityController<LoginActivity> firstStart = logIn(host, true);
        // With remember me ticked the password is stored, and the second start below depends on
        // it.
        assertEquals("alice123", PreferenceHelper.getAppSetting("PASSWORD", ""));

        // the app is closed: its screens (and the permission request the main screen opened) end,
        // then the system stops its service
        while (shadowOf(firstStart.get()).getNextStartedActivity() != null) {
        }
        // The login screen is destroyed only after the activities it started are drained.
        firstStart.destroy();
        // Stopping the service leaves nobody logged in, so the second start must log in by itself.
        host.stop(BackgroundService.class);
        assertNull(AppParams.loggedUser);

        host.startBackgroundService();
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing is typed this time: the remembered name and password alone must open the main
        // screen within twenty seconds.
        host.runUntil(() -> shadowOf(second).peekNextStartedActivity() != null, 20000);
        host.follow(second, MainActivity.class);
        assertEquals("Alice", AppParams.loggedUser.asset.name);
    }
}
