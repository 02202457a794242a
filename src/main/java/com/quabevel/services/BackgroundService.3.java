package com.quabevel.services;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.widget.Toast;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.location.DetectedActivity;
import com.quabevel.classes.Asset;
import com.quabevel.classes.BackgroundWorker;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.IconType;
import com.quabevel.classes.User;
import com.quabevel.enums.PTTState;
import com.quabevel.helpers.CalibrationHelper;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.utils.PreferenceHelper;
import com.quabevel.modules.APIServiceModule;
import com.quabevel.modules.BatteryModule;
import com.quabevel.modules.BeaconsModule;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.ExternalAccessoriesModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {

    private static BackgroundService bsInstance;
    private final String LOG_TAG = BackgroundService.class.getName();
    public static Boolean BOOT_UP = BackgroundService.APP_WAS_KILLED = false;
    public static User loggedUser;
    private ActivityRecognitionLocationProvider activityRecognition;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    public ServiceConnection mLocationConnection;
    private CountDownTimer loginAtBootTimer;

    private PowerManager.WakeLock mServiceLock;

    private MediaBrowserCompat mediaBrowserCompat;

    private PTTModule pttModule;

    private BluetoothProfile.ServiceListener mProfileListener;

    private PreferenceHelper prefs;

    private int mStartMode;       // indicates how to behave if the service is killed

    private IBinder mBinder;      // interface for clients that bind

    private Date serverTime;

    private long serverPhoneTimeDifference;

    private boolean isStarted;

    public int MAX_TIME_INTERVAL;

    private Timer moveToGroupTimer;

    private APIServiceModule apiServiceModule;

    private Bundle previous3rdPartyBundle;

    private boolean isBatteryStateUsedForLocation;

    private BeaconsModule beaconsModule;

    private EmergencyModule emergencyModule;

    private FileTransferModule fileTransferModule;

    private LocationModule locationModule;

    private ExternalAccessoriesModule.ExternalPTTListener externalPttListener;

    public final BroadcastReceiver mReceiver;

    public void setServerTime(Date time) {
        serverTime = time;
        // Offset in whole seconds, phone minus server; positive means the phone clock is ahead.
        // Example: phone 1000500 ms and server 995000 ms give 1000 - 995 = 5. Both sides are
        // truncated to seconds before subtracting.
        serverPhoneTimeDifference = new Date().getTime() / 1000 - serverTime.getTime() / 1000;
    }

    @Override
    public void onCreate() {
        final String tag = LOG_TAG + "_onCreate";
        SDebug.Error(tag, "+++++++++++ start onCreate ++++++++++");
        super.onCreate();
        context = getBaseContext();

        // init preferences
        prefs = PreferenceHelper.getInstance(context);

        // Check if the external buttons should be auto calibrated
        ArrayList<String> autoCalibrateExternalButtons = com.quabevel.helpers.PreferenceHelper.getSettingValue("SETTING_LIST", new ArrayList<String>());

        if (autoCalibrateExternalButtons != null) {
            SDebug.Error(tag, "call AutoCalibrateExternalButtons");
            CalibrationHelper.AutoCalibrateExternalButtons(autoCalibrateExternalButtons, context);
        } else {
            SDebug.Error(tag, " autoCalibrateExternalButtons list is null ");
        }

        // The API module is created and connected before the REST call below, which depends on it.
        if (apiServiceModule == null) {
            apiServiceModule = new APIServiceModule(this);
        }
        if (!apiServiceModule.isConnected()) {
            apiServiceModule.connect();
        }

        // Get Icon Types
        AppParams.icons = getRestService().GetIconTypes();

        // Add icon types to collection
        for (IconType iconType : AppParams.icons) {
            // Icons are keyed by id; a duplicate id keeps the last one in the list.
            AppParams.iconTypes.put(iconType.id, iconType);
        }

        // Bluetooth Service init
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        if (bluetoothAdapter == null) {
            Toast.makeText(context, SMisc.getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
        }

        if (bluetoothAdapter != null) {
            // The headset proxy arrives later through mProfileListener; nothing here waits for it.
            bluetoothAdapter.getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET);
        }

        ExternalAccessoriesModule.addExternalPttListener(externalPttListener);
        initializeVocalNotificationsModule();

        if (isBatteryStateUsedForLocation) {
            BatteryModule batteryModule = BatteryModule.getInstance(context);
            batteryModule.startMonitoring();
        }

        // The boot-time path runs only when BOOT_UP is set, and bsInstance is assigned only here,
        // so getInstance stays null for services created otherwise.
        if (BackgroundService.BOOT_UP) {
            SDebug.Error(LOG_TAG, "UUUUUUUUUUUUUUUUUUUUUUUUUUUUU " + AppParams.USERNAME);
            SDebug.Error(LOG_TAG, AppParams.internetStatus.toString() + " | " + com.quabevel.helpers.PreferenceHelper.getAppSetting("should_reconnect_on_logout", true) + " | " + AppParams.loggedUser);
            // Local setup runs only when the network is missing or unknown and reconnect was
            // allowed at the last logout; the connecting task below starts in every boot case.
            if (AppParams.internetStatus == AppParams.InternetStatus.NO_INTERNET || AppParams.internetStatus == AppParams.InternetStatus.UNKNOWN) {
                if (com.quabevel.helpers.PreferenceHelper.getAppSetting("should_reconnect_on_logout", true)) {
                    // Receivers are unregistered before registering again so a restart doesn't
                    // leave the same receiver registered twice.
                    unregisterReceivers(mReceiver);
                    registerBroadcastIntents();
                    registerBroadcastIntentsFromMain();
                    if (locationModule == null) {
                        locationModule = new LocationModule(context);
                    }

                    if (activityRecognition != null) {
                        DetectedActivity mostProbableActivity = activityRecognition.getLastActivity();
                    } else {
                        final DetectedActivity unknownDetectedActivity = new DetectedActivity(DetectedActivity.UNKNOWN, 100);

                    }
                    //update detected activity, before the activity recognition callback kicks in
                    locationModule.setGoogleApiServiceModule(apiServiceModule);
                    // Seeds the location module with the last known activity so it works before
                    // the first activity recognition callback.
                    locationModule.updateActivity(AppParams.detectedActivity);
                    startActivityRecognition();

                    Location mGPSLastLocation = locationModule.getLocationFromProvider(LocationManager.GPS_PROVIDER);
                    SDebug.Error(LOG_TAG, LOG_TAG + "GPS Provider: " + (mGPSLastLocation != null ? mGPSLastLocation.getProvider() + ": " + mGPSLastLocation.toString() : "location null"));
                    Location mNetworkLastLocation = locationModule.getLocationFromProvider(LocationManager.NETWORK_PROVIDER);
                    SDebug.Error(LOG_TAG, LOG_TAG + "NETWORK Provider: " + (mNetworkLastLocation != null ? mNetworkLastLocation.getProvider() + ": " + mNetworkLastLocation.toString() : "location null"));
                    Location mPassiveLastLocation = locationModule.getLocationFromProvider(LocationManager.PASSIVE_PROVIDER);
                    SDebug.Error(LOG_TAG, LOG_TAG + "PASSIVE Provider: " + (mPassiveLastLocation != null ? mPassiveLastLocation.getProvider() + ": " + mPassiveLastLocation.toString() : "location null"));

                    createLocationQueue(null);
                }
            }
            startLinxConnectingTask(AppParams.USERNAME, AppParams.PASSWORD);
            bsInstance = this;
        }
        acquireWakeLock();
    }

    private void startMoveToGroupTimer() {
        final String tag = LOG_TAG + "_moveToGroupTimer";
        // A non-null timer means one is already scheduled; this keeps a second start from stacking
        // another timer.
        if (moveToGroupTimer == null) {
            SDebug.Error(tag, " start MoveToGroup timer ");
            moveToGroupTimer = new Timer();
            // Runs every 4 s after a 100 ms delay on the Timer's own thread, not the main thread,
            // so anything it touches must tolerate that.
            moveToGroupTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    String TAG = LOG_TAG + "_moveToGroupTimer_run";
                    if (AppParams.selectedTab == null) {
                        SDebug.Error(TAG, "selectedTab: null");
                    } else {
                        SDebug.Error(TAG, "selectedTab: " + AppParams.selectedTab);
                        if (AppParams.selectedTab == "PRIVATE" && getVoIPModule() != null) {
                            if (AppParams.selectedVoiceAsset != null) {
                                getVoIPModule().displayCallList();
                                if (getVoIPModule().existsCall(AppParams.selectedVoiceAsset.sipId)) {
                                    Call call = getVoIPModule().getCall(AppParams.selectedVoiceAsset.sipId);
                                    if (call != null && call.startCall != null && call.endCall != null) {
                                        // MAX_TIME_INTERVAL is compared against a millisecond
                                        // difference, so it is in milliseconds. Clearing endCall
                                        // after the move keeps later ticks from triggering the
                                        // move again for the same call.
                                        if (new Date().getTime() - call.endCall.getTime() > MAX_TIME_INTERVAL) {
                                            //moveToGroup
                                            handleSelector_longPress(null);
                                            call.endCall = null;
                                        } else {
                                            SDebug.Error(TAG, "selectedTab:" + AppParams.selectedTab + " startCall:" + call.startCall.getTime() + " endCall: " + call.endCall.getTime() + " diff: " + (new Date().getTime() - call.endCall.getTime()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }, 100, 4000);
        }
    }

    private void stopMoveToGroupTimer() {
        final String tag = LOG_TAG + "_stopMoveToGroupTimer";
        SDebug.Error(tag, " stop MoveToGroup timer");
        if (moveToGroupTimer != null) {
            moveToGroupTimer.cancel();
        }
        // Nulling the field lets startMoveToGroupTimer create a fresh Timer, since a cancelled
        // Timer cannot be scheduled again.
        moveToGroupTimer = null;
    }

    private void acquireWakeLock() {
        if (mServiceLock == null) {
            PowerManager pMgr = ((PowerManager) context.getSystemService(POWER_SERVICE));
            mServiceLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
        }
        if (mServiceLock != null) {
            // The lock is held for at most 100 ms and then released by the system, so this only
            // covers the short start-up window, not the service's lifetime.
            mServiceLock.acquire(100);
        }
    }

    private void releaseWakeLock() {
        if (mServiceLock != null && mServiceLock.isHeld()) {
            mServiceLock.release();
        }
        // Dropping the reference makes acquireWakeLock build a new lock next time.
        mServiceLock = null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        SDebug.Error(LOG_TAG, "BackgroundService onTaskRemoved");
        isStarted = false;
    }

    // The Android framework calls onStartCommand() when a new client requests the service to start
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Redelivery is only logged; the intent is not inspected, so a redelivered start behaves
        // like a fresh one.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            SDebug.Error(LOG_TAG, "onStartCommand START_FLAG_REDELIVERY");
        }
        SDebug.Error(LOG_TAG, "SERVICE STARTED");
        moveBackgroundServiceToStartedState();
        isStarted = true;
        // mStartMode tells the system how to restart the service after it is killed.
        return mStartMode;
    }

    public void moveBackgroundServiceToStartedState() {
        String callingMethod = Thread.currentThread().getStackTrace()[1].getMethodName();
        SDebug.Error(LOG_TAG, "moveBackgroundServiceToStartedState :" + callingMethod);
        // The notification is created only on the first start; onTaskRemoved clears isStarted so
        // the next start recreates it.
        if (!isStarted) {
            CreateLinxNotification(AppParams.loggedUser);
        }
    }

    // The bindService() system call causes the Android system to call the service's onBind() method.
    // The onBind() method must return an IBinder that clients use to communicate with the service.
    private void bindLocationService() {
        Intent locationIntent = new Intent(this, LocationModule.class);
        // Starting before binding keeps the location service alive after the binding is dropped,
        // since a service that is only bound stops when its last client unbinds.
        if (!isMyServiceRunning(LocationModule.class)) {
            startService(locationIntent);
        }
        bindService(locationIntent, mLocationConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service so the match is not cut off by a
            // limit.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        SDebug.Error(LOG_TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SDebug.Error(LOG_TAG, "onUnbind");
        // from this point on there are no more active bindings - the service CAN BE DESTROYED
        // start the service so it doesn't get destroyed
        Intent backgroundServiceIntent = new Intent(this, BackgroundService.class);
        // Moving to the started state keeps the service alive once the last client unbinds.
        startService(backgroundServiceIntent);
        // Returning false means onRebind is never called; later clients get onBind again.
        return false; // set it to true if onRebind() should be called on any future binding - if FALSE this service instance can not be rebinded again
    }

    @Override
    public void onRebind(Intent intent) {
        SDebug.Error(LOG_TAG, "onRebind");
        // onBind() will not be called on a binding when onRebind() is called set in on Unbind
    }

    public static BackgroundService getInstance() {
        return bsInstance;
    }

    private void destroyBeaconsModule() {
        if (beaconsModule != null) {
            beaconsModule.listener = null;
            beaconsModule.destroy();
            beaconsModule = null;
        }
    }

    @Override
    public void onDestroy() {
        SDebug.Error(LOG_TAG, "BS ~ onDestroy");
        stopVocalNotificationsModule();
        pttModule = null;
        if (loginAtBootTimer != null) {
            loginAtBootTimer.cancel();
            loginAtBootTimer = null;
        }
        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.disconnect();
        }
        if (emergencyModule != null) {
            emergencyModule.destroy();
            emergencyModule = null;
        }
        if (fileTransferModule != null) {
            fileTransferModule.destroy();
            fileTransferModule = null;
        }
        // Logs out with auto-reconnect turned on and saves that flag, which onCreate reads after a
        // boot to decide whether to set up receivers and location.
        prepareAppForReconnect(true);

        if (AppParams.loggedUser != null) {
            int logoutReason = com.quabevel.helpers.PreferenceHelper.getSettingValue("main_result", 10009);
            // These logout reasons stop the service for good; any other reason, including the
            // default when none was saved, brings it back and reschedules the app through
            // WorkManager.
            if (logoutReason != 10001 && logoutReason != 10008 && logoutReason != 10002) {
                // Bring back service
                final Intent broadCastIntent = new Intent("SERVICE_STOPPED");
                sendBroadcast(broadCastIntent);

                // From Android O a service started from the background must be a foreground start;
                // the exception is caught so a late or refused start does not crash onDestroy.
                if (!SMisc.isMyServiceRunning(context, BackgroundService.class)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        SDebug.Error(LOG_TAG, "onDestroy: " + "Running on Android N or lower");
                        // Pre-Oreo
                        Intent startService = new Intent(context, BackgroundService.class);
                        context.startService(startService);
                    } else {
                        SDebug.Error(LOG_TAG, "onDestroy: " + "Running on Android O");
                        // Oreo onwards
                        Intent startService = new Intent(context, BackgroundService.class);
                        try {
                            context.startForegroundService(startService);
                        } catch (Exception e) {
                            SDebug.Error("BackgroundService", "onDestroy BS: Service took to long to start");
                        }
                    }
                }
                SDebug.Error(LOG_TAG, "onDestroy" + " | BS | \n AppParams.loggedUser: \n" + AppParams.loggedUser + "\n loggedUser: " + loggedUser);
                unregisterReceivers(mReceiver);
                tryToReopenApp();
            }
        }
    }

    private void prepareAppForReconnect(boolean shouldAutoConnect) {
        onLogout(shouldAutoConnect);
        com.quabevel.helpers.PreferenceHelper.saveAppSetting("should_reconnect_on_logout", shouldAutoConnect);
    }

    private void tryToReopenApp() {
        SDebug.Error(LOG_TAG, "|||||||||||||||| tryToReopenApp ||||||||||||||||");
        WorkRequest bgWorkRequest = new OneTimeWorkRequest.Builder(BackgroundWorker.class).build();
        WorkManager.getInstance(context).enqueue(bgWorkRequest);
    }

    private void OnCallStateChanged(Call call) {
        if (call == null) {
            SDebug.Error(LOG_TAG, "OnCallStateChanged for null call");
            return;
        }
        // The peer sipId keys the call lookup: a group call uses the group sipId, otherwise
        // whichever side of a private call is not the logged user. This dereferences
        // AppParams.loggedUser.asset, so it must be set before call events arrive.
        long sipId = call.toGroupSipId > 0 ? call.toGroupSipId : call.fromSipId == AppParams.loggedUser.asset.sipId ? call.toSipId : call.fromSipId;
        // The passed call is only used to find the key; from here on the module's own Call
        // instance is used, so state read below is what the VoIP module holds.
        call = null;
        if (getVoIPModule() != null) {
            call = getVoIPModule().getCall(sipId);
        }
        if (call == null) {
            SDebug.Error(LOG_TAG, "OnCallStateChanged for null call");
            return;
        }
        SDebug.Debug(LOG_TAG, "*** OnCallStateChanged " + call.toString());
        if (call.pttSignaling.isGroup) {
            AppParams.currentGroupCall = call;
        }

        // PTT handlers run only for active calls that have a destination; a released state is
        // forwarded for group calls only.
        if ((call.pttState == PTTState.IN_PROGRESS || call.pttState == PTTState.PRESSED)) {
            if (call.pttSignaling.destinationSipId != 0) {
                // make sure the call is for a group or private call and is active
                if (call.pttSignaling.isPressed() && call.pttState == PTTState.PRESSED) {
                    pttModule.OnPTTPressedHandler(call.pttSignaling);
                } else if (call.pttSignaling.isPressed() && call.pttState == PTTState.IN_PROGRESS) {
                    pttModule.OnPTTInProgressHandler(call.pttSignaling);
                } else if (call.toGroupId > 0) {
                    // the released status must be sent only for group calls
                    pttModule.OnPTTReleaseHandler(call.pttSignaling);
                }
            }
        }
        // Third parties are told about every state change, even for calls the PTT block skipped.
        broadcastCallStateTo3rdParty(call);
    }

    private void broadcastCallStateTo3rdParty(Call call) {
        if (call == null) {
            return;
        }

        try {
            final Bundle current = new Bundle();
            final JSONObject callJson = new JSONObject();

            // Every field goes into both the JSON that is broadcast and the Bundle used only for
            // the change comparison, so the two must stay in step or changes go undetected.
            callJson.put("isGroup", call.toGroupId > 0 ? true : false);
            current.putBoolean("isGroup", call.toGroupId > 0 ? true : false);

            if (call.toGroupId > 0) {
                callJson.put("groupId", call.toGroupId);
                current.putLong("groupId", call.toGroupId);
                String groupAlias = "";
                Group group = AppParams.FindGroupFromId(call.toGroupId);
                if (group != null) {
                    groupAlias = group.name;
                } else {
                    // If the group is unknown, its numeric id is used as the alias so the field is
                    // never empty.
                    groupAlias = call.toGroupId + "";
                }
                callJson.put("groupAlias", groupAlias);
                current.putString("groupAlias", groupAlias);
            }

            Asset initiator = AppParams.FindAssetFromId(call.fromUserId);
            if (AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
                // The logged user's own asset wins over the lookup when it is the initiator, which
                // matters if the asset list doesn't contain it.
                if (AppParams.loggedUser.assetId == call.fromUserId) {
                    initiator = AppParams.loggedUser.asset;
                }
            }
            long initiatorId = initiator != null ? initiator.id : call.fromUserId;
            callJson.put("initiatorId", initiatorId);
            current.putLong("initiatorId", initiatorId);

            String initiatorAlias = initiator != null ? initiator.name : call.fromUserId + "";
            callJson.put("initiatorAlias", initiatorAlias);
            current.putString("initiatorAlias", initiatorAlias);

            // Target fields are sent only for private calls, where toGroupId is below 1.
            if (call.toGroupId < 1) {
                Asset target = AppParams.FindAssetFromId(call.toAssetId);
                if (AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
                    if (AppParams.loggedUser.assetId == call.toAssetId) {
                        target = AppParams.loggedUser.asset;
                    }
                }
                long targetId = target != null ? target.id : call.toAssetId;
                callJson.put("targetId", targetId);
                current.putLong("targetId", targetId);

                String targetAlias = target != null ? target.name : call.toAssetId + "";
                callJson.put("targetAlias", targetAlias);
                current.putString("targetAlias", targetAlias);
            }

            callJson.put("callStateId", call.pttState.getValue());
            current.putLong("callStateId", call.pttState.getValue());
            callJson.put("callState", call.pttState.toString());
            current.putString("callState", call.pttState.toString());
            boolean isFree = !call.isInCall() && !call.isInHangTime();
            callJson.put("isFree", isFree);
            current.putBoolean("isFree", isFree);
            if (AppParams.loggedUser != null) {
                if (AppParams.loggedUser.asset != null) {
                    boolean isOutgoing = call.isOutgoingCall(AppParams.loggedUser.asset.sipId);
                    callJson.put("isOutgoing", isOutgoing);
                    current.putBoolean("isOutgoing", isOutgoing);
                }
            }

            callJson.put("isEmergencyCall", call.alertAction != null);
            current.putBoolean("isEmergencyCall", call.alertAction == null ? false : true);

            if (call.alertAction != null) {
                StringBuilder inEmergencyAssets = new StringBuilder();
                JSONArray assetsInEmergency = new JSONArray();
                for (Long assetId : call.alertAction.assetIds) {
                    Asset a = AppParams.FindAssetFromAssetId(assetId);
                    if (a == null) {
                        // An unknown asset id still appears in the list, built from the id alone.
                        a = new Asset(assetId);
                    }
                    inEmergencyAssets.append(a.name);
                    inEmergencyAssets.append(", ");
                    try {
                        JSONObject assetJson = new JSONObject();
                        assetJson.put("assetId", assetId);
                        assetJson.put("assetAlias", a.name);
                        assetsInEmergency.put(assetJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Drops the trailing ", " left by the loop. Example: "A, B, " becomes "A, B". An
                // empty list stays empty.
                StringBuilder inEmergencyAssetsCommaTrimmed =
                        inEmergencyAssets.toString().endsWith(", ") ?
                                new StringBuilder(inEmergencyAssets.substring(0, inEmergencyAssets.toString().lastIndexOf(','))) :
                                inEmergencyAssets;
                callJson.put("inEmergencyAssets", assetsInEmergency);
                current.putString("inEmergencyAssets", inEmergencyAssetsCommaTrimmed.toString());
            }

            // Only a bundle that differs from the last one sent is broadcast, so repeated state
            // callbacks for an unchanged call don't flood third-party listeners; the bundle is
            // stored only after a send, so a failed comparison retries next time.
            if (!SMisc.areBundlesEquals(current, previous3rdPartyBundle)) {
                SMisc.notifyBroadcast(context, "com.quabevel.linx-ptt", callJson.toString(4));
                previous3rdPartyBundle = current;
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Error in creating the 3rdParty Broadcast: " + e.toString());
        }
    }
}
