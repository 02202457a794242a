package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callator.mumbleclient.service.PlumbleService;
import com.google.android.material.tabs.TabLayout;
import com.quabevel.classes.ARS;
import com.quabevel.classes.Call;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;
import com.quabevel.modules.MumbleModule;
import com.quabevel.services.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/** Job 6: a group PTT call and a private PTT call to a contact, from the calls screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AndroidTabHost.class, Host.AndroidTabSpec.class})
public class PttCallTest {

    final Host host = new Host();

    /** Alice logged in with the microphone allowed, voice and hub connected, her talk group joined. */
    static MainActivity openCallsScreen(Host host) {
        host.grant(Manifest.permission.RECORD_AUDIO);
        MainActivity main = LoginTest.logInAsAlice(host);
        assertTrue(host.runUntil(() -> AppParams.voipRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL
                && AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL
                && AppParams.selectedGroup != null && !BackgroundService.getInstance().isWaitingForEnterGroupResponse, 30000));
        return main;
    }

    /** Presses (down) or releases (up) the PTT button. */
    static void touchPtt(MainActivity main, int action) {
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.buttonPTT).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    static Call call(long sipId) {
        return BackgroundService.getInstance().getVoIPModule().getCall(sipId);
    }

    /** Opens a drawer screen and lays out its list once rows have come. */
    static RecyclerView openList(Host host, MainActivity main, int screen, int listId) {
        main.navigationView.getMenu().performIdentifierAction(screen, 0);
        host.runUntil(() -> false, 0);
        RecyclerView list = main.findViewById(listId);
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The talk group or contact picker the calls screen opens when its target is tapped. */
    static RecyclerView openPicker(Host host, MainActivity main, int list) {
        main.findViewById(R.id.layoutTopContainer).performClick();
        host.runUntil(() -> false, 0);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("select_contact_dialog");
        return picker.getDialog().findViewById(list);
    }

    @Test
    public void groupCallThenPrivateCallToAContact() throws Exception {
        MainActivity main = openCallsScreen(host);
        PlumbleService voice = (PlumbleService) host.bind(new Intent(main, PlumbleService.class));
        long group = AppParams.selectedGroup.id;
        long groupSipId = AppParams.selectedGroup.sipId;
        try (HubClient bob = new HubClient(2, 1002).listen("ptt-press", "ptt-release")) {

            // group call: the hub hears the press, grants the floor, the app talks
            touchPtt(main, MotionEvent.ACTION_DOWN);
            assertTrue(host.runUntil(() -> call(groupSipId).pttState == PTTState.IN_PROGRESS, 10000));
            assertNotNull(bob.find("ptt-press", "destination_group_id", group));
            assertFalse(voice.getUserFromName("1").isSelfMuted());
            assertEquals(main.getString(R.string.sendingVoice), ((TextView) main.findViewById(R.id.tvCallHint)).getText().toString());

            // release: hangtime, then the call is free again and the hub hears the release
            touchPtt(main, MotionEvent.ACTION_UP);
            host.runUntil(() -> false, 0);
            assertEquals(PTTState.HANGTIME, call(groupSipId).pttState);
            host.passTime(AppParams.loggedUser.configuration.hangTimeMs + 100);
            assertTrue(host.runUntil(() -> bob.find("ptt-release", "destination_group_id", group) != null, 10000));
            assertEquals(PTTState.IDLE, call(groupSipId).pttState);
            assertTrue(voice.getUserFromName("1").isSelfMuted());

            // private call: Bob's voice session is up (the voice server's report: no Mumble server
            // here), the private tab, Bob picked from the contacts, then PTT
            ARS voiceUp = new ARS();
            voiceUp.setUserId(2);
            voiceUp.setOn(true);
            main.sendBroadcast(new Intent("vars").putExtra("vars", voiceUp));
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
            row(openPicker(host, main, R.id.rvPrivate), "Bob").performClick();
            host.passTime(600);
            assertTrue(host.runUntil(() -> AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset.id == 2, 5000));
            touchPtt(main, MotionEvent.ACTION_DOWN);
            assertTrue(host.runUntil(() -> call(1002).pttState == PTTState.IN_PROGRESS, 10000));
            assertNotNull(bob.find("ptt-press", "destination_asset_id", 2));
            assertFalse(voice.getUserFromName("1").isSelfMuted());
            touchPtt(main, MotionEvent.ACTION_UP);
            host.passTime(AppParams.loggedUser.configuration.hangTimeMs + 100);
            assertTrue(host.runUntil(() -> bob.find("ptt-release", "destination_asset_id", 2) != null, 10000));
        }

        // the voice module is initialized again while its session is up: it connects again
        MumbleModule voiceModule = BackgroundService.getInstance().getMumbleModule();
        host.runUntil(() -> new Date().getTime() - voiceModule.lastInitializeTime > 5000, 6000);
        voiceModule.initializeMumble("1", AppParams.loggedUser.configuration.mumblePassword);
        assertTrue(host.runUntil(() -> voice.isConnected()
                && voiceModule.getRegistrationStatus() == RegistrationStatus.REGISTRATION_SUCCESSFUL, 5000));

        // the session ends without a reason and the module re-registers at once: it connects again
        voice.disconnect();
        voiceModule.reRegister();
        assertTrue(host.runUntil(() -> voice.isConnected()
                && voiceModule.getRegistrationStatus() == RegistrationStatus.REGISTRATION_SUCCESSFUL, 5000));
    }
}
