package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.cyrn.CYRNAlertActivity;
import com.quabevel.linx.cyrn.CYRNMainFragment;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 13: carol (the user with the "cyrn" feature) opens CYRN from the drawer with her tracker
 * paired, turns CYRN off (confirmed) and on again, and raises an SOS with a long press, which
 * reaches bob over the hub as a CYRN emergency.
 */
@RunWith(RobolectricTestRunner.class)
public class CYRNMainFragmentTest {

    final Host host = new Host();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void carolTurnsCyrnOffAndOnAndSendsAnSos() throws Exception {
        host.setBluetooth(true);
        PreferenceHelper.saveAppSetting("cyrn_device_address", "C0:FF:EE:00:00:01");
        PreferenceHelper.saveAppSetting("cyrn_device_name", "V.ALRT");
        host.bind(new Intent(app, CYRNBluetoothLeService.class));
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
        assertEquals(View.VISIBLE, view.findViewById(R.id.on_button).getVisibility());

        view.findViewById(R.id.on_off_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> false, 0);
        assertFalse(PreferenceHelper.getSettingValue("cyrn_service_on", true));
        assertEquals(View.VISIBLE, view.findViewById(R.id.off_button).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.blur_layer).getVisibility());
        assertEquals(main.getString(R.string.cyrn_app_off_msg), notification());

        view.findViewById(R.id.on_off_button).performClick();
        assertTrue(PreferenceHelper.getSettingValue("cyrn_service_on", false));
        assertEquals(View.VISIBLE, view.findViewById(R.id.on_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.blur_layer).getVisibility());
        assertEquals(main.getString(R.string.cyrn_app_on_msg), notification());

        try (HubClient bob = new HubClient(2, 1002).listen("emergency")) {
            view.findViewById(R.id.on_off_button).performLongClick();
            Intent alert = shadowOf(main).peekNextStartedActivity();
            assertEquals(CYRNAlertActivity.class.getName(), alert.getComponent().getClassName());
            assertTrue(alert.hasExtra("location"));
            host.follow(main, CYRNAlertActivity.class);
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
