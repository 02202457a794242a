/*
 * Opens MainCYRNSettingsActivity with each page name as the intent's EXTRA_TEXT, checks the title
 * view against that page's string and returns the fragment in the container, so each assertion
 * checks which fragment class a name maps to. MANAGE DEVICE is opened twice, before and after a
 * device address is saved. That order matters, because only the saved address switches it to the
 * connected fragment.
 */
package com.quabevel.linx.cyrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.Host;
import com.quabevel.linx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 13, the CYRN settings: MainCYRNSettingsActivity opens the page its intent names (once its
 * BLE service is bound), under that page's title; the device page depends on whether a tracker
 * is paired.
 */
@RunWith(RobolectricTestRunner.class)
public class MainCYRNSettingsActivityTest {

    final Host host = new Host();
    final Application app = RuntimeEnvironment.getApplication();

    Fragment open(String page, int title) {
        MainCYRNSettingsActivity activity = Robolectric.buildActivity(MainCYRNSettingsActivity.class,
                new Intent(app, MainCYRNSettingsActivity.class).putExtra(Intent.EXTRA_TEXT, page)).setup().get();
        // Runs before the title and the fragment are read, because both are expected only after
        // the service binding has been handled.
        host.runUntil(() -> false, 0);
        // The page name is the failure message, so a failing check names the page that opened
        // wrongly.
        assertEquals(page, activity.getString(title),
                ((TextView) activity.findViewById(R.id.activity_main_cyrn_settings_title)).getText().toString());
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_cyrn_settings_fragment_container);
    }

    @Test
    public void eachPageOpensItsScreen() {
        assertTrue(open("MESSAGE", R.string.pref_title_cyrn_message) instanceof CYRNMessageFragment);
        assertTrue(open("CONTACTS", R.string.pref_title_cyrn_contacts) instanceof CYRNContactsFragment);
        assertTrue(open("ADVANCED SETTINGS", R.string.pref_title_cyrn_advanced_settings) instanceof CYRNAdvancedSettingsFragment);
        assertTrue(open("PERSONAL INFO", R.string.pref_title_cyrn_personal_info) instanceof CYRNPersonalInfoFragment);
        assertTrue(open("TRACKER", R.string.pref_title_cyrn_tracker) instanceof CYRNTrackerFragment);
        assertTrue("no tracker paired: pairing", open("MANAGE DEVICE", R.string.pref_title_cyrn_manage_device) instanceof CYRNManageDeviceFragment);
        PreferenceHelper.saveAppSetting("cyrn_device_address", "C0:FF:EE:00:00:01");
        assertTrue("a tracker paired: its page", open("MANAGE DEVICE", R.string.pref_title_cyrn_manage_device) instanceof CYRNManageDeviceConnectedFragment);
    }

    @Test
    public void theMessagePageOpensWithALongNameAndPhoneAndASavedMessage() {
        // A long hyphenated name, a phone number with spaces and a plus sign, and a message are
        // saved first. The test passes only if the page still opens as the message fragment with
        // them present.
        PreferenceHelper.saveAppSetting("cyrn_name", "Maria Alexandra Konstantinopoulou-Papadimitriou");
        PreferenceHelper.saveAppSetting("cyrn_phone", "+30 691 234 5678");
        PreferenceHelper.saveAppSetting("cyrn_message", "I fell, please help");
        assertTrue(open("MESSAGE", R.string.pref_title_cyrn_message) instanceof CYRNMessageFragment);
    }
}
