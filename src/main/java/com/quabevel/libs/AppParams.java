package com.quabevel.libs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.location.DetectedActivity;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.GroupMonitoring;
import com.quabevel.classes.IconType;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IFilePick;
import com.quabevel.linx.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Global state of the app: the logged user and the data loaded for him (groups, contacts,
 * messages), the current selections and connection statuses, flags for the phone model, and the
 * settings copied from PreferenceHelper (loadGenericSettings for the app-wide ones,
 * loadSettingsForLoggedUser for the user's). Everything is static and shared by the UI and the
 * BackgroundService.
 * <p>
 * The lists start empty and are never set to null here; code elsewhere may set them to null.
 * Lookups (Find..., get...) give null when nothing matches.
 */
public class AppParams {

    private static final String LOG_TAG = AppParams.class.getSimpleName();

    public enum InternetStatus {
        NO_INTERNET,
        UNKNOWN,
        WIFI,
        MOBILE
    }

    /**
     * State of the PTT key of a BluCom Bluetooth accessory.
     */
    public enum BluetoothPTTState {
        ON,
        OFF
    }

    // region constants

    /**
     * Conversation types: the "type" of a GET_SELECTED_CONVERSATION_MESSAGES request and the
     * prefix of the messagesDictionary keys ("GROUP 12", "PRIVATE 34").
     */
    public static final String GROUP = "GROUP";
    public static final String PRIVATE = "PRIVATE";

    /**
     * Broadcast actions. GET_SELECTED_CONVERSATION_MESSAGES carries a Bundle with "assetId" and
     * "type"; GET_ONLY_LAST_MESSAGES carries the asset id as a long.
     */
    public static final String GET_SELECTED_CONVERSATION_MESSAGES = "GET_SELECTED_CONVERSATION_MESSAGES";
    public static final String GET_ONLY_LAST_MESSAGES = "GET_ONLY_LAST_MESSAGES";

    /**
     * File name of the local database that DataBaseHelper copies from the assets.
     */
    public static final String DATABASE_NAME = "linx.db";

    /**
     * Notification ids. NOTIFICATION_LINX is the foreground-service notification, so it must not
     * be 0; both differ from the ids of NotificationModule and BackgroundService.
     */
    public static final int NOTIFICATION_LINX = 13330;
    public static final int NOTIFICATION_PHONE_DROPPED = 13331;

    /**
     * Seconds the phone-dropped countdown waits before the alarm is sent (the notification text
     * shows the same 15).
     */
    public static final int PHONE_DROPPED_BEFORE_SENDING = 15;

    /**
     * Part of the Bluetooth address that identifies a BluCom accessory; only such a device gets
     * the PTT socket in BluetoothTether. The accessory's address prefix is not known in this
     * tree: this placeholder matches no address (addresses are hex digits and colons), so the
     * BluCom PTT reader stays off until the real value is set.
     */
    public static String BluCom = "BluCom";

    // endregion

    // region settings (see loadGenericSettings / loadSettingsForLoggedUser)

    /**
     * Server address as typed in the settings: "host", "ip:port", optionally followed by
     * "#company". App setting "external_web_server_ip".
     */
    public static String EXTERNAL_WEB_SERVER_ADDRESS = "";
    /**
     * Remembered credentials (app settings "USERNAME" / "PASSWORD"). They are "" unless the user
     * asked to be remembered, and a non-empty USERNAME is what lets the service log in at boot.
     */
    public static String USERNAME = "";
    public static String PASSWORD = "";
    /**
     * "Remember me" / keep signed in (app setting "auto_connect").
     */
    public static boolean REMEMBER_ME = false;
    /**
     * Language code of the app (e.g. "en"), see PreferenceHelper.getAppLanguage.
     */
    public static String LANGUAGE = Locale.getDefault().getLanguage();
    /**
     * Asset id of the last user that logged in (app setting "last_user_id"), 0 before any login.
     */
    public static long LAST_USER_ASSET_ID = 0;
    /**
     * Calls are played on the speaker rather than the earpiece (user setting "autoSpeaker").
     */
    public static Boolean AUTO_SPEAKER = true;
    /**
     * Route call audio to a tethered Bluetooth headset over SCO (user setting "tether_sound").
     */
    public static boolean TETHER_SOUND = false;
    /**
     * Sound and vibration on PTT calls and new text messages (user settings
     * "notifications_ptt_calls", "notifications_ptt_calls_vibrate", "notifications_new_message",
     * "notifications_new_message_vibrate").
     */
    public static boolean NOTIFICATION_PTT_CALLS = true;
    public static boolean NOTIFICATION_PTT_CALLS_VIBRATE = false;
    public static boolean NOTIFICATION_NEW_MESSAGE = true;
    public static boolean NOTIFICATION_NEW_MESSAGE_VIBRATE = true;
    /**
     * sipId of the group the user listens to (user setting "default_contact_sip_id", written by
     * PreferenceHelper.setMonitoredGroup), -1 when none.
     */
    public static long defaultContactSipId = -1L;

    // endregion

    // region flags

    /**
     * The main screen is not shown (MainActivity sets it in onResume/onPause). It starts true,
     * because the service can run before that screen has ever been shown.
     */
    public static volatile boolean IS_APP_IN_BACKGROUND = true;
    /**
     * Developer mode, toggled from the calls screen; shows debug information.
     */
    public static boolean IS_DEVELOPER = false;
    /**
     * True while a button calibration/test screen is open, so external button events are not
     * acted on.
     */
    public static boolean IS_IN_CALIBRATION_RELATED_FRAGMENTS = false;

    /**
     * Phone model flags, set by LoginActivity from SMisc.getPhoneDetails.
     */
    public static boolean isTalkPodN56N57 = false;
    public static boolean isInricoT292 = false;
    public static boolean isPnc370 = false;
    public static boolean isBelfone = false;

    /**
     * Final, so observers registered once stay attached; change it with setValue on the main
     * thread or postValue from other threads.
     */
    public static final MutableLiveData<Boolean> isInVideoCall = new MutableLiveData<>(false);

    public static BluetoothPTTState BLUCOM_STATE = BluetoothPTTState.OFF;

    // endregion

    // region session state

    public static User loggedUser;

    /**
     * Call of the group being listened to. ResetLists keeps it, because logout still uses it
     * afterwards.
     */
    public static Call currentGroupCall;

    /**
     * "GROUP" or "PRIVATE", the voice tab in use; null until the calls screen or the service sets
     * it. It is compared by reference with the literals, so only assign the literals.
     */
    public static String selectedTab;

    public static Group selectedGroup;
    public static Asset selectedVoiceAsset;
    public static Group selectedTextGroup;
    public static Asset selectedTextAsset;
    public static GroupMonitoring selectedGroupMonitoring;

    public static ArrayList<Group> groups = new ArrayList<>();
    public static ArrayList<Asset> contacts = new ArrayList<>();

    /**
     * The last message of each conversation.
     */
    public static ArrayList<TextMessage> lastMessagesDictionary = new ArrayList<>();
    /**
     * Messages of each conversation, keyed "GROUP id" or "PRIVATE id".
     */
    public static HashMap<String, ArrayList<TextMessage>> messagesDictionary = new HashMap<>();
    public static ArrayList<TextMessage> selectedConversationMessagesDictionary;
    /**
     * Unread message ids, as "\"msg_id\":id" entries.
     */
    public static ArrayList<String> unread_messages_ids = new ArrayList<>();
    /**
     * Sent messages waiting for an acknowledgement, keyed by hash code or "sequence|status".
     */
    public static HashMap<String, Object> toAckMessages = new HashMap<>();
    public static TextMessage TM_temp_for_ack;
    /**
     * Files being downloaded, keyed "isThumb|fileName", with the message they belong to.
     */
    public static HashMap<String, TextMessage> downloadingFilesToTextMessage = new HashMap<>();
    public static TextMessage tm_temp_for_upload;
    /**
     * Upload progress in percent, stepped by 10.
     */
    public static int lastPercentage = 0;

    /**
     * Call requests from assets, keyed by the caller's sipId.
     */
    public static HashMap<Long, Call> extraCallContact = new HashMap<>();

    public static ArrayList<IconType> icons = new ArrayList<>();
    public static HashMap<Integer, IconType> iconTypes = new HashMap<>();

    public static Date WEB_SERVER_TIME;

    /**
     * Last detected user activity; never null.
     */
    public static DetectedActivity detectedActivity = new DetectedActivity(DetectedActivity.UNKNOWN, 0);

    public static InternetStatus internetStatus = InternetStatus.UNKNOWN;

    public static RegistrationStatus voipRegistrationStatus = RegistrationStatus.UNKNOWN;
    public static RegistrationStatus prevVoipRegistrationStatus = RegistrationStatus.UNKNOWN;
    public static RegistrationStatus hubRegistrationStatus = RegistrationStatus.UNKNOWN;

    // endregion

    // region settings load and save

    private static final String LIVE_CHECKED_GROUPS = "live_checked_groups";
    /**
     * Written by saveLastSettings together with the live-checked groups.
     */
    private static final String LAST_EXTERNAL_WEB_SERVER_IP = "last_external_web_server_ip";

    /**
     * Loads the app-wide settings: server address, remembered credentials, "remember me", last
     * user and language.
     */
    public static void loadGenericSettings(Context context) {
        EXTERNAL_WEB_SERVER_ADDRESS = PreferenceHelper.getAppSetting("external_web_server_ip", "");
        USERNAME = PreferenceHelper.getAppSetting("USERNAME", "");
        PASSWORD = PreferenceHelper.getAppSetting("PASSWORD", "");
        REMEMBER_ME = PreferenceHelper.getAppSetting("auto_connect", false);
        // The 0L default keeps LAST_USER_ASSET_ID at 0 until someone has logged in.
        LAST_USER_ASSET_ID = PreferenceHelper.getAppSetting("last_user_id", 0L);
        LANGUAGE = PreferenceHelper.getAppLanguage(context);
    }

    /**
     * Loads the settings of the logged user, or of the last user while nobody is logged in.
     */
    public static void loadSettingsForLoggedUser(Context context) {
        AUTO_SPEAKER = PreferenceHelper.getSettingValue("autoSpeaker", true);
        TETHER_SOUND = PreferenceHelper.getSettingValue("tether_sound", false);
        NOTIFICATION_PTT_CALLS = PreferenceHelper.getSettingValue("notifications_ptt_calls", true);
        NOTIFICATION_PTT_CALLS_VIBRATE = PreferenceHelper.getSettingValue("notifications_ptt_calls_vibrate", false);
        NOTIFICATION_NEW_MESSAGE = PreferenceHelper.getSettingValue("notifications_new_message", true);
        NOTIFICATION_NEW_MESSAGE_VIBRATE = PreferenceHelper.getSettingValue("notifications_new_message_vibrate", true);
        defaultContactSipId = PreferenceHelper.getSettingValue("default_contact_sip_id", -1L);
        // Read in both loaders, so whichever ran last decides LANGUAGE.
        LANGUAGE = PreferenceHelper.getAppLanguage(context);
    }

    /**
     * Called at logout, before ResetLists: keeps the live-checked groups and the server they
     * belong to, so restoreLastSettings can bring them back when the same user logs in again to
     * the same server.
     */
    public static void saveLastSettings(Context context) {
        // Must run before ResetLists, which swaps groups for an empty list; saving after that
        // would store an empty selection.
        saveLiveCheckedGroups(context);
        PreferenceHelper.saveAppSetting(LAST_EXTERNAL_WEB_SERVER_IP, EXTERNAL_WEB_SERVER_ADDRESS);
    }

    /**
     * Marks as live-checked the groups saved by saveLiveCheckedGroups/saveLastSettings. Call it
     * after the groups of the new login are set.
     */
    public static void restoreLastSettings() {
        // The empty default unchecks every group below.
        ArrayList<Long> liveCheckedIds = PreferenceHelper.getSettingValueLong(LIVE_CHECKED_GROUPS, new ArrayList<Long>());
        // Local copy, because ResetLists may swap the field meanwhile and the lock and the loop
        // must use the same list.
        ArrayList<Group> list = groups;
        if (list == null) {
            return;
        }
        // Only excludes writers that lock this same list object.
        synchronized (list) {
            for (Group group : list) {
                // Set both ways, so groups missing from the saved ids end up unchecked.
                group.isLiveChecked = liveCheckedIds.contains(group.id);
            }
        }
    }

    /**
     * Saves the ids of the live-checked groups (app setting "live_checked_groups").
     */
    public static void saveLiveCheckedGroups(Context context) {
        ArrayList<Long> liveCheckedIds = new ArrayList<>();
        ArrayList<Group> list = groups;
        if (list != null) {
            synchronized (list) {
                for (Group group : list) {
                    if (group.isLiveChecked) {
                        liveCheckedIds.add(group.id);
                    }
                }
            }
        }
        // Saved even when groups is null or nothing is checked, which clears an earlier selection.
        PreferenceHelper.saveAppSetting(LIVE_CHECKED_GROUPS, liveCheckedIds);
    }

    /**
     * Unchecks every live group and forgets the saved selection.
     */
    public static void resetLiveCheckedGroups(Context context) {
        ArrayList<Group> list = groups;
        if (list != null) {
            synchronized (list) {
                for (Group group : list) {
                    group.isLiveChecked = false;
                }
            }
        }
        PreferenceHelper.saveAppSetting(LIVE_CHECKED_GROUPS, new ArrayList<Long>());
    }

    /**
     * Names of the live-checked groups, joined with ", " (e.g. "A, B"); "" when none.
     */
    public static String GetLiveCheckedGroups() {
        StringBuilder names = new StringBuilder();
        ArrayList<Group> list = groups;
        if (list == null) {
            return "";
        }
        synchronized (list) {
            for (Group group : list) {
                if (group.isLiveChecked) {
                    // The separator goes only between names: "A", then "A, B".
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(group.name);
                }
            }
        }
        return names.toString();
    }

    /**
     * Clears the data of the logged-out user: lists, messages and selections. currentGroupCall
     * and the icon types are kept.
     */
    public static void ResetLists() {
        // New objects instead of clear(), so a thread still iterating its local copy of an old
        // list, under that list's lock, is left undisturbed.
        groups = new ArrayList<>();
        contacts = new ArrayList<>();
        lastMessagesDictionary = new ArrayList<>();
        messagesDictionary = new HashMap<>();
        // Null, not empty, so readers must check for null.
        selectedConversationMessagesDictionary = null;
        unread_messages_ids = new ArrayList<>();
        toAckMessages = new HashMap<>();
        TM_temp_for_ack = null;
        downloadingFilesToTextMessage = new HashMap<>();
        tm_temp_for_upload = null;
        extraCallContact = new HashMap<>();
        selectedGroup = null;
        selectedVoiceAsset = null;
        selectedTextGroup = null;
        selectedTextAsset = null;
        selectedGroupMonitoring = null;
    }

    /**
     * Called when a PTT request was denied and when the voice server (re)connects. No PTT access
     * state is kept in this tree, so there is nothing to reset yet.
     */
    public static void ResetAccessPtt() {
    }

    // endregion

    // region do-not-disturb

    /**
     * DND is the logged user's own status (loggedUser.asset.lastStatus.isDnd), so it is shown
     * like any other asset status and follows the status the server reports.
     */
    public static boolean isDnd() {
        // Local copy, so a logout that clears loggedUser between the checks cannot cause a
        // NullPointerException.
        User user = loggedUser;
        // False whenever any link of the chain is missing.
        return user != null && user.asset != null && user.asset.lastStatus != null
                && Boolean.TRUE.equals(user.asset.lastStatus.isDnd);
    }

    public static void setDnd(boolean dnd) {
        User user = loggedUser;
        if (user == null || user.asset == null) {
            return;
        }
        // A missing status is created to hold the flag. With no user or no asset the call does
        // nothing.
        if (user.asset.lastStatus == null) {
            user.asset.lastStatus = new LastStatus();
        }
        // Only the local status object changes here.
        user.asset.lastStatus.isDnd = dnd;
    }

    // endregion

    // region lookups

    /**
     * The contact with this asset id, or null.
     */
    public static Asset FindAssetFromId(long id) {
        // Searches contacts only, so the logged user's own asset is not found;
        // GetDrawableForAssetId covers that case.
        return FindAssetFromId(id, contacts);
    }

    /**
     * The asset with this id in the given list, or null.
     */
    public static Asset FindAssetFromId(long id, ArrayList<Asset> assets) {
        if (assets == null) {
            return null;
        }
        // Lookups lock the list, so writers that lock it too cannot change it during the scan.
        synchronized (assets) {
            for (Asset asset : assets) {
                if (asset != null && asset.id == id) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * Same as FindAssetFromId(id): the contact whose asset id is assetId, or null. The logged
     * user is not among the contacts.
     */
    public static Asset FindAssetFromAssetId(long assetId) {
        return FindAssetFromId(assetId, contacts);
    }

    /**
     * The contact with this sipId, or null.
     */
    public static Asset FindAssetFromSIPId(long sipId) {
        ArrayList<Asset> list = contacts;
        if (list == null) {
            return null;
        }
        synchronized (list) {
            for (Asset asset : list) {
                if (asset != null && asset.sipId == sipId) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * The contact with this name, ignoring case and surrounding spaces, or null.
     */
    public static Asset FindAssetFromName(String name) {
        ArrayList<Asset> list = contacts;
        if (list == null || name == null) {
            return null;
        }
        synchronized (list) {
            for (Asset asset : list) {
                // Both sides are trimmed. When names repeat, the first match wins.
                if (asset != null && asset.name != null && asset.name.trim().equalsIgnoreCase(name.trim())) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * The group with this id, or null.
     */
    public static Group FindGroupFromId(long id) {
        return FindGroupFromId(id, groups);
    }

    /**
     * The group with this id in the given list, or null.
     */
    public static Group FindGroupFromId(long id, ArrayList<Group> groupList) {
        if (groupList == null) {
            return null;
        }
        synchronized (groupList) {
            for (Group group : groupList) {
                if (group != null && group.id == id) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Same as FindGroupFromId(id): a group is an asset too, and its id is its asset id.
     */
    public static Group FindGroupFromAssetId(long assetId) {
        return FindGroupFromId(assetId, groups);
    }

    /**
     * The group with this sipId, or null.
     */
    public static Group FindGroupFromSIPId(long sipId) {
        ArrayList<Group> list = groups;
        if (list == null) {
            return null;
        }
        synchronized (list) {
            for (Group group : list) {
                if (group != null && group.sipId == sipId) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * The group with this name, ignoring case and surrounding spaces, or null.
     */
    public static Group FindGroupFromName(String name) {
        ArrayList<Group> list = groups;
        if (list == null || name == null) {
            return null;
        }
        synchronized (list) {
            for (Group group : list) {
                if (group != null && group.name != null && group.name.trim().equalsIgnoreCase(name.trim())) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * The voice (talk) groups in list order, or null when there is none.
     */
    public static ArrayList<Group> GetTalkGroups() {
        ArrayList<Group> talkGroups = new ArrayList<>();
        ArrayList<Group> list = groups;
        if (list != null) {
            synchronized (list) {
                for (Group group : list) {
                    if (group != null && group.isVoiceGroup) {
                        talkGroups.add(group);
                    }
                }
            }
        }
        // Null rather than empty, so callers must test for null, as getFirstTalkGroup does.
        return talkGroups.isEmpty() ? null : talkGroups;
    }

    /**
     * The first voice group in list order, or null.
     */
    public static Group getFirstTalkGroup() {
        ArrayList<Group> talkGroups = GetTalkGroups();
        // get(0) cannot fail, because a non-null result always holds at least one group.
        return talkGroups == null ? null : talkGroups.get(0);
    }

    /**
     * The contacts assigned to the user, or null when the contacts are not loaded.
     */
    public static ArrayList<Asset> GetAssignedContacts() {
        ArrayList<Asset> list = contacts;
        if (list == null) {
            return null;
        }
        // Unlike GetCallCapableContacts, null here means the contacts are not loaded, while an
        // empty list means none is assigned.
        ArrayList<Asset> assigned = new ArrayList<>();
        synchronized (list) {
            for (Asset asset : list) {
                if (asset != null && asset.isAssigned()) {
                    assigned.add(asset);
                }
            }
        }
        return assigned;
    }

    /**
     * The contacts that can be called (they have a sipId); empty when none.
     */
    public static ArrayList<Asset> GetCallCapableContacts() {
        ArrayList<Asset> capable = new ArrayList<>();
        ArrayList<Asset> list = contacts;
        if (list != null) {
            synchronized (list) {
                for (Asset asset : list) {
                    if (asset != null && asset.isCallCapable()) {
                        capable.add(asset);
                    }
                }
            }
        }
        return capable;
    }

    /**
     * The first contact, in list order, that can be called and is online for voice, or null. The
     * logged user is skipped.
     */
    public static Asset getFirstOnlineContact() {
        ArrayList<Asset> list = contacts;
        if (list == null) {
            return null;
        }
        synchronized (list) {
            for (Asset asset : list) {
                if (isOnlineOtherContact(asset)) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * The next online contact after selectedVoiceAsset in list order, wrapping around to the
     * start; the first online contact when nothing is selected or the selection is not in the
     * list. It is the selected contact itself when that is the only one online, and null when
     * none is.
     */
    public static Asset getNextOnlineContact() {
        ArrayList<Asset> list = contacts;
        if (list == null) {
            return null;
        }
        synchronized (list) {
            // Stays -1 when nothing is selected or the selection is not found, so the scan below
            // starts at index 0.
            int start = -1;
            if (selectedVoiceAsset != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).id == selectedVoiceAsset.id) {
                        start = i;
                        break;
                    }
                }
            }
            // Visits every index once, the selected one last. Example: with 4 contacts and start
            // 2, the indices are 3, 0, 1, 2. An empty list skips the loop, so the modulo never
            // divides by zero.
            for (int step = 1; step <= list.size(); step++) {
                Asset asset = list.get((start + step) % list.size());
                if (isOnlineOtherContact(asset)) {
                    return asset;
                }
            }
        }
        return null;
    }

    private static boolean isOnlineOtherContact(Asset asset) {
        if (asset == null || !asset.isCallCapable() || !asset.isVoiceOn()) {
            return false;
        }
        User user = loggedUser;
        // When no logged user is known, every online contact counts.
        return user == null || user.asset == null || user.asset.id != asset.id;
    }

    /**
     * Whether the contact with this name is online for voice. An unknown name is offline.
     */
    public static boolean isContactOnline(String name) {
        Asset asset = FindAssetFromName(name);
        return asset != null && asset.isVoiceOn();
    }

    /**
     * Whether the group is one of the logged user's groups.
     */
    public static boolean isAssetInGroup(long groupId) {
        // Only checks that the group is among the loaded groups; no asset is looked at.
        return FindGroupFromId(groupId) != null;
    }

    /**
     * Whether the logged user is listed among the members of the group. An unknown group gives
     * false.
     */
    public static boolean IsMemberOfGroup(long groupId) {
        Group group = FindGroupFromId(groupId);
        User user = loggedUser;
        // Any missing piece gives false before isAssetIDinGroup is called.
        if (group == null || group.assetIds == null || user == null || user.asset == null) {
            return false;
        }
        return group.isAssetIDinGroup(user.asset.id);
    }

    // endregion

    // region misc

    /**
     * Folder for downloaded recordings and update files, in the app's own external storage. The
     * recordings player deletes files older than 24 hours from it, so it is kept apart from the
     * user's Downloads. It is created when missing.
     */
    public static File getDownloadingDirectory() {
        Context context = MyApplication.getAppContext();
        File directory = null;
        if (context != null) {
            // Null when external storage is unavailable; a folder in the internal cache is used
            // instead.
            directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (directory == null) {
                directory = new File(context.getCacheDir(), "downloads");
            }
        } else {
            // Reached only when there is no app context; uses a "Linx" folder in the shared
            // Downloads.
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Linx");
        }
        // A failure is only logged and the File is still returned, so writes into it will then
        // fail.
        if (!directory.exists() && !directory.mkdirs()) {
            SDebug.Error(LOG_TAG, "getDownloadingDirectory: cannot create " + directory.getPath());
        }
        return directory;
    }

    /**
     * Short relative time of a moment in epoch milliseconds, e.g. "5 min. ago"; older moments
     * show their date.
     */
    public static String getTimeAgo(long timeMs) {
        return DateUtils.getRelativeTimeSpanString(timeMs, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * getTimeAgo for a date; "" for null.
     */
    public static String getTimeAgo(Date date) {
        return date == null ? "" : getTimeAgo(date.getTime());
    }

    /**
     * Relative time in words, e.g. "5 minutes ago"; "" for null.
     */
    public static String getTextTimeAgo(Date date) {
        return getTextTimeAgo(date, false);
    }

    /**
     * Relative time in words, counted in seconds when withSeconds is true ("12 seconds ago"),
     * in minutes otherwise; "" for null.
     */
    public static String getTextTimeAgo(Date date, boolean withSeconds) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                withSeconds ? DateUtils.SECOND_IN_MILLIS : DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Status icon of an asset (a contact or the logged user), or the offline icon when the asset
     * is unknown or has no icon.
     */
    public static Drawable GetDrawableForAssetId(Context context, long assetId) {
        Asset asset = FindAssetFromAssetId(assetId);
        User user = loggedUser;
        // The logged user is not among the contacts, so its own asset is tried next.
        if (asset == null && user != null && user.asset != null && user.asset.id == assetId) {
            asset = user.asset;
        }
        Bitmap bitmap = null;
        if (asset != null) {
            // Any error while building the icon is logged, and the offline icon is used.
            try {
                bitmap = asset.getIconBitmap(context);
            } catch (Exception e) {
                SDebug.Error(LOG_TAG, "GetDrawableForAssetId " + assetId + ": " + e.toString());
            }
        }
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return ContextCompat.getDrawable(context, R.drawable.i_private_offline);
    }

    /**
     * The phone's IMEI, or null when it cannot be read (no READ_PHONE_STATE permission, no
     * telephony, or Android 10 and later, which keep it from normal apps).
     */
    public static String getPhoneIMEI(Context context) {
        // Checked first, because the telephony calls throw SecurityException without this
        // permission.
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            // getImei exists from Android 8 (API 26); older versions only have getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            // A blank value is reported as null; any other value is returned trimmed.
            return imei == null || imei.trim().isEmpty() ? null : imei.trim();
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "getPhoneIMEI: " + e.toString());
            return null;
        }
    }

    /**
     * A summary of the state for crash reports. The password is left out.
     */
    public static String toJson() {
        JSONObject json = new JSONObject();
        // put throws only for a null name or a non-finite number. If it did throw, the keys added
        // so far are still returned.
        try {
            User user = loggedUser;
            json.put("server", EXTERNAL_WEB_SERVER_ADDRESS);
            json.put("username", USERNAME);
            // -1 marks that no user is logged in.
            json.put("loggedAssetId", user != null && user.asset != null ? user.asset.id : -1);
            // String.valueOf writes "null" for unset values, because put with a null value would
            // drop the key.
            json.put("selectedTab", String.valueOf(selectedTab));
            json.put("selectedGroup", selectedGroup != null ? selectedGroup.id + " " + selectedGroup.name : "null");
            json.put("selectedVoiceAsset", selectedVoiceAsset != null ? selectedVoiceAsset.id + " " + selectedVoiceAsset.name : "null");
            json.put("currentGroupCall", String.valueOf(currentGroupCall));
            // -1 marks a null list, distinct from an empty one (0).
            json.put("groups", groups != null ? groups.size() : -1);
            json.put("contacts", contacts != null ? contacts.size() : -1);
            json.put("internetStatus", String.valueOf(internetStatus));
            json.put("voipRegistrationStatus", String.valueOf(voipRegistrationStatus));
            json.put("hubRegistrationStatus", String.valueOf(hubRegistrationStatus));
            json.put("isDnd", isDnd());
            json.put("isAppInBackground", IS_APP_IN_BACKGROUND);
            json.put("isInVideoCall", String.valueOf(isInVideoCall.getValue()));
            json.put("autoSpeaker", String.valueOf(AUTO_SPEAKER));
            json.put("language", LANGUAGE);
            // The first true flag names the model.
            json.put("phoneModel", isTalkPodN56N57 ? "TalkPod N56/N57" : isInricoT292 ? "Inrico T292"
                    : isPnc370 ? "PNC 370" : isBelfone ? "Belfone" : "other");
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "toJson: " + e.toString());
        }
        return json.toString();
    }

    // endregion

    // region task list attachments (used from Kotlin)

    /**
     * Request code of the camera permission request, the same the task list's QR scanner uses.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1110;
    /**
     * Appended to every request key, so each dialog registers distinct keys.
     */
    private static int imageRequestCounter = 0;

    /**
     * An empty dialog for checkPermissionsAndOpenCamera to fill; the caller keeps it so it can be
     * dismissed when the screen is hidden.
     */
    public static AlertDialog createAlertDialog(Context context) {
        return new AlertDialog.Builder(context).create();
    }

    /**
     * Shows the picture in a dialog.
     */
    public static void showImage(Bitmap bitmap, Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        new AlertDialog.Builder(context)
                .setView(imageView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Offers, in alertDialog, to take a picture or to pick an image. The image is saved to a file
     * in the cache and handed to listener.onFileReady(path, bitmap). Taking a picture first asks
     * for the camera permission when it is missing; the user then taps again. The activity must
     * be a ComponentActivity (AppCompat/Fragment activities are), which receives the result.
     * isTasksFragment tells a task item (true) from a comment (false) and only names the request.
     */
    public static void checkPermissionsAndOpenCamera(final Activity activity, final Context context,
                                                     final FragmentManager fragmentManager, final boolean isTasksFragment,
                                                     final IFilePick listener, final AlertDialog alertDialog) {
        // Only a ComponentActivity has an ActivityResultRegistry; any other activity gets no
        // dialog.
        if (!(activity instanceof ComponentActivity)) {
            SDebug.Error(LOG_TAG, "checkPermissionsAndOpenCamera: activity cannot receive results");
            return;
        }
        final ComponentActivity componentActivity = (ComponentActivity) activity;
        // Example: the third call for a comment gives "AppParams.image.comment.2", to which
        // ".camera" or ".gallery" is added below.
        final String requestKey = "AppParams.image." + (isTasksFragment ? "task" : "comment") + "." + (imageRequestCounter++);

        alertDialog.setTitle("Add a picture");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Camera", (dialog, which) -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                return;
            }
            // The callback needs the launcher that register returns, so the launcher is passed
            // through a one-element array.
            final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            // Registered straight on the registry and not tied to a lifecycle, so it must be
            // unregistered by hand, which the callback does.
            ActivityResultLauncher<Void> cameraLauncher = componentActivity.getActivityResultRegistry().register(
                    requestKey + ".camera", new ActivityResultContracts.TakePicturePreview(), bitmap -> {
                        // Unregistered first, so the key is freed even when the user cancels and
                        // the bitmap is null.
                        launcher[0].unregister();
                        if (bitmap != null) {
                            deliverImage(activity, bitmap, null, listener);
                        }
                    });
            launcher[0] = cameraLauncher;
            // TakePicturePreview takes no input and returns a small preview bitmap, not a
            // full-size photo.
            cameraLauncher.launch(null);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Gallery", (dialog, which) -> {
            final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String> galleryLauncher = componentActivity.getActivityResultRegistry().register(
                    requestKey + ".gallery", new ActivityResultContracts.GetContent(), uri -> {
                        launcher[0].unregister();
                        if (uri != null) {
                            deliverImage(activity, null, uri, listener);
                        }
                    });
            launcher[0] = galleryLauncher;
            // Offers only content of image MIME types. The uri is null when the user backs out.
            galleryLauncher.launch("image/*");
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * Writes the picture (a bitmap, or the content behind a uri) to a cache file off the main
     * thread, then calls the listener on the main thread.
     */
    private static void deliverImage(final Activity activity, final Bitmap bitmap, final Uri uri, final IFilePick listener) {
        // File and decode work stays off the main thread; only the listener or the toast runs on
        // the main thread.
        new Thread(() -> {
            try {
                File directory = new File(activity.getCacheDir(), "images");
                if (!directory.exists() && !directory.mkdirs()) {
                    throw new IllegalStateException("cannot create " + directory.getPath());
                }
                final File file = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
                Bitmap image = bitmap;
                if (image != null) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } else {
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        // openInputStream may return null. try-with-resources accepts a null
                        // resource and skips closing it, so the check can sit inside the block.
                        if (in == null) {
                            throw new IllegalStateException("cannot open " + uri);
                        }
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // Only the picked file is scaled, to at most 1280 px on its larger side; the
                    // camera preview is used as returned.
                    image = decodeScaled(file.getPath(), 1280);
                }
                // Reached only on the gallery path, when the copied bytes do not decode as an
                // image.
                if (image == null) {
                    throw new IllegalStateException("not an image: " + file.getName());
                }
                final Bitmap result = image;
                activity.runOnUiThread(() -> listener.onFileReady(file.getPath(), result));
            } catch (Exception e) {
                SDebug.Error(LOG_TAG, "deliverImage: " + e.toString());
                // On failure the listener is never called; the user only sees the toast.
                activity.runOnUiThread(() -> Toast.makeText(activity, "The picture could not be read", Toast.LENGTH_SHORT).show());
            }
        }, "AppParams image").start();
    }

    /**
     * Decodes an image file, halving its size until its larger side is at most maxSide pixels.
     */
    private static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight. For an unreadable file both are -1, so the loop below does not run and the
        // final decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Uses integer division. Example: for 4000x3000 with maxSide 1280, the larger side is
        // 4000, then 2000, then 1000, so sample is 4 and the bitmap about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only powers of two are used, which the decoder applies exactly.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    // endregion
}
