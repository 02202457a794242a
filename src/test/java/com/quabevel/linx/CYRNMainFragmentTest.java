package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.cyrn.CYRNAlertActivity;
import com.quabevel.linx.cyrn.CYRNMainFragment;
import com.quabevel.linx.cyrn.MainCYRNSettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 13: carol (the user with the "cyrn" feature) opens CYRN from the drawer, pairs the tracker
 * the phone finds through Manage device in the CYRN screen's menu, turns CYRN off (confirmed) and
 * on again, and raises an SOS with a long press, which reaches bob over the hub as a CYRN
 * emergency; on a phone without SMS her SMS contact gets no text and the alert screen still says
 * the emergency was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CYRNMainFragmentTest {

    final Host host = new Host();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void carolPairsHerTrackerTurnsCyrnOffAndOnAndSendsAnSos() throws Exception {
        host.setBluetooth(true);
        LoginActivity login = LoginTest.openLogin(host);
        LoginTest.logIn(host, login, "carol", "carol123");
        MainActivity main = host.follow(login, MainActivity.class);

        assertTrue("CYRN is in carol's drawer", main.navigationView.getMenu().findItem(R.id.nav_cyrn).isVisible());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_cyrn, 0);
        host.runUntil(() -> false, 0);
        Fragment current = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(current instanceof CYRNMainFragment);
        CYRNMainFragment cyrn = (CYRNMainFragment) current;
        assertTrue(host.runUntil(() -> cyrn.mCYRNBluetoothLeService != null
                && main.backgroundService.mCYRNBluetoothLeService != null, 10000));
        View view = cyrn.requireView();

        // no tracker paired yet: the CYRN screen's menu lists the settings pages
        assertEquals(View.GONE, view.findViewById(R.id.on_off_text).getVisibility());
        Menu menu = shadowOf(main).getOptionsMenu();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            pages.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals("[Alert message, Contacts, Advanced settings, Personal information, Tracker, Manage device]", pages.toString());
        host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        menu.performIdentifierAction(menu.getItem(5).getItemId(), 0);
        MainCYRNSettingsActivity settings = host.follow(main, MainCYRNSettingsActivity.class);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        assertTrue("Manage device scans", host.runUntil(() -> !shadowOf(bluetooth).getLeScanCallbacks().isEmpty(), 5000));
        BluetoothDevice found = bluetooth.getRemoteDevice("C0:FF:EE:00:00:01");
        shadowOf(found).setName("V.ALRT");
        shadowOf(bluetooth).getLeScanCallbacks().iterator().next().onLeScan(found, -60, new byte[0]);
        View row = ((ViewGroup) settings.findViewById(R.id.deviceListLinearView)).getChildAt(0);
        assertEquals("CYRN", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        row.findViewById(R.id.add).performClick();
        assertTrue(host.runUntil(() -> cyrn.mCYRNBluetoothLeService.getGatt() != null, 5000));
        shadowOf(cyrn.mCYRNBluetoothLeService.getGatt().getDevice()).simulateGattConnectionChange(0, BluetoothProfile.STATE_CONNECTED);
        host.runUntil(() -> false, 0);
        assertEquals(main.getString(R.string.cyrn_connected), ((TextView) settings.findViewById(R.id.status)).getText().toString());
        settings.findViewById(R.id.remove).performClick();
        Dialog remove = ShadowDialog.getLatestDialog();
        assertTrue(remove.isShowing());
        assertEquals(main.getString(R.string.cyrn_remove_device_q), ((TextView) remove.findViewById(android.R.id.message)).getText().toString());
        remove.dismiss();
        settings.findViewById(R.id.activity_main_cyrn_settings_back).performClick();

        assertEquals(View.VISIBLE, view.findViewById(R.id.on_button).getVisibility());

        view.findViewById(R.id.on_off_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> false, 0);
        assertFalse(PreferenceHelper.getSettingValue("cyrn_service_on", true));
        assertEquals(View.VISIBLE, view.findViewById(R.id.off_button).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.blur_layer).getVisibility());
        assertEquals(main.getString(R.string.cyrn_app_off_msg), notification());

        // A second click turns CYRN back on without a dialog, so the preference is checked at once
        // without running the looper.
        view.findViewById(R.id.on_off_button).performClick();
        assertTrue(PreferenceHelper.getSettingValue("cyrn_service_on", false));
        assertEquals(View.VISIBLE, view.findViewById(R.id.on_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.blur_layer).getVisibility());
        assertEquals(main.getString(R.string.cyrn_app_on_msg), notification());

        PreferenceHelper.saveAppSetting("cyrn_contact1_name", "Dan");
        PreferenceHelper.saveAppSetting("cyrn_contact1_phone", "+15550100");
        PreferenceHelper.saveAppSetting("cyrn_contact1_message", true);
        host.grant(Manifest.permission.SEND_SMS);
        try (HubClient bob = new HubClient(2, 1002).listen("emergency")) {
            view.findViewById(R.id.on_off_button).performLongClick();
            Intent alert = shadowOf(main).peekNextStartedActivity();
            assertEquals(CYRNAlertActivity.class.getName(), alert.getComponent().getClassName());
            assertTrue(alert.hasExtra("location"));
            CYRNAlertActivity sending = host.follow(main, CYRNAlertActivity.class);
            assertEquals(main.getString(R.string.emergencySent), ((TextView) sending.findViewById(R.id.messaging_text)).getText().toString());
            assertEquals(main.getString(R.string.cyrn_messages_sent_of, 0, 1), ((TextView) sending.findViewById(R.id.message_number_of)).getText().toString());
            JSONObject sos = bob.next(host, 10000);
            assertNotNull("bob is told of carol's SOS", sos);
            assertEquals(3, sos.getLong("asset_id"));
            assertEquals("CYRN", sos.getString("type"));
            assertEquals("ON", sos.getString("status"));
            bob.emit("emergency-ack", new JSONObject().put("asset_id", 2).put("to_asset_id", 3));
            host.runUntil(() -> false, 500);
        }
    }

    String notification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : String.valueOf(shadowOf(
                shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }
}
