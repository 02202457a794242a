/*
 * Drives AddNewButtonActivity through Robolectric. save sends a key press, types a name, clicks
 * save and returns the latest toast, so each assertion checks which validation message the
 * activity chose. The first activity stores a button. The second, opened afterwards, checks that
 * this stored key and name are refused, so both halves must run in this order within one test.
 */
package com.quabevel.linx.accessories.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.linx.Host;
import com.quabevel.linx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 14, the rules of adding a button: a name and a pressed key are needed, a key is defined
 * once, and names are unique whatever their case.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewButtonActivityTest {

    final Host host = new Host();

    static AddNewButtonActivity open() {
        return Robolectric.buildActivity(AddNewButtonActivity.class).setup().get();
    }

    static String save(AddNewButtonActivity add, String name, Integer keyCode) {
        if (keyCode != null) {
            // A full down and up pair is sent before the name is typed, so the key is detected
            // first. A null keyCode skips the press to reach the missing-key message.
            add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        ((EditText) add.findViewById(R.id.edit_button_name)).setText(name);
        add.findViewById(R.id.button_save).performClick();
        // Only the toast raised by this click is returned, because a later toast replaces the
        // earlier one as the latest.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aButtonNeedsANameAndAKeyAndIsDefinedOnce() {
        AddNewButtonActivity add = open();
        // A name of only spaces counts as empty and is reported even though no key was pressed
        // either, so the name is checked first.
        assertEquals("Enter a name for the button", save(add, "  ", null));
        assertEquals("Press the button to add", save(add, "Side key", null));
        assertEquals("Button saved", save(add, "Side key", KeyEvent.KEYCODE_F1));
        assertTrue(add.isFinishing());

        AddNewButtonActivity again = open();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        assertTrue(((TextView) again.findViewById(R.id.text_detected_key)).getText().toString().endsWith("already defined as Side key"));
        // F1 is refused even with a new name. In the next line SIDE KEY with a fresh F2 still
        // clashes with Side key, so the name comparison ignores case.
        assertEquals("This button is already defined", save(again, "Other key", KeyEvent.KEYCODE_F1));
        assertEquals("A button with this name already exists", save(again, "SIDE KEY", KeyEvent.KEYCODE_F2));
        assertFalse(again.isFinishing());
    }
}
