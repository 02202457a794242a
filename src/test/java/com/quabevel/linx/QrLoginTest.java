/*
 * Drives the login screen's QR path from start to finish. scan() clicks the scan link, checks that
 * the scanner activity was started for a result, and returns a result intent shaped like the
 * scanner's own. The test starts the background service and builds the login screen. It then scans
 * a JSON code holding the server address, username and password, and waits up to 20 s for the next
 * screen to start. Finally it checks the logged-in asset's name and the three stored settings.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;
import com.quabevel.barcode.CustomScannerActivity;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 2: log in by scanning a QR code that holds the server, the username and the password. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    final Host host = new Host();

    /** Taps the scan link and hands back what the scanner read, as the scanner activity does. */
    static void scan(LoginActivity login, String contents) {
        login.findViewById(R.id.link_qrcode).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The same launch is also recorded as a plain started activity. Taking it off that queue
        // here means later peekNextStartedActivity checks see only what the login itself starts.
        shadowOf(login).getNextStartedActivity();
        // A null contents means a cancelled scan: no data intent and RESULT_CANCELED. Any other
        // text goes back as RESULT_OK with a QR_CODE format.
        Intent result = contents == null ? null : new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        shadowOf(login).receiveResult(scanner.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    @Test
    public void scannedCodeLogsInAndIsRemembered() {
        host.startBackgroundService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        host.runUntil(() -> false, 0);

        scan(login, "{\"externalWebServerIP\": \"" + Host.SERVER + "\", \"username\": \"alice\", \"password\": \"alice123\"}");
        host.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);

        host.follow(login, MainActivity.class);
        assertEquals("Alice", AppParams.loggedUser.asset.name);
        assertEquals(Host.SERVER, PreferenceHelper.getAppSetting("external_web_server_ip", ""));
        assertEquals("alice", PreferenceHelper.getAppSetting("USERNAME", ""));
        // auto_connect being true shows that a scanned login is stored for automatic connection
        // later.
        assertTrue(PreferenceHelper.getAppSetting("auto_connect", false));
    }
}
