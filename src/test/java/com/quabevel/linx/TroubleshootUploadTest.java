package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
    public void failedUploadIsReportedToTheUser() {
        host.startBackgroundService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fabSettings).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.troubleshooting_msg), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());

        // the log server is a placeholder host, so the upload can only fail here
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String failed = login.getString(R.string.upload_failed, "UPLOAD", "");
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(failed), 30000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(failed));
    }
}
