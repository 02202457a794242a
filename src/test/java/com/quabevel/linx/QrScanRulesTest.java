/*
 * Checks what a scanned code must hold before login is tried. The first test reuses
 * QrLoginTest.scan three times: a plain URL, a JSON code whose username is only a space, and a
 * cancelled scan. It then checks the toasts, that no server address was stored, that the login
 * button stays enabled and that no screen was started. The second test calls QRHelper.Parse
 * directly on padded JSON.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.helpers.QRHelper;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2's rules for scanned codes: what a login code may hold, and scans that log nobody in. */
@RunWith(RobolectricTestRunner.class)
public class QrScanRulesTest {

    final Host host = new Host();

    @Test
    public void unreadableOrCancelledScanLogsNobodyIn() {
        host.startBackgroundService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        host.runUntil(() -> false, 0);

        QrLoginTest.scan(login, "https://example.com/not-a-login-code");
        assertEquals("The scanned QR code was invalid. Please try again", ShadowToast.getTextOfLatestToast());
        // Toasts are reset between scans, so each assertion reads only the toast from the scan
        // just made. The cancelled scan must raise none.
        ShadowToast.reset();
        QrLoginTest.scan(login, "{\"externalWebServerIP\": \"" + Host.SERVER + "\", \"username\": \" \", \"password\": \"alice123\"}");
        assertEquals("The scanned QR code was invalid. Please try again", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        QrLoginTest.scan(login, null);
        assertNull(ShadowToast.getLatestToast());

        // Gives queued work 500 ms before the checks, so a late login attempt would show up in
        // them.
        host.runUntil(() -> false, 500);
        assertEquals("", PreferenceHelper.getAppSetting("external_web_server_ip", ""));
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverMayBeGivenUnderTheSettingNameAndThePasswordLeftOut() throws JSONException {
        // Here the server comes under the external_web_server_ip key, the values carry spaces and
        // there is no password key. The asserts show that Parse trims values and gives an empty
        // password when that key is missing.
        QRHelper qr = new QRHelper().Parse(" {\"external_web_server_ip\": \" 10.0.0.5:8085 \", \"username\": \" bob \"}\n");
        assertEquals("10.0.0.5:8085", qr.externalWebServerIP);
        assertEquals("bob", qr.username);
        assertEquals("", qr.password);
    }
}
