/*
 * Checks the handset system menu on the login screen, which depends on the Build.MODEL set through
 * ShadowBuild. On the first model the menu button shows and opens a dialog of seven items, and the
 * Wi-Fi item starts the system Wi-Fi settings. On that model the same button also closes the open
 * menu, and the back key is consumed with a toast. With the default model the button is GONE; on
 * the other model the menu leaves out Wi-Fi and Bluetooth but keeps date.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 3: the system menu that TalkPod handsets get on the login screen in place of the phone's own. */
@RunWith(RobolectricTestRunner.class)
public class TalkPodMenuTest {

    final Host host = new Host();

    /**
     * Collects each adapter item's toString so the entries can be compared with string resources.
     */
    private static List<String> items(AlertDialog menu) {
        ListAdapter adapter = menu.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    @Test
    public void menuOpensThePhoneSettingsScreens() {
        ShadowBuild.setModel("N57");
        // Registers the Wi-Fi settings action with host before the screen is built, so the started
        // intent can be read back below.
        host.systemHandles(Settings.ACTION_WIFI_SETTINGS);
        host.startBackgroundService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View menuButton = login.findViewById(R.id.menuTalkpod);
        assertEquals(View.VISIBLE, menuButton.getVisibility());

        menuButton.performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = items(menu);
        assertEquals(7, items.size());
        int wifi = items.indexOf(login.getString(R.string.title_open_wifi));
        // Taps the Wi-Fi entry at the position found by its label rather than at a fixed index.
        menu.getListView().performItemClick(null, wifi, wifi);
        host.runUntil(() -> false, 0);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());

        // the button closes the menu when it is open, and the back key stays on this screen
        menuButton.performClick();
        // The first click reopens the menu and the second closes it, so the latest dialog is the
        // one just closed.
        menuButton.performClick();
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        // onKeyDown returning true means the back key was consumed and the login screen stays.
        assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(login.getString(R.string.str_disable_back_key), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTalkPodAndInricoHandsetsHaveTheMenu() {
        host.startBackgroundService();
        // No model has been set in this test yet, so the default model's login screen has no menu
        // button.
        LoginActivity phone = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, phone.findViewById(R.id.menuTalkpod).getVisibility());

        ShadowBuild.setModel("HF-T292");
        LoginActivity inrico = Robolectric.buildActivity(LoginActivity.class).setup().get();
        inrico.findViewById(R.id.menuTalkpod).performClick();
        List<String> items = items((AlertDialog) ShadowDialog.getLatestDialog());
        assertFalse(items.contains(inrico.getString(R.string.title_open_wifi)));
        assertFalse(items.contains(inrico.getString(R.string.title_open_bluetooth)));
        assertTrue(items.contains(inrico.getString(R.string.title_open_date)));
    }
}
