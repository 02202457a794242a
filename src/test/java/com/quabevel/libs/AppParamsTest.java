/*
 * Tests AppParams' static lookups over the contact and group lists, and its relative-time texts.
 * Each test installs its own loggedUser, contacts and groups, because the lookups read those
 * static fields directly. The lookup results are compared by identity with assertSame. The time
 * test pins the English locale so the exact wording can be compared.
 */
package com.quabevel.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.classes.User;
import com.quabevel.enums.VoiceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The lookups the calls, messages and map screens rest on, and the time-ago texts of the lists. */
@RunWith(RobolectricTestRunner.class)
public class AppParamsTest {

    private static Asset asset(long id, long sipId, String name, VoiceStatus voice) {
        Asset asset = new Asset();
        asset.id = id;
        asset.sipId = sipId;
        asset.name = name;
        asset.voiceStatus = voice;
        return asset;
    }

    private static Group group(long id, long sipId, String name, boolean voice, Long... assetIds) {
        Group group = new Group();
        group.id = id;
        group.sipId = sipId;
        group.name = name;
        group.isVoiceGroup = voice;
        group.assetIds = new ArrayList<>(Arrays.asList(assetIds));
        return group;
    }

    @Test
    public void assetsAndGroupsAreFoundByIdSipIdAndName() {
        Asset me = asset(1, 101, "Alice", VoiceStatus.ONLINE);
        // A sipId of 0 keeps this contact out of GetCallCapableContacts and out of the online
        // rotation below.
        Asset noSip = asset(2, 0, "Console", VoiceStatus.ONLINE);
        Asset carol = asset(3, 103, "Carol", VoiceStatus.OFFLINE);
        Asset bob = asset(4, 104, "Bob", VoiceStatus.ONLINE);
        Asset dave = asset(5, 105, "Dave", VoiceStatus.ONLINE);
        AppParams.loggedUser = new User();
        AppParams.loggedUser.asset = me;
        AppParams.contacts = new ArrayList<>(Arrays.asList(me, noSip, carol, bob, dave));
        Group text = group(20, 120, "Office", false, 1L, 3L);
        Group field = group(21, 121, "Field", true, 3L, 4L);
        Group night = group(22, 122, "Night", true, 1L);
        AppParams.groups = new ArrayList<>(Arrays.asList(text, field, night));

        assertSame(bob, AppParams.FindAssetFromId(4));
        assertSame(bob, AppParams.FindAssetFromAssetId(4));
        // FindAssetFromId matches on id only: 104 is Bob's sipId and finds nothing.
        assertNull(AppParams.FindAssetFromId(104));
        assertSame(carol, AppParams.FindAssetFromId(3, new ArrayList<>(Arrays.asList(carol))));
        assertSame(carol, AppParams.FindAssetFromSIPId(103));
        // The reverse also holds: 3 is Carol's id, not a sipId, so the SIP lookup returns null.
        assertNull(AppParams.FindAssetFromSIPId(3));
        // Name lookup trims spaces and ignores case.
        assertSame(bob, AppParams.FindAssetFromName(" bob "));
        assertNull(AppParams.FindAssetFromName("Eve"));
        assertTrue(AppParams.isContactOnline("Bob"));
        assertFalse(AppParams.isContactOnline("Carol"));
        assertFalse(AppParams.isContactOnline("Eve"));

        assertSame(field, AppParams.FindGroupFromId(21));
        assertNull(AppParams.FindGroupFromId(121));
        assertSame(night, AppParams.FindGroupFromSIPId(122));
        assertSame(text, AppParams.FindGroupFromName("OFFICE"));
        // Only groups with isVoiceGroup set count as talk groups, kept in list order, so the first
        // is Field.
        assertEquals(Arrays.asList(field, night), AppParams.GetTalkGroups());
        assertSame(field, AppParams.getFirstTalkGroup());
        // the logged user is a member of Office and Night, not of Field
        assertTrue(AppParams.IsMemberOfGroup(20));
        assertFalse(AppParams.IsMemberOfGroup(21));
        // An unknown group id means no membership, not a failure.
        assertFalse(AppParams.IsMemberOfGroup(99));
        assertEquals(Arrays.asList(me, carol, bob, dave), AppParams.GetCallCapableContacts());

        // online contacts skip the logged user, contacts without a sipId and offline ones
        assertSame(bob, AppParams.getFirstOnlineContact());
        AppParams.selectedVoiceAsset = null;
        // With no contact selected, the next online contact is the first one.
        assertSame(bob, AppParams.getNextOnlineContact());
        AppParams.selectedVoiceAsset = bob;
        assertSame(dave, AppParams.getNextOnlineContact());
        AppParams.selectedVoiceAsset = dave;
        // The rotation moves past the selected contact in list order and wraps from Dave back to
        // Bob.
        assertSame(bob, AppParams.getNextOnlineContact());
        bob.voiceStatus = VoiceStatus.OFFLINE;
        // Bob is now offline, so from Dave the only candidate left is Dave himself.
        assertSame(dave, AppParams.getNextOnlineContact());
        dave.voiceStatus = VoiceStatus.OFFLINE;
        assertNull(AppParams.getFirstOnlineContact());
        assertNull(AppParams.getNextOnlineContact());

        AppParams.groups.remove(field);
        AppParams.groups.remove(night);
        // With no voice group left, GetTalkGroups returns null rather than an empty list.
        assertNull(AppParams.GetTalkGroups());
        assertNull(AppParams.getFirstTalkGroup());
        AppParams.contacts = null;
        // A null contacts list makes the lookups return null instead of throwing.
        assertNull(AppParams.FindAssetFromId(4));
        assertNull(AppParams.getFirstOnlineContact());
    }

    @Test
    @Config(qualifiers = "en")
    public void timeAgoTexts() {
        long now = System.currentTimeMillis();
        // A null date gives an empty string in all three forms.
        assertEquals("", AppParams.getTimeAgo((Date) null));
        assertEquals("", AppParams.getTextTimeAgo(null));
        assertEquals("", AppParams.getTextTimeAgo(null, true));
        // 5 min 30 s rounds down to 5: the short form reads "5 min. ago" and the long form "5
        // minutes ago".
        assertEquals("5 min. ago", AppParams.getTimeAgo(now - 5 * 60_000 - 30_000));
        assertEquals("5 min. ago", AppParams.getTimeAgo(new Date(now - 5 * 60_000 - 30_000)));
        assertEquals("5 minutes ago", AppParams.getTextTimeAgo(new Date(now - 5 * 60_000 - 30_000)));
        // 2 h 1 min reads "2 hours ago", dropping the extra minute.
        assertEquals("2 hours ago", AppParams.getTextTimeAgo(new Date(now - 2 * 3_600_000 - 60_000)));
        // 12.5 s shows as "0 minutes ago" unless the seconds flag is true. The next line reads the
        // clock afresh so the elapsed time stays near 12.5 s.
        assertEquals("0 minutes ago", AppParams.getTextTimeAgo(new Date(now - 12_500), false));
        assertEquals("12 seconds ago", AppParams.getTextTimeAgo(new Date(System.currentTimeMillis() - 12_500), true));
        // more than a week back shows the date
        assertFalse(AppParams.getTimeAgo(now - 30L * 24 * 3_600_000).contains("ago"));
    }
}
