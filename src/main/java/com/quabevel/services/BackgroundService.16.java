package com.quabevel.services;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.CountDownTimer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.google.android.gms.location.DetectedActivity;
import com.quabevel.bluetooth.BluetoothTether;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.User;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.linx.accessories.services.BluetoothSppService;
import com.quabevel.linx.accessories.utils.PreferenceHelper;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;
import com.quabevel.locationqueue.LocationQueue;
import com.quabevel.modules.APIServiceModule;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.BatteryModule;
import com.quabevel.modules.BeaconsModule;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.modules.RecordingsPlayerModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.tasks.LoginTask;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundService extends Service implements
        PhoneCallReceiver.PhoneCallStateListener,
        IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener,
        FileTransferModule.FileTransferEventsListener {

    private final String LOG_TAG = BackgroundService.class.getName();
    public MainActivity mainActivity;
    private Context context;
    private LocationModule locationModule;
    private PTTModule pttModule;
    private EmergencyModule emergencyModule;
    private EmergencyModule.EmergencyListener emergencyListener;
    private BeaconsModule beaconsModule;
    private APIServiceModule apiServiceModule;
    public BluetoothTether bluetoothTether;
    public static boolean usesMumble = true;
    private SocketIoModule socketIoModule;
    private PreferenceHelper prefs;

    private boolean serviceBLEBound;
    public BluetoothSppService bleService;
    private BluetoothAdapter bluetoothAdapter;
    private RESTService restService;
    private MediaBrowserCompat mediaBrowserCompat;
    private MediaControllerCompat mediaController;
    public ServiceConnection mCYRNServiceConnection;
    public CYRNBluetoothLeService mCYRNBluetoothLeService;
    private Boolean isCYRNServiceBound;
    private ActivityRecognitionLocationProvider activityRecognition;
    private CountDownTimer countDownChangeGPSRequestInterval;
    private CountDownTimer loginAtBootTimer;
    private LocationQueue locationQueue;
    public static User loggedUser;
    public static Notification linxNotification = null;
    private NotificationManager myNotificationManager;
    public MumbleModule mumbleModule;
    public final BroadcastReceiver mReceiver;
    private Date voipReregisterTime;
    private Timer noInternetSoundTimer;
    private AudioModule.FocusStateListener audioFocusStateListener;

    private void noInternetSoundHandler(RegistrationStatus statusVoIP) {
        if (statusVoIP == RegistrationStatus.REGISTRATION_SUCCESSFUL) {
            stopNoInternetSoundTimer();
            AudioModule.stopSound();
        } else {
            if (noInternetSoundTimer == null) {
                SDebug.Error(LOG_TAG, "%%%%%%% NO INTERNET SOUND TIMER %%%%%%%");
                noInternetSoundTimer = new Timer();
                // The timer is created only while it is null, so repeated failed registrations
                // never stack extra timers. The first tick comes after 500 ms and the rest every
                // 7000 ms, until stopNoInternetSoundTimer clears it.
                noInternetSoundTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Date nowDate = new Date();
                        // Re-registration is attempted at most once per tick, and only if more
                        // than 3500 ms have passed since the last re-register started.
                        // voipReregisterTime must already be set before the first tick fires, or
                        // this line throws on a null Date.
                        if ((nowDate.getTime() - voipReregisterTime.getTime()) > 3500) {
                            startVoIPReregister();
                        }

                        final boolean useNoInternetSound = com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_no_internet", false);
                        // Each guard ends the tick before any sound plays, but the re-register
                        // attempt above has already run by then. The sound also stays silent for
                        // users whose features say they have no voice.
                        if (!checkAudioPermission()) {
                            return;
                        } else if (AppParams.isDnd()) {
                            return;
                        } else if (!ShouldPlayDisconnectSound()) {
                            return;
                        } else if (loggedUser != null && loggedUser.features != null && !loggedUser.features.hasVoice) {
                            return;
                        }

                        SDebug.Error(LOG_TAG, "[noInternetTimer] voip: " + AppParams.voipRegistrationStatus + " | hubStatus: " + AppParams.hubRegistrationStatus);

                        /* If either Voip or Hub are disconnected, let's play sound */
                        if (!isConnectedToVoiceAndHub() && useNoInternetSound && loggedUser != null) {
                            SDebug.Error(LOG_TAG, "[noInternetTimer] " + "Play no internet sound");
                            AudioModule.playNewSound(context, R.raw.no_internet);
                        }
                    }
                }, 500, 7000);
            }
        }
    }

    private Timer hubReregisterTimer;
    private final Date lastHubReregisterTime = new Date();

    private void startHubReregister() {
        // Nothing is scheduled when the hub is already registered or nobody is logged in.
        if (socketIoModule == null || socketIoModule.status == RegistrationStatus.REGISTRATION_SUCCESSFUL || AppParams.loggedUser == null) {
            return;
        }

        // lastHubReregisterTime also serves as the lock, so start and stop can't race over
        // creating or cancelling hubReregisterTimer. It is final, so every thread locks the same
        // object.
        synchronized (lastHubReregisterTime) {
            if (hubReregisterTimer == null) {
                hubReregisterTimer = new Timer();
                // The first connect attempt comes after 10 ms, then one every 3000 ms.
                hubReregisterTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        SDebug.Error(LOG_TAG, "%%%%%%% FORCE HUB REREGISTER %%%%%%%");
                        // The status is checked again on every tick, because the socket may have
                        // connected after the timer was scheduled. Once the hub is connected the
                        // ticks do nothing, but the timer keeps running until stopHubReregister.
                        if (socketIoModule != null && socketIoModule.status != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
                            lastHubReregisterTime.setTime(new Date().getTime());
                            socketIoModule.connect();
                        }
                    }
                }, 10, 3000);
            }
        }
    }

    private void stopHubReregister() {
        synchronized (lastHubReregisterTime) {
            if (hubReregisterTimer != null) {
                hubReregisterTimer.cancel();
            }

            // The field is cleared even when there was no timer, so the next startHubReregister
            // always builds a fresh one. A cancelled Timer can't be given new tasks.
            hubReregisterTimer = null;
        }
    }

    private void stopCYRNService() {
        if (mCYRNBluetoothLeService != null) {
            mCYRNBluetoothLeService.stop();
            mCYRNBluetoothLeService.stopSelf();
            mCYRNBluetoothLeService = null;
        }

        try {
            /* Unbind CYRN service */
            if (isCYRNServiceBound) {
                if (mCYRNServiceConnection != null) {
                    unbindService(mCYRNServiceConnection);
                }
            }
        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, "Error unbinding CYRN Service " + ex.toString());
        }
    }

    private void createBeaconsModule(boolean emergency) {
        // This needs loggedUser and its features to be non-null.
        beaconsModule = new BeaconsModule(context, emergency, loggedUser.features.hasContinuousIndoorReporting);
        beaconsModule.listener = beaconsModuleListener;
    }

    /**
     * The order of steps matters here. The socket, VoIP and PTT state is read from
     * AppParams.loggedUser before it is set to null near the end. When autoLogin is true, the
     * location queue, the receivers and the foreground notification are kept.
     */
    public void onLogout(boolean autoLogin) {
        SDebug.Error(LOG_TAG, "##### BS doLogout ####");
        SMisc.showLoginBanner = true;
        LoginTask.checkForVersion = true;

        if (loginAtBootTimer != null) {
            loginAtBootTimer.cancel();
            loginAtBootTimer = null;
        }

        instantRefresh();

        releaseWakeLock();

        stopNoInternetSoundTimer();

        stopCYRNService();

        stopMoveToGroupTimer();

        BatteryModule.getInstance(context).stopMonitoring();

        if (emergencyModule != null) {
            emergencyModule = null;
            emergencyListener = null;
        }

        //If we have a serviceConnection bounded to a bluetoothService it won't stop the service
        // Manually stop the service
        try {
            if (serviceBLEBound) {
                unbindService(bleServiceConnection);
            }
        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, "Error on unbinding Ble Service");
        }

        if (bleService != null) {
            bleService.stop();
            bleService.stopSelf();
        }

        serviceBLEBound = false;

        stopReloadTimer();

        clearEventsListener();

        if (AppParams.loggedUser != null && AppParams.loggedUser.configuration != null && AppParams.loggedUser.configuration.postLogOnSlack) {
            postOnSlack();
        }

        if (mainActivity != null) {
            // Reset the debug message logs
            synchronized (SDebug.logs) {
                SDebug.logs.clear();
            }

            mainActivity.finish();
            mainActivity = null;
        }

        RecordingsPlayerModule.stopRecording();
        StopLoneWorkerModule();
        StopManDownModule();
        stopVoipReregisterTimer();
        stopHubReregister();

        int mainResult = com.quabevel.helpers.PreferenceHelper.getAppSetting("main_result", 10002);
        if (socketIoModule != null) {
            socketIoModule.unregisterFromAllSubscribedEvents();

            // A main_result of 10008 skips the logged-off ARS message. When the setting is
            // missing, 10002 is used, and that value does send it.
            if (mainResult != 10008) {
                if (AppParams.loggedUser != null)
                    socketIoModule.sendArs(AppParams.loggedUser.asset, false, SMisc.getPhoneDetails(context), SMisc.getAppVersion(context), SMisc.getIPAddress(context), false);
            }

            // Release the PTT of a group call that this user started and may still end
            if (AppParams.loggedUser != null && AppParams.currentGroupCall != null && AppParams.currentGroupCall.fromUserId == AppParams.loggedUser.assetId && AppParams.currentGroupCall.isInCall()
                    && (AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority))
                    && (AppParams.currentGroupCall.alertAction == null || !AppParams.currentGroupCall.alertAction.assetIds.contains(Long.valueOf(AppParams.loggedUser.assetId)))) {
                if (getVoIPModule() != null)
                    getVoIPModule().updateCallState(AppParams.currentGroupCall.toGroupSipId, PTTState.IDLE);

                getSocketIoPModule().sendPttRelease(AppParams.currentGroupCall.pttSignaling, pttModule.getUnmutedTime(), pttModule.getMutedTime(), pttModule.getPTTAcceptReceivedTime());
            }

            // The events are unregistered a second time, after the ARS and PTT release sends,
            // before the socket is disconnected and dropped.
            socketIoModule.unregisterFromAllSubscribedEvents();
            socketIoModule.disconnect();
            socketIoModule = null;
        }

        destroyBeaconsModule();
        AppParams.saveLastSettings(context);
        AppParams.ResetLists();
        if (getVoIPModule() != null) {
            getVoIPModule().resetLists();
        }

        // This runs after AppParams.ResetLists, so it depends on currentGroupCall surviving that
        // reset.
        if (getVoIPModule() != null && AppParams.currentGroupCall != null) {
            getVoIPModule().unmonitorGroup(AppParams.currentGroupCall.getToGroupSipId());
        }

        if (usesMumble) {
            if (mumbleModule != null && loggedUser != null) {
                mumbleModule.setBluetoothSco(false);

                // Both callbacks are empty. Logout goes on without waiting for the unregister, and
                // a failure is ignored.
                getRestService().audioUnRegister("" + loggedUser.asset.id, new IRest.AudioUnRegisterResponseListener() {
                    @Override
                    public void onFailed(String error) {

                    }

                    @Override
                    public void onSuccess(String response) {

                    }
                });

                try {
                    mumbleModule.stopMumbleService();
                } catch (Exception ex) {
                    SDebug.Error(LOG_TAG, "Error on stopping mumbleModule " + ex.toString());
                }
                mumbleModule = null;
            }
        }

        if (restService != null) {
            restService.stopCheckTokenExpirationTimer();
            restService.cancelAllRequests();
            restService = null;
        }

        // The users are cleared only after every step above that reads asset or sipId data.
        AppParams.voipRegistrationStatus = RegistrationStatus.REGISTRATION_UNSUCCESSFUL;
        loggedUser = null;
        AppParams.loggedUser = null;
        if (audioFocusStateListener != null) {
            AudioModule.removeFocusStateListener(audioFocusStateListener);
        }

        AudioModule.onDestroy();

        try {
            if (mediaBrowserCompat != null)
                mediaBrowserCompat.disconnect();
            if (mediaController != null)
                mediaController.sendCommand("stop", null, null);
        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, "Unable to stop media browser and send stop commnad " + ex.toString());
        }

        // myNotificationManager must be non-null here, because nothing guards this call.
        myNotificationManager.cancel(AppParams.NOTIFICATION_LINX);

        if (bluetoothTether != null) {
            bluetoothTether.Stop();
        }

        if (!autoLogin) {
            if (locationQueue != null) {
                locationQueue.stop();
                locationQueue = null;
            }

            stopLocationService();
            unregisterReceivers(mReceiver);
            stopForeground(false);
            NotificationModule.cancelAll(context);
            linxNotification = null;
        }
    }


    private ArrayList<BeaconInfo> getNearestBeacon() {
        if (beaconsModule != null) {
            return beaconsModule.getNearestBeacons();
        }
        return null;
    }

    private Location lastLocation;
    private Date lastLocationTime;
    private ActivityRecognitionLocationProvider.ActivityChangedListener activityChangedListener;
    private ServiceConnection bleServiceConnection;
    private BeaconsModule.BeaconsListener beaconsModuleListener;

    /**
     * The service is always stopped first, so calling this again restarts location tracking
     * instead of doubling it.
     */
    public void startLocationService() {
        stopLocationService();

        SDebug.Error(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        SDebug.Error(LOG_TAG, "startLocationService---------BS--------------- " + Thread.currentThread().getStackTrace()[1].getMethodName());
        SDebug.Error(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        // loggedUser falls back to AppParams.loggedUser when the service copy was lost.
        if (loggedUser == null) {
            SDebug.Error(LOG_TAG, "Logged User was null \n Updating from AppParams: " + AppParams.loggedUser);
            loggedUser = AppParams.loggedUser;
        }

        // Create BeaconsModule for users with indoor positioning
        if (beaconsModule == null && loggedUser != null && loggedUser.asset != null && loggedUser.asset.lastStatus != null && loggedUser.features.hasIndoorPositioning) {
            createBeaconsModule(loggedUser.asset.lastStatus.isEmergency);
        }

        // Checking if module is initialized; could be null
        if (beaconsModule != null) {
            beaconsModule.start();
        }

        //Check bluetooth on/off state for the Beacons listener
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            // beaconsModuleListener has to be set before this point, otherwise this throws when
            // Bluetooth is off.
            beaconsModuleListener.onBluetoothNeeded();
        }

        // Users with none of GPS, CYRN or emergency get no location module, and any queued
        // locations are dropped.
        if (AppParams.loggedUser != null && AppParams.loggedUser.features != null && (!AppParams.loggedUser.features.hasGPS) && (!AppParams.loggedUser.features.hasCYRN) &&
                (!AppParams.loggedUser.features.hasEmergency)) {
            SDebug.Error(LOG_TAG, "Stop starting location module for an user without the GPS feature");
            if (locationQueue != null) {
                locationQueue.stop();
                locationQueue = null;
            }
            return;
        }

        if (locationModule == null) {
            locationModule = new LocationModule(context);
        }

        if (loggedUser != null && loggedUser.asset != null && loggedUser.asset.profileSettings != null) {

            if (locationModule.getLoggedUser() != null) {
                // If the same user is already getting updates, this returns early and activity
                // recognition is not restarted.
                if (locationModule.getLoggedUser().equals(loggedUser) && locationModule.isRequestingUpdates()) {
                    SDebug.Error(LOG_TAG, "Location Module already started for this logged user");
                    return;
                }
            }

            DetectedActivity activity = null;
            if (activityRecognition != null) {
                activity = activityRecognition.getLastActivity();
            } else {
                // Without recognition, this stands for an unknown activity at confidence 100, but
                // updateActivity below uses AppParams.detectedActivity instead.
                activity = new DetectedActivity(DetectedActivity.UNKNOWN, 100);
            }

            // The cached location and its time carry over to the new module, so the last fix is
            // not lost across restarts.
            if (lastLocation != null) {
                LocationModule.lastValidLocation = lastLocation;
                locationModule.lastLocationTime = lastLocationTime;
            }

            locationModule.setGoogleApiServiceModule(apiServiceModule);
            locationModule.setLoggedUser(AppParams.loggedUser, context);
            locationModule.updateActivity(AppParams.detectedActivity);

            startActivityRecognition();

        }
    }

    private void startActivityRecognition() {
        // Without the permission, location still runs, just without activity-driven interval
        // changes.
        if (PermissionsModule.isActivityRecognitionAllowed(context) != PermissionsModule.PermissionResult.ALLOWED) {
            SDebug.Error(LOG_TAG, "Activity Recognition permission not granted");
            return;
        }

        if (activityRecognition == null) {
            activityRecognition = new ActivityRecognitionLocationProvider(this);
            activityRecognition.setActivityChangedListener(activityChangedListener);
            // When no settings are stored, the defaults are a GPS request factor of 3 and a
            // detection interval of 20 seconds.
            activityRecognition.setGPSRequestFactor(com.quabevel.helpers.PreferenceHelper.getSettingValue("GPS_REQUEST_INTERVAL_SEC", 3));
            activityRecognition.setDetectionIntervalSec(com.quabevel.helpers.PreferenceHelper.getSettingValue("ACTIVITY_DETECTION_INTERVAL_SEC", 20));
        } else {
            // An existing provider is stopped before it starts again, so recording is never
            // started twice.
            activityRecognition.stopRecording();
        }

        activityRecognition.startRecording();
    }

    private void stopActivityRecognition() {
        if (activityRecognition != null) {
            activityRecognition.stopRecording();
            activityRecognition.destroy();
            activityRecognition = null;
        }
    }

    private void stopChangeGPSRequestIntervalCountDown() {
        if (countDownChangeGPSRequestInterval != null) {
            countDownChangeGPSRequestInterval.cancel();
            countDownChangeGPSRequestInterval = null;
        }
    }

    public void stopLocationService() {

        if (beaconsModule != null) {
            beaconsModule.stop();
        }

        stopActivityRecognition();

        stopChangeGPSRequestIntervalCountDown();

        SDebug.Error(LOG_TAG, " >>>>>>>>>>>>>>>> stop location service " + isMyServiceRunning(LocationModule.class));
        SDebug.Error(LOG_TAG, " >>>>>>>>>>>>>>>> stop location service ");
        try {
            if (locationModule != null) {
                // The location state is reset before onDestroy. sentLocation and rawLocation
                // become empty Location objects, not null, so later readers can still dereference
                // them.
                locationModule.myLastValidLocation = null;
                LocationModule.lastValidLocation = null;
                LocationModule.sentLocation = new Location("");
                LocationModule.rawLocation = new Location("");
                locationModule.onDestroy();
            }
        } catch (Exception ex) {
            // do nothing
        }
        // The field is cleared even if onDestroy threw, because the exception is swallowed above.
        locationModule = null;
    }

    @Override
    public void onIncomingCallReceived(Context ctx, String number, Date callStartTime) {
        SDebug.NewError("PHONE_CALL", "onIncomingCallReceived");
    }

    @Override
    public void onIncomingCallAnswered(Context ctx, String number, Date callStartTime) {
        SDebug.NewError("PHONE_CALL", "onIncomingCallAnswered");
    }

    @Override
    public void onIncomingCallEnded(Context ctx, String number, Date callStartTime, Date callEndTime) {
        SDebug.NewError("PHONE_CALL", "onIncomingCallEnded");
    }

    @Override
    public void onOutgoingCallStarted(Context ctx, String number, Date callStartTime) {
        SDebug.NewError("PHONE_CALL", "onOutgoingCallStarted");
    }

    @Override
    public void onOutgoingCallEnded(Context ctx, String number, Date callStartTime, Date callEndTime) {
        SDebug.NewError("PHONE_CALL", "onOutgoingCallEnded");
    }

    @Override
    public void onMissedCall(Context ctx, String number, Date callStartTime) {
        SDebug.NewError("PHONE_CALL", "onMissedCall");
    }

    private void handleSelector(String keyCode, boolean isShortPress) {
        final String LOG_TAG = this.LOG_TAG + "_handleSelector";
        SDebug.Error(LOG_TAG, "action: "+ keyCode + " shortPress: " + isShortPress);
        // The same stored button mapping is looked up whatever keyCode comes in. If no mapping
        // exists, a not-defined broadcast goes out and nothing else happens.
        ExternalButton externalButton = prefs.getButton("RUGGEAR_SELECTOR_BT_DOWN");
        if (externalButton == null) {
            SDebug.Error(LOG_TAG, "externalButton is null | action: "+ keyCode);
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            return;
        }
        if (isShortPress) {
            handleSelector_shortPress(externalButton);
        } else {
            handleSelector_longPress(externalButton);
        }
    }
}
