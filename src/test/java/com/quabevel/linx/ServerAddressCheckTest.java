package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabevel.libs.AppParams;
import com.quabevel.libs.SMisc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings dialog's check of the server address: host or IP address, and an optional port. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressCheckTest {

    final Host host = new Host();

    /**
     * The dialog fragment is shown under the tag "tag" and is looked up by it once pending work
     * has run.
     */
    private AlertDialog openSettings(LoginActivity login) {
        login.findViewById(R.id.fabSettings).performClick();
        host.runUntil(() -> false, 0);
        DialogFragment settings = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("tag");
        return (AlertDialog) settings.getDialog();
    }

    /** Types the address and presses Save; the error the field shows, or null once the dialog closed. */
    private String save(AlertDialog dialog, String address) {
        EditText field = dialog.findViewById(R.id.webServerIP);
        field.setText(address);
        // The old error is cleared so a message left from the previous try is not read as this
        // one's.
        field.setError(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> false, 0);
        // Save closes the dialog only for accepted input, so a closed dialog means the address was
        // taken.
        if (!dialog.isShowing()) {
            return null;
        }
        // String.valueOf turns a missing error into the text "null", so an open dialog never reads
        // as a saved one.
        return String.valueOf(field.getError());
    }

    /** Refused input keeps the dialog open with an error on the field. */
    @Test
    public void anIpAddressOrHostWithAValidPortIsSavedAndAnythingElseRefused() {
        host.startBackgroundService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = openSettings(login);
        // Blank input has its own message, apart from a malformed address.
        assertEquals("enter ip address", save(dialog, "  "));
        assertEquals("invalid ip address", save(dialog, "127.0.0.1:"));
        assertEquals("invalid ip address", save(dialog, "127.0.0.256:8091"));
        // Three octets are refused, an underscore in a name is refused, and a bare host name needs
        // a port.
        assertEquals("invalid ip address", save(dialog, "1.2.3:8091"));
        assertEquals("invalid ip address", save(dialog, "bad_host:8091"));
        assertEquals("invalid ip address", save(dialog, "localhost"));
        // The port must be all digits, from 1 to 65535.
        assertEquals("invalid port", save(dialog, "127.0.0.1:0"));
        assertEquals("invalid port", save(dialog, "127.0.0.1:65536"));
        assertEquals("invalid port", save(dialog, "127.0.0.1:80a"));
        // None of the refused inputs changed the address in use.
        assertEquals("", AppParams.EXTERNAL_WEB_SERVER_ADDRESS);

        // accepted: an IP address with or without a port, or a host name with a port
        assertNull(save(dialog, " 127.0.0.1:8091 "));
        assertEquals("127.0.0.1:8091", AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
        // An accepted save closes the dialog, so it is opened again for each further address.
        assertNull(save(openSettings(login), "localhost:65535"));
        assertEquals("localhost:65535", AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
        assertNull(save(openSettings(login), "127.0.0.1"));
        assertEquals("127.0.0.1", AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
        // host names the dialog takes, checked without reaching them
        assertTrue(SMisc.isIPAddressValid("hub.example.com"));
        assertTrue(SMisc.isIPAddressValid("hub-2.example.com"));
        assertFalse(SMisc.isIPAddressValid("-hub.example.com"));
        assertFalse(SMisc.isIPAddressValid("hub..example.com"));
        assertTrue(SMisc.isValidPort("1"));
        assertFalse(SMisc.isValidPort("-1"));
    }
}
