/*
 * Two refused logins, both driven through LoginTest's static helpers: each test opens the launcher
 * with the server address set, enters credentials and checks that nothing moves on. Each test
 * instance builds its own Host, so services and providers are created anew per test.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1's error paths: a wrong password and an empty field. */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusedTest {

    final Host host = new Host();

    @Test
    public void wrongPasswordShowsItsMessageAndStaysOnTheLoginScreen() {
        LoginActivity login = LoginTest.openLogin(host);
        // logIn returns once the button is enabled again or an activity start is queued, so the
        // toast already exists when it is read.
        LoginTest.logIn(host, login, "alice", "wrong-password");
        assertEquals(login.getString(R.string.invalidUsernameOrPassword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AppParams.loggedUser);
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = LoginTest.openLogin(host);
        // The empty username is caught by the form itself, and logIn's wait ends once it sees the
        // button enabled.
        LoginTest.logIn(host, login, "", "alice123");
        assertEquals(login.getString(R.string.enterValidUsername),
                ((EditText) login.findViewById(R.id.username)).getError().toString());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
    }
}
