/*
 * Tests a video call between two hub clients. request builds a notify-request from asset 2 to
 * asset 1 with a call id. bob waits until alice's socket.io module is connected, then opens a
 * second hub client listening on "video". popup waits for the incoming-call dialog of a given call
 * id. The test adds a camera, declines one call and checks the rejected response. It then accepts
 * a second call and checks the call fragment, the in-call flag, the accepted response and the
 * microphone track. Last, it ends the call and checks notify-end, the teardown and the closed
 * socket.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevel.libs.AppParams;
import com.quabevel.linx.video_call.VideoCallFragment;
import com.quabevel.linx.video_call.VideoCallPopup;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.AudioTrack;

/**
 * Job 12: bob video-calls alice over the hub; alice declines the first call, accepts the second
 * (the call screen opens, sets up its transport on the stand-in's /video signalling and answers
 * "accepted") and ends it, which closes its /video socket. Bob's side is a second hub client.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    final Host host = new Host();

    /** Bob's "video" request to alice, as a caller's client sends it. */
    static JSONObject request(String callId) throws JSONException {
        // origin 2 and dest 1 put bob as caller and alice as callee. The responses checked below
        // carry alice as origin_asset_id 1.
        return new JSONObject().put("type", "notify-request").put("origin_asset_id", 2).put("dest_asset_id", 1)
                .put("origin_asset_type_name", "linx").put("origin_asset_name", "Bob")
                .put("video_call_id", callId).put("missed_call_timeout", 30);
    }

    /** Bob on the hub once alice's client is connected to it. */
    static HubClient bob(Host host, MainActivity main) throws Exception {
        // Waiting for alice's connection first matters, because a request sent before she is on
        // the hub could not reach her.
        assertTrue(host.runUntil(() -> main.backgroundService.getSocketIoPModule() != null
                && main.backgroundService.getSocketIoPModule().isConnected(), 15000));
        return new HubClient(2, 1002).listen("video");
    }

    /** The incoming call popup of the given call, once shown. */
    static VideoCallPopup popup(Host host, String callId) {
        assertTrue("the incoming call popup shows", host.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Matching the call id stops a popup from an earlier call, still the latest dialog,
            // from passing the check.
            return dialog instanceof VideoCallPopup && dialog.isShowing()
                    && ((VideoCallPopup) dialog).getVideoCallModel().getVideo_call_id().equals(callId);
        }, 10000));
        return (VideoCallPopup) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aliceDeclinesOneCallAndAcceptsAndEndsTheNext() throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // A camera with id 0 is registered before login so the call screen has one to find when it
        // opens.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity main = LoginTest.logInAsAlice(host);
        try (HubClient bob = bob(host, main)) {
            bob.emit("video", request("call-1"));
            VideoCallPopup popup = popup(host, "call-1");
            assertEquals("Bob", ((TextView) popup.findViewById(R.id.caller_name)).getText().toString());
            popup.findViewById(R.id.decline).performClick();
            JSONObject answer = bob.next(host, 5000);
            assertNotNull("bob gets the answer", answer);
            assertEquals("notify-response", answer.getString("type"));
            assertEquals("call-1", answer.getString("video_call_id"));
            assertEquals("rejected", answer.getString("answer"));
            assertEquals("reject", answer.getString("reason"));
            // origin_asset_id 1 shows the reply is sent as alice.
            assertEquals(1, answer.getLong("origin_asset_id"));
            assertFalse(popup.isShowing());

            bob.emit("video", request("call-2"));
            popup(host, "call-2").findViewById(R.id.accept).performClick();
            host.runUntil(() -> false, 0);
            Fragment call = main.getSupportFragmentManager().findFragmentById(R.id.fcv_video_call);
            assertTrue("the call screen opens", call instanceof VideoCallFragment && call.isVisible());
            assertEquals(View.VISIBLE, main.findViewById(R.id.fcv_video_call).getVisibility());
            assertEquals("Bob", ((TextView) call.requireView().findViewById(R.id.caller_name)).getText().toString());
            assertTrue(AppParams.isInVideoCall.getValue());
            // The longer 10 s budget covers the transport setup that comes before this answer.
            JSONObject accepted = bob.next(host, 10000);
            assertNotNull("bob gets the answer once the transport is set up", accepted);
            assertEquals("notify-response", accepted.getString("type"));
            assertEquals("call-2", accepted.getString("video_call_id"));
            assertEquals("accepted", accepted.getString("answer"));
            // mic and its track are private fields read by reflection. The track must be a WebRTC
            // AudioTrack to show that audio was produced.
            Object mic = ReflectionHelpers.getField(call, "mic");
            assertTrue("the microphone is produced on the transport", mic != null && ReflectionHelpers.getField(mic, "track") instanceof AudioTrack);

            // The fragment's /video socket is kept here so its closing can still be checked after
            // the fragment is removed.
            Socket video = ReflectionHelpers.getField(call, "mSocket");
            assertTrue(video.connected());
            call.requireView().findViewById(R.id.end_call).performClick();
            JSONObject end = bob.next(host, 5000);
            assertNotNull("bob is told the call ended", end);
            assertEquals("notify-end", end.getString("type"));
            assertEquals("call-2", end.getString("video_call_id"));
            assertEquals("user-end-call", end.getString("reason"));
            // The end is checked in this order: bob hears notify-end, the fragment leaves its
            // container, the container is hidden, the in-call flag clears, and last the socket
            // disconnects.
            assertTrue(host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fcv_video_call) == null, 5000));
            assertEquals(View.GONE, main.findViewById(R.id.fcv_video_call).getVisibility());
            assertFalse(AppParams.isInVideoCall.getValue());
            assertTrue("the /video socket is closed", host.runUntil(() -> !video.connected(), 5000));
        }
    }
}
