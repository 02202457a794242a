/*
 * Types a unique username on the login screen, long-presses the settings button and confirms the
 * troubleshooting dialog. It then waits up to 30 s for the upload-successful toast. After that it
 * connects with the Apache Commons FTPClient and lists the folder named after that username. It
 * expects exactly one file, whose name contains the failed-login log prefix.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: a long press on the settings button sends the app log to support. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootUploadTest {

    final Host host = new Host();

    @Test
    public void theLogReachesTheLogServer() throws Exception {
        host.startBackgroundService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String user = "alice" + System.nanoTime(); // the log's folder is named after the username entered
        ((EditText) login.findViewById(R.id.username)).setText(user);
        login.findViewById(R.id.fabSettings).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.troubleshooting_msg), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());

        // the log server's name resolves to the FTP stand-in (stubs/server/hosts)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> login.getString(R.string.upload_successful).equals(ShadowToast.getTextOfLatestToast()), 30000));
        FTPClient ftp = new FTPClient();
        ftp.connect("ftp.logs.example");
        assertTrue(ftp.login("uploader@mail.example", "FTP_PASSWORD_PLACEHOLDER"));
        // Passive mode makes the client open the data connection itself, which the listing uses.
        ftp.enterLocalPassiveMode();
        String[] kept = ftp.listNames("/upload/LINX/android-logs/Login/" + user);
        // The nanoTime suffix gives each run a new folder, so exactly one file shows this run's
        // upload.
        assertEquals(1, kept.length);
        assertTrue(kept[0], kept[0].contains("LOG_login_failed_asset-id_0_"));
        ftp.disconnect();
    }
}
