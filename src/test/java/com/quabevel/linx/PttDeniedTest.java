/*
 * Makes a second hub client press PTT on Alice's selected group, so that the app records Bob as
 * holding the floor. Alice then presses her own PTT button and the test expects the call-denied
 * toast. openCallsScreen supplies the logged-in user with voice and hub registered and a talk
 * group joined.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.quabevel.enums.PTTState;
import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6's floor rule: a press while another user holds the group's floor is denied. */
@RunWith(RobolectricTestRunner.class)
public class PttDeniedTest {

    final Host host = new Host();

    @Test
    public void pressWhileBobTalksIsDenied() throws Exception {
        MainActivity main = PttCallTest.openCallsScreen(host);
        long groupSipId = AppParams.selectedGroup.sipId;
        try (HubClient bob = new HubClient(2, 1002).listen("ptt-accept")) {
            // The press is emitted as a raw JSON string straight on Bob's socket, with asset 2 as
            // the sender and Alice's selected group as the target.
            bob.socket.emit("ptt-press", "{\"asset_id\": 2, \"destination_group_id\": " + AppParams.selectedGroup.id + "}");
            // Both the hub's acceptance reaching Bob and the app's call state must be seen before
            // Alice presses, or her press could come first.
            assertTrue(host.runUntil(() -> bob.find("ptt-accept", "asset_id", 2) != null
                    && PttCallTest.call(groupSipId).pttState == PTTState.IN_PROGRESS, 10000));
            // fromUserId 2 shows that the app holds Bob as the floor's owner.
            assertEquals(2, PttCallTest.call(groupSipId).fromUserId);

            PttCallTest.touchPtt(main, MotionEvent.ACTION_DOWN);
            assertTrue(host.runUntil(() -> main.getString(R.string.call_denied).equals(ShadowToast.getTextOfLatestToast()), 10000));
            // The button is released so the press is not left held when Bob's client closes.
            PttCallTest.touchPtt(main, MotionEvent.ACTION_UP);
        }
    }
}
