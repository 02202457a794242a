/*
 * Exercises PreferenceHelper's two storage scopes through the static AppParams state they read.
 * logIn swaps in a user whose asset id picks the per-user scope. Values saved in the app scope
 * under one id must be visible after switching ids, while user-scope values must not reach another
 * id. loadGenericSettings and loadSettingsForLoggedUser copy stored values into AppParams fields,
 * so each assertion on those fields comes after a load call.
 */
package com.quabevel.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.classes.User;
import com.quabevel.libs.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The settings round trip in the app scope and in each logged user's scope. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    /**
     * Replaces the whole logged user, so nothing from an earlier login stays in
     * AppParams.loggedUser except the asset id given here.
     */
    private static void logIn(long assetId) {
        AppParams.loggedUser = new User();
        AppParams.loggedUser.asset = new Asset();
        AppParams.loggedUser.asset.id = assetId;
    }

    @Test
    public void appSettingsAreSharedByEveryUser() {
        logIn(1);
        PreferenceHelper.saveAppSetting("external_web_server_ip", "10.0.0.5:8080");
        PreferenceHelper.saveAppSetting("auto_connect", true);
        PreferenceHelper.saveAppSetting("last_user_id", 1L);
        PreferenceHelper.saveAppSetting("main_result", 10010);
        logIn(2);
        // Loading under user 2 shows that the keys saved under user 1 fill
        // EXTERNAL_WEB_SERVER_ADDRESS, REMEMBER_ME (from auto_connect) and LAST_USER_ASSET_ID.
        AppParams.loadGenericSettings(RuntimeEnvironment.getApplication());
        assertEquals("10.0.0.5:8080", AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
        assertTrue(AppParams.REMEMBER_ME);
        assertEquals(1L, AppParams.LAST_USER_ASSET_ID);
        assertEquals(10010, (int) PreferenceHelper.getAppSetting("main_result", 0));
        // a user's getter falls back to the app value
        assertEquals(10010, (int) PreferenceHelper.getSettingValue("main_result", 0));
        // A key that was never written returns the caller's default.
        assertEquals("default", PreferenceHelper.getAppSetting("USERNAME", "default"));

        // Clearing through the user-scope call also removes the app value that getSettingValue
        // fell back to, so the default 0 comes back.
        PreferenceHelper.clearSettingValue("main_result");
        assertEquals(0, (int) PreferenceHelper.getSettingValue("main_result", 0));
        // After null is saved, the getter no longer returns the earlier true but the default
        // false.
        PreferenceHelper.saveAppSetting("auto_connect", null);
        assertFalse(PreferenceHelper.getAppSetting("auto_connect", false));
    }

    @Test
    public void userSettingsStayInTheirUsersScope() {
        logIn(1);
        PreferenceHelper.saveAppSetting("last_user_id", 1L);
        PreferenceHelper.saveLoggerUserSetting("autoSpeaker", false);
        // The monitored group's value shows up after loading as AppParams.defaultContactSipId, and
        // a user who never set it gets -1.
        PreferenceHelper.setMonitoredGroup(121);
        PreferenceHelper.updateUnitFavorite(104, true);
        PreferenceHelper.updateUnitDisplayed(104, false);
        // A list value is stored and read back with equal contents, in order.
        PreferenceHelper.saveLoggerUserSetting("SETTING_LIST", new ArrayList<>(Arrays.asList("a", "b")));
        PreferenceHelper.saveLoggerUserSetting("GPS_ACCURACY_IN_METERS", 30);
        AppParams.loadSettingsForLoggedUser(RuntimeEnvironment.getApplication());
        assertFalse(AppParams.AUTO_SPEAKER);
        assertEquals(121L, AppParams.defaultContactSipId);
        assertTrue(PreferenceHelper.shouldUnitBeFavorite(104));
        assertFalse(PreferenceHelper.shouldUnitBeDisplayed(104));
        assertEquals(Arrays.asList("a", "b"), PreferenceHelper.getSettingValue("SETTING_LIST", new ArrayList<String>()));
        assertEquals(30, (int) PreferenceHelper.getSettingValue("GPS_ACCURACY_IN_METERS", 70));

        // another user sees none of them
        logIn(2);
        AppParams.loadSettingsForLoggedUser(RuntimeEnvironment.getApplication());
        // User 2 gets only defaults: AUTO_SPEAKER true, unit 104 not favorite but shown, an empty
        // list and the caller's 70.
        assertTrue(AppParams.AUTO_SPEAKER);
        assertEquals(-1L, AppParams.defaultContactSipId);
        assertFalse(PreferenceHelper.shouldUnitBeFavorite(104));
        assertTrue(PreferenceHelper.shouldUnitBeDisplayed(104));
        assertEquals(new ArrayList<String>(), PreferenceHelper.getSettingValue("SETTING_LIST", new ArrayList<String>()));
        assertEquals(70, (int) PreferenceHelper.getSettingValue("GPS_ACCURACY_IN_METERS", 70));
        PreferenceHelper.saveLoggerUserSetting("GPS_ACCURACY_IN_METERS", 50);

        // logged out, the last user's settings are read (as at boot)
        AppParams.loggedUser = null;
        // With no logged user, loading uses the scope of last_user_id, saved as 1 above. So user
        // 1's false and 30 return, and user 2's 50 is not seen.
        AppParams.loadSettingsForLoggedUser(RuntimeEnvironment.getApplication());
        assertFalse(AppParams.AUTO_SPEAKER);
        assertEquals(30, (int) PreferenceHelper.getSettingValue("GPS_ACCURACY_IN_METERS", 70));
        PreferenceHelper.clearSettingValue("autoSpeaker");
        // Clearing a user-scope key brings back the caller's default true.
        assertTrue(PreferenceHelper.getSettingValue("autoSpeaker", true));
    }

    @Test
    public void liveCheckedGroupsComeBackAfterLogout() {
        logIn(1);
        Group field = new Group();
        field.id = 21;
        field.name = "Field";
        field.isLiveChecked = true;
        Group night = new Group();
        night.id = 22;
        night.name = "Night";
        AppParams.groups = new ArrayList<>(Arrays.asList(field, night));
        // With only Field live-checked, the text is exactly its name.
        assertEquals("Field", AppParams.GetLiveCheckedGroups());

        AppParams.saveLastSettings(RuntimeEnvironment.getApplication());
        field.isLiveChecked = false;
        // restoreLastSettings writes the state recorded by saveLastSettings back onto the same
        // Group objects in AppParams.groups, undoing the change made in between.
        AppParams.restoreLastSettings();
        assertTrue(field.isLiveChecked);
        assertFalse(night.isLiveChecked);

        AppParams.resetLiveCheckedGroups(RuntimeEnvironment.getApplication());
        field.isLiveChecked = true;
        AppParams.restoreLastSettings();
        // After resetLiveCheckedGroups the record no longer marks Field, so restoring clears the
        // flag set just before.
        assertFalse(field.isLiveChecked);
    }
}
