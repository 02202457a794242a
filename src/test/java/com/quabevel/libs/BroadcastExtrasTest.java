/*
 * Checks that SMisc.notifyBroadcast and notifyBroadcastGroups put each payload under an extra
 * named after the action. The payloads cover a string, a Parcelable Asset and Group, a list of
 * groups, a Bundle, long, int and boolean values, and nothing at all. One receiver registered for
 * all nine actions stores each delivered Intent by action. The main looper is then drained so the
 * broadcasts arrive before the assertions read them back.
 */
package com.quabevel.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.enums.VoiceStatus;
import com.quabevel.linx.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** SMisc.notifyBroadcast's extras, read back as the app's receivers read them: under the action. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastExtrasTest {

    @Test
    public void eachExtraIsReadBackUnderItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Intent> received = new HashMap<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"PERMISSION_NEEDED", "NEW_CONTACT", "DEFAULT_GROUP_CHANGED", "GROUPS_RESPONSE",
                "FILE_DOWNLOAD", "USER_REMOVED_FROM_GROUP", "EMERGENCY_STATE", "DND_STATE", "REFRESH"}) {
            filter.addAction(action);
        }
        // RECEIVER_NOT_EXPORTED marks the dynamically registered receiver as local to the app, a
        // flag newer Android versions require on such registrations.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The map holds one Intent per action, so a second broadcast with the same action
                // would replace the first.
                received.put(intent.getAction(), Host.delivered(intent));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        Asset bob = new Asset();
        bob.id = 4;
        bob.sipId = 104;
        bob.name = "Bob";
        bob.voiceStatus = VoiceStatus.ONLINE;
        // Both nested lists are filled, so the Parcelable round trip covers an Asset's group ids
        // and a Group carrying a full Asset.
        bob.monitoredGroupIds.add(21L);
        Group field = new Group();
        field.id = 21;
        field.sipId = 121;
        field.name = "Field";
        field.isVoiceGroup = true;
        field.assetIds.add(4L);
        field.assets.add(bob);
        Bundle file = new Bundle();
        file.putString("fileName", "a.jpg");
        SMisc.notifyBroadcast(app, "PERMISSION_NEEDED", "android.permission.RECORD_AUDIO");
        SMisc.notifyBroadcast(app, "NEW_CONTACT", bob);
        SMisc.notifyBroadcast(app, "DEFAULT_GROUP_CHANGED", field);
        SMisc.notifyBroadcastGroups(app, "GROUPS_RESPONSE", new ArrayList<>(Arrays.asList(field)));
        SMisc.notifyBroadcast(app, "FILE_DOWNLOAD", file);
        // The literal types pick the extra types. 121L must be read with getLongExtra, 2 with
        // getIntExtra and true with getBooleanExtra.
        SMisc.notifyBroadcast(app, "USER_REMOVED_FROM_GROUP", 121L);
        SMisc.notifyBroadcast(app, "EMERGENCY_STATE", 2);
        SMisc.notifyBroadcast(app, "DND_STATE", true);
        SMisc.notifyBroadcast(app, "REFRESH");
        // Robolectric queues the broadcasts on the main looper, and idle() delivers them all
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("android.permission.RECORD_AUDIO", received.get("PERMISSION_NEEDED").getStringExtra("PERMISSION_NEEDED"));
        Asset contact = received.get("NEW_CONTACT").getParcelableExtra("NEW_CONTACT");
        assertEquals(4, contact.id);
        assertEquals(104, contact.sipId);
        assertEquals("Bob", contact.name);
        // A voiceStatus of ONLINE comes back as isVoiceOn() true.
        assertTrue(contact.isVoiceOn());
        assertEquals(Arrays.asList(21L), contact.monitoredGroupIds);
        Group group = received.get("DEFAULT_GROUP_CHANGED").getParcelableExtra("DEFAULT_GROUP_CHANGED");
        assertEquals(121, group.sipId);
        assertEquals("Field", group.name);
        assertTrue(group.isVoiceGroup);
        assertTrue(group.isAssetIDinGroup(4L));
        assertEquals("Bob", group.assets.get(0).name);
        ArrayList<Group> groups = received.get("GROUPS_RESPONSE").getParcelableArrayListExtra("GROUPS_RESPONSE");
        assertEquals("Field", groups.get(0).name);
        assertEquals("a.jpg", received.get("FILE_DOWNLOAD").getBundleExtra("FILE_DOWNLOAD").getString("fileName"));
        assertEquals(121L, received.get("USER_REMOVED_FROM_GROUP").getLongExtra("USER_REMOVED_FROM_GROUP", 0));
        assertEquals(2, received.get("EMERGENCY_STATE").getIntExtra("EMERGENCY_STATE", 99));
        assertTrue(received.get("DND_STATE").getBooleanExtra("DND_STATE", false));
        // A broadcast with no payload carries no extras Bundle at all, not an empty one.
        assertNull(received.get("REFRESH").getExtras());
    }
}
