/*
 * Drives the launcher the way a user does, and checks that a valid login leads to the main screen.
 * openLogin sets the server address through the settings dialog, logIn fills in the fields and
 * waits for an outcome, and logInAsAlice chains both and then follows the started MainActivity.
 * The other test classes reuse these static helpers with their own Host.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.quabevel.libs.AppParams;
import com.quabevel.services.RESTService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: log in with server address, username and password, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    final Host host = new Host();

    /** The launcher with the server address entered in its settings dialog. */
    static LoginActivity openLogin(Host host) {
        host.startBackgroundService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fabSettings).performClick();
        // With a done that is always false and a zero timeout, runUntil makes exactly one pass: it
        // idles the main looper, starts any queued services and returns false. That pass lets the
        // dialog fragment's commit run, so the lookup below finds it.
        host.runUntil(() -> false, 0);
        // The launcher shows its settings dialog under the tag "tag".
        DialogFragment settings = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("tag");
        AlertDialog dialog = (AlertDialog) settings.getDialog();
        ((EditText) dialog.findViewById(R.id.webServerIP)).setText(Host.SERVER);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second single pass lets the positive button's handling finish before the form is used.
        host.runUntil(() -> false, 0);
        return login;
    }

    /** Fills in the credentials and presses Log in; returns once the login has ended. */
    static void logIn(Host host, LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The wait lasts up to 20 s. An enabled button means the attempt was refused. A queued
        // activity start means it succeeded. peek leaves that intent queued for follow to take.
        host.runUntil(() -> login.findViewById(R.id.btnLogin).isEnabled()
                || shadowOf(login).peekNextStartedActivity() != null, 20000);
    }

    /** Logs alice in from the launcher and opens the main screen. */
    static MainActivity logInAsAlice(Host host) {
        LoginActivity login = openLogin(host);
        logIn(host, login, "alice", "alice123");
        // follow throws an AssertionError when the next started activity is missing or is not
        // MainActivity.
        return host.follow(login, MainActivity.class);
    }

    @Test
    public void validLoginOpensTheMainScreenWithTheUsersData() {
        MainActivity main = logInAsAlice(host);
        assertNotNull(main);
        assertEquals(Host.SERVER, AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
        assertEquals("http://" + Host.SERVER + "/secure/", RESTService.getInstance(main).GetSecureRestServer());
        assertEquals("Alice", AppParams.loggedUser.asset.name);
        assertFalse(AppParams.groups.isEmpty());
        assertNotNull(AppParams.FindAssetFromName("Bob"));
    }
}
