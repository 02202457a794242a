/*
 * Logs alice in, checks which drawer items her features show, switches screens from the drawer,
 * then logs out. The test hands the finished main screen's result back to the login screen itself
 * through receiveResult, and then checks that the login form is ready again. Each drawer action is
 * followed by one looper pass so that its fragment transaction is committed before shown reads the
 * container.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the main screen shows the screens the user's features allow; logout returns to the login form. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    final Host host = new Host();

    /** The screen shown in the main screen's container. */
    static Fragment shown(MainActivity main) {
        // Pending transactions are run first; otherwise a replace committed from a drawer action
        // may not be applied yet, and the lookup would return the previous screen.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerShowsTheUsersScreensAndLogoutHandsTheResultBackToLogin() {
        LoginActivity login = LoginTest.openLogin(host);
        LoginTest.logIn(host, login, "alice", "alice123");
        MainActivity main = host.follow(login, MainActivity.class);

        // alice's features: ptt, messages, live, alerts, tasklist; no cyrn, no indoor-position
        Menu drawer = main.navigationView.getMenu();
        // Each item alice's features allow must be visible. The resource entry name is the
        // assertion message, so a failure names the item.
        for (int id : new int[]{R.id.nav_calls, R.id.nav_messaging, R.id.nav_contacts, R.id.nav_live,
                R.id.nav_alerts, R.id.nav_tasks, R.id.nav_logout}) {
            assertTrue(main.getResources().getResourceEntryName(id), drawer.findItem(id).isVisible());
        }
        for (int id : new int[]{R.id.nav_cyrn, R.id.nav_beacons, R.id.nav_debug}) {
            assertFalse(main.getResources().getResourceEntryName(id), drawer.findItem(id).isVisible());
        }
        // The calls screen is the one shown first after login.
        assertTrue(shown(main) instanceof CallsFragment);

        // Flags 0 run the item as a tap would, and the one-pass runUntil lets the selection commit
        // its fragment.
        drawer.performIdentifierAction(R.id.nav_contacts, 0);
        host.runUntil(() -> false, 0);
        assertTrue(shown(main) instanceof ContactsFragment);
        drawer.performIdentifierAction(R.id.nav_messaging, 0);
        host.runUntil(() -> false, 0);
        assertTrue(shown(main) instanceof NestedMessagesFragment);
        assertTrue(drawer.findItem(R.id.nav_messaging).isChecked());

        drawer.performIdentifierAction(R.id.nav_logout, 0);
        // Logout finishes the main screen later on the looper, so the test waits up to 10 s for
        // isFinishing.
        assertTrue(host.runUntil(main::isFinishing, 10000));
        assertNull(AppParams.loggedUser);
        // The outcome is kept in the app settings under "main_result"; the default 0 applies when
        // nothing was stored.
        assertEquals(MainActivity.MainResult.LOGOUT.getValue(), (int) PreferenceHelper.getAppSetting("main_result", 0));

        // the system hands the finished main screen's result to the login screen
        shadowOf(login).receiveResult(main.getIntent(), Activity.RESULT_CANCELED, null);
        // One pass lets the login screen handle the result it was just given.
        host.runUntil(() -> false, 0);
        // Every queued start is drained; none may open MainActivity again, which would mean an
        // automatic new login.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(login, MainActivity.class), next.getComponent()); // no new login
        }
        // The form is back: the button is shown and enabled, and the password field is empty.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }
}
