/*
 * Drives the accessories screens end to end on Robolectric against the app's voice service and a
 * hub. The steps share state and must run in order. The main activity opens the accessories menu,
 * which launches each screen in turn. A headset key is captured and saved as push-to-talk, then
 * found in the button list and matched on the test screen. Next, a bonded Bluetooth device is
 * chosen and stored in preferences. Finally, media-button broadcasts of that key must reach a
 * second HubClient as press and release events.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callator.mumbleclient.service.PlumbleService;
import com.quabevel.linx.accessories.ui.AddNewButtonActivity;
import com.quabevel.linx.accessories.ui.ListButtonsActivity;
import com.quabevel.linx.accessories.ui.MainAccessoriesActivity;
import com.quabevel.linx.accessories.ui.TestButtonsActivity;
import com.quabevel.linx.accessories.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Job 14: alice opens the external accessories, adds her headset key as push-to-talk, finds it
 * in the list of buttons, tests it, chooses her Bluetooth speaker-microphone, and then the
 * headset's media button talks to her group (bob hears the press and the release over the hub).
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoriesTest {

    /**
     * Each test gets its own Host. Its runUntil result serves as a pass condition, and with a
     * condition that never holds it just lets the given milliseconds run.
     */
    final Host host = new Host();

    /** The activity the given one started, taken through its whole life by the test as the system would. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // This takes the Intent the activity last started and fails at once if it names another
        // screen. setup() then runs create, start, resume and visible.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    static void press(Activity activity, int keyCode, int action) {
        // Going through dispatchKeyEvent lets the activity's own key handling see the event.
        activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    static List<String> texts(RecyclerView list) {
        // RecyclerView makes row views only after measure and layout, so the list is laid out at
        // 1080 by 1920 first. Rows outside that area would be missing from the result.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached rows are read, and each must hold a TextView with id button_name.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.button_name)).getText().toString());
        }
        return texts;
    }

    /** A press or release of the headset's button, as the system hands it to the app's media-button receivers. */
    static void headset(int action) {
        // The KeyEvent rides in EXTRA_KEY_EVENT of an ACTION_MEDIA_BUTTON Intent, which reaches
        // every receiver registered for that action.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
    }

    @Test
    public void aliceAddsTestsAndTalksWithHerHeadsetButton() throws Exception {
        // Recording permission is granted and the voice service bound before login.
        host.grant(Manifest.permission.RECORD_AUDIO);
        host.bind(new Intent(RuntimeEnvironment.getApplication(), PlumbleService.class));
        MainActivity main = LoginTest.logInAsAlice(host);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_accessories, 0);
        ActivityController<MainAccessoriesActivity> accessories = open(main, MainAccessoriesActivity.class);

        accessories.get().findViewById(R.id.layout_ptt).performClick();
        ActivityController<AddNewButtonActivity> add = open(accessories.get(), AddNewButtonActivity.class);
        press(add.get(), KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        press(add.get(), KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP);
        // The detected-key text must include the code in brackets; 79 is KEYCODE_HEADSETHOOK.
        assertTrue(((TextView) add.get().findViewById(R.id.text_detected_key)).getText().toString().contains("[79]"));
        ((EditText) add.get().findViewById(R.id.edit_button_name)).setText("Headset PTT");
        // A zero-time run lets posted work finish before the spinners' choices are read. Neither
        // spinner was set by the test, so these are the screen's own picks for this key.
        host.runUntil(() -> false, 0);
        assertEquals("Audio", ((Spinner) add.get().findViewById(R.id.spinner_category)).getSelectedItem());
        assertEquals("Push to talk", ((Spinner) add.get().findViewById(R.id.spinner_trigger_type)).getSelectedItem());
        add.get().findViewById(R.id.button_save).performClick();
        assertEquals("Button saved", ShadowToast.getTextOfLatestToast());
        assertTrue(add.get().isFinishing());
        // finish() alone does not move a Robolectric controller, so the rest of the lifecycle is
        // driven by hand.
        add.pause().stop().destroy();

        accessories.get().findViewById(R.id.layout_emergency).performClick();
        // The emergency entry opens the button list, which must hold the screen's own PTT button
        // as well as the new headset entry.
        ActivityController<ListButtonsActivity> list = open(accessories.get(), ListButtonsActivity.class);
        List<String> buttons = texts(list.get().findViewById(R.id.recycler_buttons));
        assertTrue(buttons.toString(), buttons.contains("Screen PTT button") && buttons.contains("Headset PTT"));
        list.get().findViewById(R.id.button_close).performClick();
        list.pause().stop().destroy();

        accessories.get().findViewById(R.id.layout_test).performClick();
        ActivityController<TestButtonsActivity> test = open(accessories.get(), TestButtonsActivity.class);
        TextView detected = test.get().findViewById(R.id.text_button_ptt);
        press(test.get(), KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        // The label names the saved button and its trigger, so it shows the key code was matched
        // to the definition saved above.
        assertTrue("the test screen shows the press", host.runUntil(
                () -> "Detected: Headset PTT [Push to talk]".equals(detected.getText().toString()), 5000));
        press(test.get(), KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP);
        host.runUntil(() -> false, 0);
        test.get().findViewById(R.id.icBack).performClick();
        test.pause().stop().destroy();

        // her paired Savox speaker-microphone, chosen in the Bluetooth dialog: the app links to it and keeps it
        host.setBluetooth(true);
        // The shadow adapter reports this one bonded, named device, which is what the device
        // dialog lists.
        BluetoothDevice savox = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(savox).setName("Savox RSM30");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(savox));
        accessories.get().findViewById(R.id.layout_bluetooth).performClick();
        host.runUntil(() -> false, 0);
        // A DialogFragment's views live in its Dialog's window, not in the activity, so they are
        // reached through requireDialog.
        DialogFragment dialog = (DialogFragment) accessories.get().getSupportFragmentManager().findFragmentByTag("bluetooth");
        RecyclerView devices = dialog.requireDialog().findViewById(R.id.rvBluetooth);
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 1920);
        long now = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same time and point: 5 px right of child 1's left edge
        // and 5 px from the list's top.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            devices.dispatchTouchEvent(MotionEvent.obtain(now, now, action, devices.getChildAt(1).getX() + 5, 5, 0));
        }
        SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
        // The link finishes asynchronously, so the test waits up to 10 s for the key to appear in
        // preferences. The stored value must then contain the device address.
        assertTrue("the link is kept", host.runUntil(() -> prefs.contains(PreferenceHelper.CONNECTED_BT_DEVICE), 10000));
        assertEquals("Connected to Savox RSM30", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getString(PreferenceHelper.CONNECTED_BT_DEVICE, "").contains("00:11:22:33:44:55"));
        accessories.get().findViewById(R.id.toolbar_back_main).performClick();
        accessories.pause().stop().destroy();

        // Up to 20 s is allowed for both the voice link and the hub link before any key is
        // pressed.
        assertTrue(host.runUntil(() -> main.backgroundService.isConnectedToVoiceAndHub(), 20000));
        // try-with-resources closes the second client even when an assertion fails, and it listens
        // only for the two PTT events.
        try (HubClient bob = new HubClient(2, 1002).listen("ptt-press", "ptt-release")) {
            headset(KeyEvent.ACTION_DOWN);
            JSONObject press = bob.next(host, 5000);
            assertNotNull("bob hears alice's press", press);
            assertEquals("ptt-press", press.getString("event"));
            assertEquals(1, press.getLong("asset_id"));
            // The key is held for one second before the release.
            host.runUntil(() -> false, 1000);
            headset(KeyEvent.ACTION_UP);
            host.passTime(2000); // the call's hang time
            // next returns null when nothing arrives in time, which assertNotNull turns into this
            // message.
            JSONObject release = bob.next(host, 5000);
            assertNotNull("bob hears the release", release);
            assertEquals("ptt-release", release.getString("event"));
        }
    }
}
