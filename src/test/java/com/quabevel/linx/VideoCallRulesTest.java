/*
 * Logs alice in, opens bob's hub client through VideoCallTest.bob and sends requests on "video". A
 * first call without missed_call_timeout rings. A second call sent while it rings must be answered
 * rejected with already-in-video-call. Moving on 16 s expires the first call with
 * connection-timeout and closes its popup. A third call followed by a notify-end from the caller
 * must close its popup with no answer sent.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.quabevel.linx.video_call.VideoCallPopup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Job 12, the incoming-call rules: a second call while one rings is refused as busy, a call left
 * unanswered expires (the caller gave no timeout) and a call the caller ends stops
 * ringing without an answer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallRulesTest {

    final Host host = new Host();

    @Test
    public void busyUnansweredAndCallerEndedCalls() throws Exception {
        MainActivity main = LoginTest.logInAsAlice(host);
        try (HubClient bob = VideoCallTest.bob(host, main)) {
            JSONObject first = VideoCallTest.request("ring-1");
            // Without missed_call_timeout the call expires on the app's own limit, which the 16000
            // ms pass below is expected to reach.
            first.remove("missed_call_timeout");
            bob.emit("video", first);
            VideoCallPopup ringing = VideoCallTest.popup(host, "ring-1");

            bob.emit("video", VideoCallTest.request("ring-2"));
            JSONObject busy = bob.next(host, 5000);
            assertNotNull(busy);
            assertEquals("ring-2", busy.getString("video_call_id"));
            assertEquals("rejected", busy.getString("answer"));
            assertEquals("already-in-video-call", busy.getString("reason"));
            // The busy reply must not disturb the call that is already ringing.
            assertTrue(ringing.isShowing());

            host.passTime(16000);
            JSONObject missed = bob.next(host, 5000);
            assertNotNull(missed);
            assertEquals("ring-1", missed.getString("video_call_id"));
            assertEquals("rejected", missed.getString("answer"));
            assertEquals("connection-timeout", missed.getString("reason"));
            assertFalse(ringing.isShowing());

            bob.emit("video", VideoCallTest.request("ring-3"));
            VideoCallPopup cancelled = VideoCallTest.popup(host, "ring-3");
            bob.emit("video", new JSONObject().put("type", "notify-end").put("origin_asset_id", 2)
                    .put("dest_asset_id", 1).put("video_call_id", "ring-3").put("reason", "user-end-call"));
            assertTrue(host.runUntil(() -> !cancelled.isShowing(), 5000));
            // next with a 1000 ms budget returning null means no message reached bob in that
            // window.
            assertNull("no answer to a call the caller ended", bob.next(host, 1000));
        }
    }
}
