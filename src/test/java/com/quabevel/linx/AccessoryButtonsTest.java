/*
 * Defines two keys through the add-button screen, then checks over the hub what each does on the
 * main activity. It also checks that the emergency key does nothing while the test screen is open.
 * define captures a key from its ACTION_DOWN alone, names it, and picks category and trigger by
 * spinner index before saving. The test then waits for the voice and hub links, and a second
 * HubClient watches for press, release and emergency events while keys are clicked.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.callator.mumbleclient.service.PlumbleService;
import com.quabevel.linx.accessories.ui.AddNewButtonActivity;
import com.quabevel.linx.accessories.ui.TestButtonsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * Job 14, what the defined keys do on the main screen: a toggle key talks on one press and stops
 * on the next, and an emergency key raises an SOS on a short press, but not while the test screen
 * is open.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryButtonsTest {

    final Host host = new Host();

    void define(String name, int keyCode, int category, int trigger) {
        // Built without an Intent, the add screen opens directly instead of through the
        // accessories menu.
        ActivityController<AddNewButtonActivity> add = Robolectric.buildActivity(AddNewButtonActivity.class).setup();
        // A single ACTION_DOWN captures the key here, unlike the down-and-up pair that click
        // sends.
        add.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ((EditText) add.get().findViewById(R.id.edit_button_name)).setText(name);
        ((Spinner) add.get().findViewById(R.id.spinner_category)).setSelection(category);
        // Work posted after the category change runs before the trigger is chosen.
        host.runUntil(() -> false, 0);
        ((Spinner) add.get().findViewById(R.id.spinner_trigger_type)).setSelection(trigger);
        add.get().findViewById(R.id.button_save).performClick();
        // The button's name is the failure message, so a failed save shows which key it was.
        assertTrue(name, add.get().isFinishing());
        add.pause().stop().destroy();
    }

    static void click(android.app.Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void toggleAndEmergencyKeys() throws Exception {
        host.grant(Manifest.permission.RECORD_AUDIO);
        host.bind(new Intent(RuntimeEnvironment.getApplication(), PlumbleService.class));
        MainActivity main = LoginTest.logInAsAlice(host);
        // The indices pick spinner entries: F1 gets category 0 and trigger 1, F2 gets category 1
        // and trigger 0.
        define("Toggle key", KeyEvent.KEYCODE_F1, 0, 1);
        define("SOS key", KeyEvent.KEYCODE_F2, 1, 0);
        assertTrue(host.runUntil(() -> main.backgroundService.isConnectedToVoiceAndHub(), 20000));
        try (HubClient bob = new HubClient(2, 1002).listen("ptt-press", "ptt-release", "emergency")) {
            ActivityController<TestButtonsActivity> test = Robolectric.buildActivity(TestButtonsActivity.class).setup();
            click(test.get(), KeyEvent.KEYCODE_F2);
            // A null within 1 s shows that no emergency event left while the test screen was open.
            assertNull("no SOS from the test screen", bob.next(host, 1000));
            test.pause().stop().destroy();

            click(main, KeyEvent.KEYCODE_F1);
            JSONObject talk = bob.next(host, 5000);
            assertNotNull("the toggle key talks", talk);
            assertEquals("ptt-press", talk.getString("event"));
            // The toggle stays on for 1.5 s before the second click ends it.
            host.runUntil(() -> false, 1500);
            click(main, KeyEvent.KEYCODE_F1);
            host.passTime(2000); // the call's hang time
            JSONObject stop = bob.next(host, 5000);
            assertNotNull("the next press stops", stop);
            assertEquals("ptt-release", stop.getString("event"));

            click(main, KeyEvent.KEYCODE_F2);
            JSONObject sos = bob.next(host, 5000);
            assertNotNull("a short press raises the SOS", sos);
            assertEquals("emergency", sos.getString("event"));
            assertEquals(1, sos.getLong("asset_id"));
            assertEquals("ON", sos.getString("status"));

            // The acknowledgment goes from asset 2 to asset 1, and half a second is run to handle
            // it before the client closes.
            bob.emit("emergency-ack", new JSONObject().put("asset_id", 2).put("to_asset_id", 1));
            host.runUntil(() -> false, 500);
        }
    }
}
