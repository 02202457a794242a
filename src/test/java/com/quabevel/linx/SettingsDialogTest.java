/*
 * Checks that an address saved in the login screen's settings dialog persists. openSettings clicks
 * the settings button, lets the fragment transaction run, then takes the AlertDialog from the
 * DialogFragment tagged "tag"; server returns that dialog's address field. The test saves a padded
 * address, cancels a later edit, and opens the dialog from a new login screen to see the saved
 * value filled in.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the login screen's settings dialog (server address). */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    final Host host = new Host();

    /** Opens the dialog from the login screen's settings button. */
    static AlertDialog openSettings(Host host, LoginActivity login) {
        login.findViewById(R.id.fabSettings).performClick();
        // The dialog comes from a fragment added through the fragment manager. Pending work must
        // run before findFragmentByTag can find it.
        host.runUntil(() -> false, 0);
        return (AlertDialog) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
    }

    static EditText server(AlertDialog dialog) {
        return dialog.findViewById(R.id.webServerIP);
    }

    @Test
    public void savedServerIsKeptForTheNextStart() {
        host.startBackgroundService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = openSettings(host, login);
        // The spaces around the address are trimmed on save, so the stored setting equals
        // Host.SERVER exactly.
        server(dialog).setText(" " + Host.SERVER + " ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> false, 0);
        assertEquals(login.getString(R.string.settingsSaved), ShadowToast.getTextOfLatestToast());
        assertEquals(Host.SERVER, PreferenceHelper.getAppSetting("external_web_server_ip", ""));

        // an edit that is cancelled changes nothing
        dialog = openSettings(host, login);
        server(dialog).setText("10.1.2.3");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.runUntil(() -> false, 0);
        assertEquals(Host.SERVER, AppParams.EXTERNAL_WEB_SERVER_ADDRESS);

        // A second LoginActivity reads the address back. The filled-in field therefore comes from
        // what was stored, not from the first screen's dialog.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Host.SERVER, server(openSettings(host, next)).getText().toString());
    }
}
