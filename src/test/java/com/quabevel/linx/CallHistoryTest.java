/*
 * Alice makes a group call by holding PTT until the call is in progress, then opens the call
 * history and presses play on the row for that call. A RecordingsPlayerModule listener records the
 * address handed to the player when buffering starts and the local path when playback starts. The
 * test checks that the address points at the server's records folder and that the downloaded file
 * is a RIFF file.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.enums.PTTState;
import com.quabevel.libs.AppParams;
import com.quabevel.modules.RecordingsPlayerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 15: the call history lists the call just made and plays its recording from the server. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    final Host host = new Host();

    @Test
    public void theGroupCallIsListedAndItsRecordingPlays() throws Exception {
        MainActivity main = PttCallTest.openCallsScreen(host);
        // The group's SIP id is read before the call so the poll below can find the call by it.
        long groupSipId = AppParams.selectedGroup.sipId;
        PttCallTest.touchPtt(main, MotionEvent.ACTION_DOWN);
        assertTrue(host.runUntil(() -> PttCallTest.call(groupSipId).pttState == PTTState.IN_PROGRESS, 10000));
        PttCallTest.touchPtt(main, MotionEvent.ACTION_UP);

        RecyclerView list = PttCallTest.openList(host, main, R.id.nav_call_history, R.id.listRecordings);

        // play: the player is given the recording's address and downloads it from the server
        List<String> played = new ArrayList<>();
        // Only the buffering and playing callbacks record, so played holds the address first and
        // the local path second; a size of 2 ends the wait.
        RecordingsPlayerModule.addListener(new RecordingsPlayerModule.Events() {
            public void onRecordingStartedBuffering(String url) { played.add(url); }
            public void onRecordingEndedBuffering(String path) { }
            public void onRecordingStartedPlaying(String path) { played.add(path); }
            public void onRecordingFinishedPlayed(String path) { }
            public void onRecordingFailedToDownload(String path) { }
        });
        host.playableSounds();
        // The row title is the group name followed by the caller in brackets, e.g. "Operations
        // [Alice]".
        PttCallTest.row(list, AppParams.selectedGroup.name + " [Alice]").findViewById(R.id.play_stop_button).performClick();
        assertTrue(host.runUntil(() -> played.size() == 2, 10000));
        // Any run of digits is accepted in the middle part of the name, and the name ends with the
        // selected group's id and .mp3.
        assertTrue(played.get(0), played.get(0).matches("http://" + Host.SERVER + "/secure/records/1_1_\\d+_" + AppParams.selectedGroup.id + "\\.mp3"));
        // A RIFF file starts with those four ASCII bytes.
        assertTrue(new String(Files.readAllBytes(new File(played.get(1)).toPath())).startsWith("RIFF"));
    }
}
