/*
 * Works on the calls screen opened through the PttCallTest helpers, with the tab-host shadows from
 * Host. It picks another group in the group picker while a second hub client listens on
 * group-monitoring. It switches the sound output from speaker to earpiece through the output
 * selector. Last, it picks a contact inside a group while the activity is paused and its state
 * saved, and checks that the delayed selection still lands.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.quabevel.enums.SoundOutput;
import com.quabevel.libs.AppParams;
import com.quabevel.modules.AudioModule;
import com.quabevel.services.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 6: changing the talk group in the picker, and the speaker/earpiece choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AndroidTabHost.class, Host.AndroidTabSpec.class})
public class TalkGroupTest {

    final Host host = new Host();

    @Test
    public void talkGroupChangeAndEarpiece() throws Exception {
        MainActivity main = PttCallTest.openCallsScreen(host);
        assertEquals("Maintenance", AppParams.selectedGroup.name);
        // The client listens on group-monitoring so the test can see the group entry reported on
        // the hub. Try-with-resources closes it before the sound-output checks.
        try (HubClient bob = new HubClient(2, 1002).listen("group-monitoring")) {

            PttCallTest.row(PttCallTest.openPicker(host, main, R.id.rvGroup), "Operations").performClick();
            // All three must hold together: the selected group id is 11, the service no longer
            // waits for an enter-group response, and the hub saw a group-monitoring message with
            // group_id 11.
            assertTrue(host.runUntil(() -> AppParams.selectedGroup.id == 11
                    && !BackgroundService.getInstance().isWaitingForEnterGroupResponse
                    && bob.find("group-monitoring", "group_id", 11) != null, 10000));
            // Time moves on 600 ms before the label is read, so a delayed update of it has run by
            // then.
            host.passTime(600);
            assertEquals(main.getString(R.string.listeningOnGroup, "Operations"),
                    ((TextView) main.findViewById(R.id.tvSelectedName)).getText().toString());
        }

        // the sound output: speaker (the default) shown, tapped, then earpiece picked
        assertEquals(SoundOutput.SPEAKER, AudioModule.getSoundOutputDevice());
        main.findViewById(R.id.ivSoundOp).performClick();
        TextView other = main.findViewById(R.id.tvSoundOp2);
        assertEquals(main.getString(R.string.soundOutputEarpiece), other.getText().toString());
        other.performClick();
        assertEquals(SoundOutput.EARPIECE, AudioModule.getSoundOutputDevice());
        assertEquals(main.getString(R.string.soundOutputEarpiece),
                ((TextView) main.findViewById(R.id.tvSoundOp1)).getText().toString());

        // a contact picked in a talk group: the picker closes itself half a second later, when the
        // app is already in the background
        RecyclerView groups = PttCallTest.openPicker(host, main, R.id.rvGroup);
        PttCallTest.row(groups, "Maintenance").findViewById(R.id.expandIcon).performClick();
        // Expanding the Maintenance row adds its contacts, but the RecyclerView binds them only
        // after a measure and layout pass. These two calls force that pass at 1000 by 2000.
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 2000);
        PttCallTest.row(groups, "Carol").findViewById(R.id.contactName).performClick();
        // Pausing and saving state before the 600 ms pass means the picker's delayed close runs
        // after onSaveInstanceState, the state the closing note above describes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
        host.passTime(600);
        assertTrue(host.runUntil(() -> AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset.id == 3, 5000));
    }
}
