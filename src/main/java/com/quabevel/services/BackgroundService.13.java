package com.quabevel.services;
import android.app.Service;
import android.content.Context;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Features;
import com.quabevel.classes.Group;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.LinxConfiguration;
import com.quabevel.classes.User;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.Tabs;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.locationqueue.LocationQueue;
import com.quabevel.modules.BatteryModule;
import com.quabevel.modules.BeaconsModule;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.tasks.ReloadTask;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Date;

public class BackgroundService extends Service
        implements  PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener,
                    FileTransferModule.FileTransferEventsListener {

    private final String LOG_TAG = BackgroundService.class.getName();

    public static boolean usesMumble = true;

    // -------------------------------------------------------------------------------
    // attributes
    // ===============================================================================

    // App's Context
    private Context context;

    // Logged User
    public static User loggedUser;

    private int NOTIFICATION_ID;
    private boolean isBatteryStateUsedForLocation;

    // Location Service
    private LocationModule locationModule;
    private LocationQueue locationQueue;

    private Date lastReloadCheck;


    // VoIP Modules
    public MumbleModule mumbleModule;

    // SocketIO
    private SocketIoModule socketIoModule;

    // Main activity
    public MainActivity mainActivity;

    // Emergency service
    private EmergencyModule emergencyModule;

    private boolean shouldReconnectToMumbleAfterKick;

    // BLE Beacons Module
    private BeaconsModule beaconsModule;

    // PUBLIC methods
    // ------------------------------------------------------------------------

    public void checkCallState() {

        // A mic reset is attempted only while the logged user has an outgoing, active group call
        // and the mic is reported unavailable.
        if (AppParams.currentGroupCall != null && mumbleModule != null) {

            Call currentCall = mumbleModule.getCall(AppParams.currentGroupCall.toGroupSipId);

            if (
                    (AppParams.loggedUser != null) &&
                    (AppParams.loggedUser.asset != null) &&
                    (currentCall != null) &&
                    currentCall.isInCall() &&
                    currentCall.isOutgoingCall(AppParams.loggedUser.asset.sipId) &&
                    mumbleModule.isMicUnavailable

                ) {

                // mute & unmute button when mic is unavailable
                mumbleModule.resetMicState();
            }
        }


        // Notify BroadCast of the current call state
        if (AppParams.currentGroupCall != null) {
            // The call state is broadcast whenever a group call exists, whether or not a reset
            // happened.
            SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", AppParams.currentGroupCall);
        }
    }

    /**
     * Returns true only when the voice feature is on and the microphone permission is ALLOWED. It
     * returns false for a null user or null features.
     */
    public boolean checkAudioPermission() {

        // Voice feature enabled and microphone permission granted
        return (loggedUser != null && loggedUser.features != null && loggedUser.features.hasVoice
                && PermissionsModule.isMicrophoneAllowed(context) == PermissionsModule.PermissionResult.ALLOWED);
    }

    /**
     * A null newFeatures falls back to the current features, and a null current value falls back
     * to a default Features.
     */
    private void onFeaturesChangedHandler(Features newFeatures, Features oldFeatures) {
        if (AppParams.loggedUser == null)
            return;

        // Take current from AppParams loggedUser Features
        Features _currentFeatures = AppParams.loggedUser.features;

        if (_currentFeatures == null)
            _currentFeatures = new Features();

        // Take newFeatures
        Features _newFeatures = newFeatures;

        if (_newFeatures == null)
            _newFeatures = _currentFeatures;

        // Update AppParams logged user
        AppParams.loggedUser = loggedUser;


        // Location is needed only for GPS, CYRN or Emergency. With all three off, the queue is
        // stopped and dropped so that it gets recreated later.
        if (!_newFeatures.hasGPS &&
            !_newFeatures.hasCYRN &&
            !_newFeatures.hasEmergency) {

            if (locationQueue != null) {
                locationQueue.stop();
                locationQueue = null;
            }

            stopLocationService();

        } else {

            // LocationQueue couldn't be updated
            if (!updateLocationQueueData(AppParams.loggedUser, socketIoModule)) {

                // Create LocationQueue
                createLocationQueue(socketIoModule);
            }
        }

        // CYRN
        if (!_newFeatures.hasCYRN) {

            stopCYRNService();

        } else {

            startCYRNBLEService();
        }

        // Indoor positioning
        if (!_newFeatures.hasIndoorPositioning &&
                beaconsModule != null) {

            destroyBeaconsModule();

        } else {

            // Check if there is emergency enabled
            boolean isInEmergency = loggedUser != null &&
                    loggedUser.asset.lastStatus.isEmergency;

            // Create BeaconsModule for eventual
            // BLE Discover Devices
            createBeaconsModule(isInEmergency);
        }

        // Battery Monitoring
        if (!isBatteryStateUsedForLocation) {

            // Stop Battery Monitoring
            if (_currentFeatures.hasBatteryMonitoring && !_newFeatures.hasBatteryMonitoring) {

                // Stop battery monitoring
                BatteryModule.getInstance(context).stopMonitoring();

            } else if (!_currentFeatures.hasBatteryMonitoring && _newFeatures.hasBatteryMonitoring) {

                // Launch battery monitoring
                BatteryModule.getInstance(context).startMonitoring();

                //send Battery state to server
                BatteryModule.getInstance(context).requestBatteryStatus(context);
            }
        }

        // Move to group
        if (!_newFeatures.hasMoveToPrivate) {

            // Stop timer task
            stopMoveToGroupTimer();

        } else {

            // Start timerTask
            startMoveToGroupTimer();
        }

    }

    public void onVoicePermissionAllowed() {

        if (usesMumble && mumbleModule != null) {

            try {
                // Mumble is initialized only once. The asset id is passed as a string for both the
                // server info and the initialization. Any exception, such as a null user or
                // configuration, is logged and swallowed.
                if (!mumbleModule.isInitialized()) {

                    mumbleModule.updateServerInfo("" + BackgroundService.loggedUser.asset.id, BackgroundService.loggedUser.configuration.mumblePassword);
                    mumbleModule.initializeMumble("" + BackgroundService.loggedUser.asset.id, BackgroundService.loggedUser.configuration.mumblePassword);
                }

            } catch (Exception ex) {

                SDebug.Error("BackgroundService", "onVoicePermissionAllowedException:" + ex.toString());
            }
        }

    }

    public void onLocationPermissionAllowed() {
        SDebug.Error(LOG_TAG, "onLocationPermissionAllowed");

        startLocationService();
    }

    public void onActivityRecognitionPermissionChanged() {
        // Any result other than ALLOWED stops activity recognition.
        if (PermissionsModule.isActivityRecognitionAllowed(context) ==
                PermissionsModule.PermissionResult.ALLOWED) {
            startActivityRecognition();
        } else {
            stopActivityRecognition();
        }
    }

    private void OnReloadDataReceivedHandler() {
        SDebug.Error(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        SDebug.Error(LOG_TAG, "BACKGROUND_SERVICE OnReloadDataReceivedHandler");
        SDebug.Error(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        // A reload needs contacts, groups and the logged user all loaded, because the task is
        // seeded from them. The log line names each list that is missing.
        if (AppParams.contacts == null || AppParams.loggedUser == null || AppParams.groups == null) {
            SDebug.Error(LOG_TAG, "Unable to do a reload because not all the lists are loaded!" +
                    (AppParams.contacts == null ? " | null contacts | " : "") +
                    (AppParams.groups == null ? " | null groups | " : "") +
                    (AppParams.loggedUser == null ? " | null logged user | " : ""));
            return;
        }

        // The service's own static user is checked separately from AppParams, because it is
        // cleared or set on its own.
        if (loggedUser == null) {
            SDebug.Error(LOG_TAG, "Loggout was performed or logged user not set in BackgroundService");
            return;
        }

        // If less than 3 seconds have passed, don't reload wait for the next one
        if ( (int) (new Date().getTime() - lastReloadCheck.getTime()) < 3000)
            return;

        // The timestamp is set only after every guard has passed, so a rejected reload never
        // restarts the three-second window. Of two reloads two seconds apart, only the first runs.
        lastReloadCheck = new Date();

                if (beaconsModule != null) {
                    beaconsModule.onReloadReceived();
                }

                // Calls a getall request task
                ReloadTask reloadTask = new ReloadTask();
                reloadTask.previousUser = AppParams.loggedUser;
                reloadTask.previousAssets = AppParams.contacts;
                reloadTask.previousGroups = AppParams.groups;
                reloadTask.previousAlertDefinitions = AppParams.loggedUser.alertDefinitions;

                reloadTask.setResponseListener(new ReloadTask.ReloadListener() {
                    @Override
                    public void onDeleted() {
                        SDebug.Error(LOG_TAG, "ReloadTask: onDeleted");
                        // The result code is stored before LOGOUT_REQUEST is broadcast, which
                        // keeps the order the logout handler depends on.
                        PreferenceHelper.saveAppSetting("main_result", 10003);
                        SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
                    }

                    @Override
                    public void onDeactivated(ReloadTask.DeactivatedReason reason) {
                        SDebug.Error(LOG_TAG, "ReloadTask: onDeactivated");
                        // Logout reason codes: DEACTIVATED gives 10004, STOLEN gives 10007 and any
                        // other reason gives 10006. The code is saved before the logout broadcast
                        // so the receiver can read it.
                        PreferenceHelper.saveAppSetting("main_result", reason == ReloadTask.DeactivatedReason.DEACTIVATED ? 10004 :
                                                                       reason == ReloadTask.DeactivatedReason.STOLEN ? 10007 : 10006);
                        SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
                    }

                    @Override
                    public void onCredentialsChanged() {
                        SDebug.Error(LOG_TAG, "ReloadTask: onCredentialsChanged");
                        PreferenceHelper.saveAppSetting("main_result", 10003);
                        SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
                    }

                    @Override
                    public void onLastStatusChanged(LastStatus newLastStatus) {

                        // This acts only when the emergency flag actually differs from the current
                        // one, so repeated reloads with the same status do nothing.
                        if (newLastStatus != null && newLastStatus.isEmergency != AppParams.loggedUser.asset.lastStatus.isEmergency) {
                            if (emergencyModule != null) {
                                emergencyModule.setState(newLastStatus.isEmergency ? 1 : 0);
                            }

                            // Both the service's user and AppParams' user are updated so the
                            // notification and broadcast below agree with each other.
                            BackgroundService.loggedUser.asset.lastStatus.isEmergency = newLastStatus.isEmergency;
                            AppParams.loggedUser.asset.lastStatus.isEmergency = newLastStatus.isEmergency;

                            // Refresh the notification with the new state
                            CreateLinxNotification(AppParams.loggedUser);

                            // Inform application that emergency state has changed
                            EmergencyType type = newLastStatus.isEmergency ?
                                    EmergencyType.REGULAR :
                                    EmergencyType.NO_EMERGENCY;
                            NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED", type.getValue());
                        }
                    }

                    @Override
                    public void onReportingIntervalSettings(long newReportingIntervalSec,
                                                            long oldReportingIntervalSec) {
                        SDebug.Error(LOG_TAG, "ReloadTask: onReportingIntervalSettings");

                        // The new interval is narrowed to int and stored before the location
                        // module gets the user, so the module picks up the new value.
                        loggedUser.asset.profileSettings.reportingSec = (int) newReportingIntervalSec;

                        if (locationModule != null) {
                            locationModule.setLoggedUser(loggedUser, context);
                        }

                        SMisc.notifyBroadcast(context, "REPORTING_INTERVAL_CHANGED", newReportingIntervalSec);
                    }

                    @Override
                    public void onFeaturesChanged(Features oldFeatures, Features newFeatures) {
                        SDebug.Error(LOG_TAG, "ReloadTask: onFeaturesChanged");

                        onFeaturesChangedHandler(oldFeatures);
                        SMisc.notifyBroadcast(context, "FEATURES_CHANGED", oldFeatures);
                    }

                    @Override
                    public void onConfigurationChanged(LinxConfiguration oldConfiguration, LinxConfiguration newConfiguration) {
                        SDebug.Error(LOG_TAG, "ReloadTask: onConfigurationChanged");

                        // With no configuration or no logged user, nothing is replaced.
                        if (oldConfiguration == null || loggedUser == null || AppParams.loggedUser == null)
                            return;

                        loggedUser.configuration = oldConfiguration;
                        AppParams.loggedUser.configuration = oldConfiguration;
                    }

                    @Override
                    public void onAlertDefinitionsChanged(ArrayList<AlertDefinition> definitions) {
                        SDebug.Error(LOG_TAG, "ReloadTask: onAlertDefinitionsChanged");
                        BackgroundService.loggedUser.alertDefinitions = definitions;
                        if (AppParams.loggedUser != null) {
                            AppParams.loggedUser.alertDefinitions = definitions;
                        }

                        onAlertDefinitionsChangedHandler();
                        SMisc.notifyBroadcast(context, "FEATURES_CHANGED", BackgroundService.loggedUser.features);
                    }

                    @Override
                    public void onAssetsChanged(ArrayList<Asset> assets) {
                        SDebug.Error(LOG_TAG, "ReloadTask: onAssetsChanged");

                        handleAssetsResponseCallBack(assets, true);

                        // Notify BroadCast of assets Loaded
                        SMisc.notifyBroadcastAssets(context, "ASSETS_CHANGED", null);
                    }

                    @Override
                    public void onGroupsChanged(ArrayList<Group> newGroupList) {
                        SDebug.Error(LOG_TAG, "ReloadTask: onGroupsChanged");

                        onGroupsChangedHandler(newGroupList);
                    }

                    @Override
                    public void onRequestFailed(String reason) {
                        SDebug.Error(LOG_TAG, "ReloadTask: onRequestFailed");

                        SDebug.Error(LOG_TAG, "Something went wrong when getting all reload task : " + reason);
                    }
                });

                SDebug.Error(LOG_TAG, "ReloadTask: executing...");
                // The task runs with the service's static user, not the AppParams one.
                reloadTask.execute(loggedUser);
    }
    // -------------------------------------------------------------------------------
    // handles
    // ===============================================================================
    private void onFeaturesChangedHandler(Features oldFeatures) {
        SDebug.Error(LOG_TAG, "----- onFeaturesChangedHandler");
        // The parameter holds the incoming feature set. A null value leaves the features
        // unchanged.
        if (oldFeatures == null) {
            SDebug.Error(LOG_TAG, "----- newFeatures are null");
            return;
        }

        if (loggedUser == null)
            return;

        // Take oldCurrentFeatures from loggedUser
        Features oldCurrentFeatures = loggedUser.features;

        if (oldCurrentFeatures == null)
            oldCurrentFeatures = new Features();

        SDebug.Error(LOG_TAG, "onFeaturesChangedHandler: \n@@@@@@@@ NEW: " + oldFeatures.toString()
                + "\n@@@@@@@@ OLD: " + oldCurrentFeatures.toString());

        // Take newFeatures
        Features newFeatures = oldFeatures;

        // Set newFeatures to loggedUser
        AppParams.loggedUser.features = newFeatures;
        loggedUser.features = newFeatures;

        // Cancel NOTIFICATION
        if (!loggedUser.features.hasTextMessaging) {
            NotificationModule.cancel(context, NOTIFICATION_ID);
        }

        // Voice starts only when the feature is on, the hub is connected and reconnecting after a
        // kick is flagged. In every other case the current call and voice module are stopped.
        if ((loggedUser.features.hasVoice) && (isConnectedToHub()) && shouldReconnectToMumbleAfterKick) {

            startVoiceModule(loggedUser);

        } else {

            // Stop call
            stopCurrentCall();

            // Stop VoIP
            stopVoiceModule();
        }

        if (loggedUser.features.hasCYRN) {

            startCYRNBLEService();

        } else {

            stopCYRNService();
        }

        // Restart location module
        startLocationService();

        // Alert definitions are reapplied here because their handler overwrites the man-down,
        // lone-worker and phone-dropped flags just set from features.
        onAlertDefinitionsChangedHandler();

        // Save logged user features
        PreferenceHelper.saveLoggerUserSetting("man_down", newFeatures.hasManDown);
        PreferenceHelper.saveLoggerUserSetting("phone_dropped", newFeatures.hasPhoneDropped);
        PreferenceHelper.saveLoggerUserSetting("lone_worker", newFeatures.hasLoneWorker);
        // The interval is stored as a string after multiplying by 60. For example, 5 becomes
        // "300".
        PreferenceHelper.saveLoggerUserSetting("lone_worker_interval",
                "" + (AppParams.loggedUser.asset.profileSettings.loneWorkerIntervalSec * 60));

        MainActivity mainActivity = this.mainActivity;
        // Update message shortcut visibility
        if (mainActivity != null && mainActivity.getCallsFragment() != null) {
            mainActivity.getCallsFragment().updateMessageShortcutVisibility();
        }

        //
        //
        // IF the features were modified it is possible that
        // the default screen disappear as an option so on next
        // login you would be able to open a screen you don't have
        // privilege for, check that and disable the default screen
        // settings here
        Tabs defaultScreen = Tabs.getTabFromPreference();
        // When the default-screen switch is off, the setting is reset anyway, so a stale tab is
        // never kept.
        if (PreferenceHelper.getSettingValue("default_screen_enable_switch", false)) {
            if (defaultScreen.equals(Tabs.CALL_HISTORY_TAB) && !AppParams.loggedUser.features.hasCallHistory
                    ||
                defaultScreen.equals(Tabs.CALL_TAB) && !AppParams.loggedUser.features.hasVoice
                    ||
                defaultScreen.equals(Tabs.MESSAGES_TAB) && !AppParams.loggedUser.features.hasTextMessaging
                    ||
                defaultScreen.equals(Tabs.TICKETING_TAB) && !AppParams.loggedUser.features.hasTicketing
                    ||
                defaultScreen.equals(Tabs.LIVE_TAB) && !AppParams.loggedUser.features.hasLive
                    ||
                defaultScreen.equals(Tabs.ALERTS_TAB) && !AppParams.loggedUser.features.hasAlerts
                    ||
                defaultScreen.equals(Tabs.CYRN_TAB) && !AppParams.loggedUser.features.hasCYRN
                    ||
                defaultScreen.equals(Tabs.TASKS_TAB) && !AppParams.loggedUser.features.hasTaskList
                    ||
                defaultScreen.equals(Tabs.NONE) || defaultScreen.equals(Tabs.UNKNOWN)
            ) {
                    // NONE and UNKNOWN are always reset, whatever the features are.
                    disableDefaultScreenSetting();
            }
        } else {
            disableDefaultScreenSetting();
        }
    }
    /**
     * The switch is turned off and the default tab is set to NONE together, so the two settings
     * never disagree.
     */
    private void disableDefaultScreenSetting() {
        PreferenceHelper.saveLoggerUserSetting("default_screen_enable_switch", false);
        PreferenceHelper.saveLoggerUserSetting("default_screen", Tabs.NONE.getValue());
    }

    private void onAlertDefinitionsChangedHandler() {
        SDebug.Error(LOG_TAG, "onAlertDefinitionsChangedHandler");

        if (loggedUser.features == null) {
            SDebug.Error(LOG_TAG, "BgS: Unable to update alerts definitions due to null features");
            loggedUser.features = new Features();
        }

        // These three flags are cleared first and rebuilt only from active definitions, so
        // removing or deactivating a definition turns its feature off.
        loggedUser.features.hasManDown = false;
        loggedUser.features.hasLoneWorker = false;
        loggedUser.features.hasPhoneDropped = false;

        boolean hadEnabledEmergency = false;
        // This loop needs alertDefinitions to be non-null. Deactivated definitions are skipped
        // entirely, including any profile settings they carry.
        for (AlertDefinition ad : loggedUser.alertDefinitions) {

            if (ad.isDeactivated)
                continue;

            switch (ad.alertType.name) {
                case  "MAN-DOWN":
                    loggedUser.features.hasManDown = true;
                    // For man-down and lone-worker, profile settings are copied from the matching
                    // definition. If several active definitions share a type, the last one in the
                    // list wins.
                    loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec = ad.manDownRaiseAlarmAfterSec;
                    loggedUser.asset.profileSettings.manDownDetectionSec = ad.manDownDetectionSec;
                    loggedUser.asset.profileSettings.manDownAngle = ad.manDownAngle;
                    break;
                case  "EMERGENCY":
                    hadEnabledEmergency = true;
                    break;
                case  "LONE-WORKER":
                    loggedUser.features.hasLoneWorker = true;
                    loggedUser.asset.profileSettings.loneWorkerIntervalSec = ad.loneWorkerIntervalSec;
                    loggedUser.asset.profileSettings.loneWorkerAlertAfterSec = ad.loneWorkerAlertIntervalSec;
                    break;
                // This case falls through to default, which only breaks, so the result is the same
                // as an explicit break.
                case  "PHONE-DROPPED":
                    loggedUser.features.hasPhoneDropped = true;
                default:
                    break;
            }
        }

        // The emergency is acknowledged locally and to the hub only when the asset is in emergency
        // and no active EMERGENCY definition remains.
        if (!hadEnabledEmergency &&
            AppParams.loggedUser != null &&
            AppParams.loggedUser.asset.lastStatus.isEmergency) {
            if (mainActivity != null) {
                mainActivity.acknowledgeEmergencyUI();
            }
            sendEmergencyAckToHub(EmergencyType.REGULAR);
        }

        // This must run after the flags above are rebuilt, because it starts or stops the
        // lone-worker and man-down modules from them.
        detectManDownLoneWorkerFeaturesChanges();

        // Listeners are notified last, so they see the rebuilt flags and settings.
        SMisc.notifyBroadcastAlertDefinitions(context, "ALERT_DEFINITIONS_CHANGED", loggedUser.alertDefinitions);
    }

    private void detectManDownLoneWorkerFeaturesChanges() {
        SDebug.Error(LOG_TAG, "detectManDownLoneWorkerFeaturesChanges...");

        if (loggedUser.features.hasLoneWorker) {

            StartLoneWorkerModule(loggedUser.asset.profileSettings.loneWorkerIntervalSec,
                                  loggedUser.asset.profileSettings.loneWorkerAlertAfterSec);
        }
        else {

            StopLoneWorkerModule();
        }

        if (loggedUser.features.hasManDown || loggedUser.features.hasPhoneDropped) {

            StartManDownModule(loggedUser.features);
        }
        else {

            StopManDownModule();
        }
    }

    private void onGroupsChangedHandler(ArrayList<Group> newGroupList) {
        SDebug.Error(LOG_TAG, "ReloadTask: onGroupsChanged");

        if (AppParams.loggedUser == null) {
            SDebug.Error(LOG_TAG, "null asset ID");
            return;
        }

        //update the last messages in currents groups
        updateLastMessagesAfterGroupsChanged(newGroupList);

        // Remember the checked flags of the old groups
        ArrayList<Long> liveCheckedGroups = new ArrayList<>();
        ArrayList<Long> isDynamicLandmarkCheckedGroups = new ArrayList<>();
        ArrayList<Long> isInEmergencyGroups = new ArrayList<>();
        // The per-group flags are captured by group id before the list is replaced, because the
        // new list holds new Group objects. A group that keeps its id keeps its flags.
        for (Group g : AppParams.groups) {
            if (g.isLiveChecked) {
                liveCheckedGroups.add(g.id);
            }
            if (g.isDynamicLandmarkChecked) {
                isDynamicLandmarkCheckedGroups.add(g.id);
            }
            if (g.isInEmergency) {
                isInEmergencyGroups.add(g.id);
            }
        }

        // Replace the old group list with the new one
        AppParams.groups = newGroupList;

        // Restore the checked flags on the new groups
        for (Group g : AppParams.groups) {
            g.isLiveChecked = liveCheckedGroups.contains(g.id);
            g.isDynamicLandmarkChecked = isDynamicLandmarkCheckedGroups.contains(g.id);
            g.isInEmergency = isInEmergencyGroups.contains(g.id);
        }

        SDebug.Error(LOG_TAG, "SelectedGroup " + (AppParams.selectedGroup != null ? AppParams.selectedGroup.toString() : "null"));

        if (AppParams.selectedGroup != null && AppParams.loggedUser != null) {
            // The selected group is no longer in the new list. Voice is told about the new groups
            // and stops monitoring the removed one's sipId before a replacement group is chosen.
            if (AppParams.FindGroupFromId((long) AppParams.selectedGroup.id) == null) {
                SDebug.Error(LOG_TAG, "Previous GROUP was removed " + AppParams.selectedGroup.toString());

                if (getVoIPModule() != null) {

                    // Notify Group Changes
                    getVoIPModule().groupsChanged(newGroupList);

                    // Remove from Monitoring
                    getVoIPModule().unmonitorGroup(AppParams.selectedGroup.sipId);
                }

                findAndMonitorLastGroupOrFirstVoiceGroup(AppParams.loggedUser.assetId, newGroupList);
            }
        } else {
            // With no selected group, one is always chosen from the new list, so monitoring is set
            // up after every group change.
            findAndMonitorLastGroupOrFirstVoiceGroup(AppParams.loggedUser.assetId, newGroupList);
        }
    }
}
