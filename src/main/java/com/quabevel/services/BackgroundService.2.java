package com.quabevel.services;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;
import androidx.core.content.FileProvider;

import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.morlunk.jumble.protocol.AudioHandler;
import com.quabevel.classes.ARS;
import com.quabevel.classes.AdHocGroup;
import com.quabevel.classes.AlertAction;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.BatteryStatus;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.Call;
import com.quabevel.classes.DND;
import com.quabevel.classes.Emergency;
import com.quabevel.classes.EmergencyAck;
import com.quabevel.classes.EnableDisable;
import com.quabevel.classes.Features;
import com.quabevel.classes.Group;
import com.quabevel.classes.GroupMonitoring;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.classes.Stolen;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.GPSProviders;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.QualityOfService;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.enums.SoundOutput;
import com.quabevel.interfaces.IRest;
import com.quabevel.interfaces.IVOIP;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.NotificationActivity;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.linx.accessories.services.BluetoothSppService;
import com.quabevel.linx.accessories.utils.PreferenceHelper;
import com.quabevel.linx.accessories.utils.Utils;
import com.quabevel.locationqueue.LocationQueue;
import com.quabevel.models.TaskEventModel;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.BeaconsModule;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.ExternalAccessoriesModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.LogDebugModule;
import com.quabevel.modules.ManDownModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.modules.RuggearModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {
    private final String LOG_TAG = BackgroundService.class.getName();

    public static User loggedUser;
    public static boolean usesMumble = true;
    private Context context;
    private LocationModule locationModule;
    public ManDownModule manDownModule;
    private final String SERVICE_STOPPED = "SERVICE_STOPPED";
    private BeaconsModule beaconsModule;
    private EmergencyModule emergencyModule;
    private PreferenceHelper prefs;
    private PTTModule pttModule;
    private RESTService restService;
    private SocketIoModule socketIoModule;

    /**
     * The index into this array selects the value onStartCommand returns. Index 0 is START_STICKY,
     * which makes the system recreate the service after it is killed.
     */
    private int[] startModes = new int[]{Service.START_STICKY, Service.START_NOT_STICKY, Service.START_REDELIVER_INTENT}; //List of the START_MODES available
    private int mStartMode = startModes[0];
    private IBinder mBinder = new BackgroundService.ServiceBinder();

    private int NOTIFICATION_ID = 1;
    public int MAX_TIME_INTERVAL = 10000;
    private LocationQueue locationQueue = null;
    private boolean isFirstRun = true;
    private boolean isBatteryStateUsedForLocation = true;

    private RegistrationStatus registrationStatus = RegistrationStatus.UNKNOWN;
    private String currentGroup = null;
    private CountDownTimer countDownChangeGPSRequestInterval;

    private Boolean isCYRNServiceBound = false;
    public MainActivity mainActivity;

    public MumbleModule mumbleModule = null;
    private boolean shouldReconnectToMumbleAfterKick = true;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * This runs on the main looper after a kick, re-enables reconnecting and restarts the VoIP
     * re-register timer.
     */
    private final Runnable timerRunnable = () -> {
        SDebug.Error( "BackgroundService", "Starting registration after KICK");
        shouldReconnectToMumbleAfterKick = true;
        startVoipReregisterTimer();
    };
    private long serverPhoneTimeDifference = 0;
    private boolean serviceBLEBound = false;
    private Timer moveToGroupTimer = null;
    private boolean isStarted = false;
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SDebug.Error(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            SDebug.Error(LOG_TAG, "OnAUDIO SERVICE onServiceConnected ~ BS");
            SDebug.Error(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

            Intent serviceIntent = new Intent(context, BackgroundAudioService.class);

            // starting service
            if (!isMyServiceRunning(BackgroundAudioService.class)) {
                SDebug.Debug(LOG_TAG, "Starting BackgroundAudioService...");
                startService(serviceIntent);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            SDebug.Error(LOG_TAG, "------------------------------------------------------------------------");
            SDebug.Error(LOG_TAG, " ############# OnBackgroundAUDIO SERVICE onServiceDisconnected");
            SDebug.Error(LOG_TAG, "------------------------------------------------------------------------");
        }

    };

    public class ServiceBinder extends Binder implements IBinder {
        public BackgroundService getService() {
            // Obtaining the service through the binder also stores it as bsInstance, so binding
            // must happen before code that reads that field.
            bsInstance = BackgroundService.this;
            return BackgroundService.this;
        }
    }


    private ExternalAccessoriesModule.ExternalPTTListener externalPttListener = new ExternalAccessoriesModule.ExternalPTTListener() {
        @Override
        public void onPttDown() {
            ExternalButton ptt_button = prefs.getButton("79");
            onExternalPTTDownHandler(ptt_button);
        }

        @Override
        public void onPttUp() {
            ExternalButton ptt_button = prefs.getButton("79");
            onExternalPTTUpHandler(ptt_button);
        }
    };

    private MediaControllerCompat mediaController;
    private MediaBrowserCompat mediaBrowserCompat;
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            SDebug.Error(LOG_TAG, "MediaBrowserCompat Callback onConnected");
            try {
                mediaController = new MediaControllerCompat(context, mediaBrowserCompat.getSessionToken());
            } catch (Exception ex) {
                SDebug.Error(LOG_TAG, "Exception when getting mediaController");
                ex.printStackTrace();
            }
        }

        @Override
        public void onConnectionSuspended() {
            SDebug.Error(LOG_TAG, "MediaBrowserCompat Callback onConnectionSuspended");
        }

        @Override
        public void onConnectionFailed() {
            SDebug.Error(LOG_TAG, "MediaBrowserCompat Callback onConnectionFailed");
        }
    };

    private AudioModule.AudioOutputListener audioOutputListener = new AudioModule.AudioOutputListener() {
        @Override
        public void onAudioOutputChanged(SoundOutput output) {
            SDebug.Error( LOG_TAG, "onAudioOutputChanged: " + SoundOutput.fromInteger(output.getValue()));
            if (mumbleModule != null) {
                mumbleModule.setSpeakers(output == SoundOutput.SPEAKER);
            }
        }
    };

    private AudioModule.FocusStateListener audioFocusStateListener = new AudioModule.FocusStateListener() {
        @Override
        public void onFocusGranted(boolean isNotifying) {
            SDebug.Error( LOG_TAG, "onFocusGranted " + (isNotifying ? "ducking" : ""));
            if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.isInCall() && mumbleModule != null) {
                long from = AppParams.currentGroupCall.getFromSipId();
                long current = AppParams.loggedUser.asset.sipId;
                // The comparison yields -1, 0 or 1, ordering the caller's sip id against our own.
                int priorityCompare = from < current ? -1 : from == current ? 0 : 1;
                Group group = AppParams.FindGroupFromId(Long.valueOf(AppParams.currentGroupCall.toGroupId));
                // The call-confirmed sound is skipped when the current call carries an alert
                // action that already lists this asset.
                if ((AppParams.currentGroupCall.isInCall() && (AppParams.currentGroupCall.alertAction == null || !AppParams.currentGroupCall.alertAction.assetIds.contains(AppParams.loggedUser.assetId)))) {
                    AudioModule.onCallConfirmed(context, group != null && group.isAdHoc, true, true, null);
                }
                mumbleModule.updateMicAndSpeakerForCall(AppParams.currentGroupCall.getToGroupSipId());
            }
        }

        @Override
        public void onFocusLost(boolean isNotifying) {
            SDebug.Error( LOG_TAG, "onFocusLost " + (isNotifying ? "ducking" : ""));
            // Focus lost only through ducking (isNotifying) keeps the mic and speaker state
            // unchanged. A full loss mutes both after 500 ms.
            if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.isInCall() && mumbleModule != null && !isNotifying) {
                mumbleModule.updateMicAndSpeakerForCall(AppParams.currentGroupCall.getToGroupSipId(), false, false, 500L);
                if (!AppParams.isDnd() && AppParams.NOTIFICATION_PTT_CALLS) {
                    AudioModule.onCallDisconnected(context, AppParams.AUTO_SPEAKER, R.raw.call_confirmed_group);
                }
            }
        }
    };

    public ServiceConnection mLocationConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            SDebug.Error(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            SDebug.Error(LOG_TAG, "OnLOCATION SERVICE onServiceConnected ~ BS");
            SDebug.Error(LOG_TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

            // start the location module only when the user reports locations
            if (loggedUser != null && (loggedUser.asset != null && loggedUser.asset.profileSettings.reportingSec != 0)) {
                Intent serviceIntent = new Intent(context, LocationModule.class);
                if (!isMyServiceRunning(LocationModule.class)) {
                    SDebug.Debug(LOG_TAG, "Starting LocationModule...");
                    startService(serviceIntent);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            SDebug.Error(LOG_TAG, "------------------------------------------------------------------------");
            SDebug.Error(LOG_TAG, "OnLOCATION SERVICE onServiceDisconnected");
            SDebug.Error(LOG_TAG, "------------------------------------------------------------------------");

            // bind the location service again
            bindLocationService();
        }

    };

    private NotificationManager myNotificationManager;
    public BluetoothSppService bleService;
    private int bluetoothProfile;
    private BluetoothProfile bluetoothProxy;

    private ActivityRecognitionLocationProvider.ActivityChangedListener activityChangedListener = new ActivityRecognitionLocationProvider.ActivityChangedListener() {
        @Override
        public void onActivityChanged(DetectedActivity detectedActivity) {
            if (AppParams.detectedActivity.getType() != detectedActivity.getType()) {
                AppParams.detectedActivity = detectedActivity;
                if (locationModule != null && detectedActivity.getType() != DetectedActivity.UNKNOWN)
                    locationModule.updateActivity(detectedActivity);
            }
        }
    };

    private Bundle previous3rdPartyBundle = new Bundle();
    private Gson gson = new Gson();
    private Boolean volumePressed = false;
    private boolean toggled = false;
    private boolean pushed = false;
    private boolean emergencyOn = false;
    private long pressTimeSelector = 0, releaseTimeSelector = 0;
    private long pressTimeEmergency = 0, releaseTimeEmergency = 0;
    private ArrayList<KeyEvent> upEvents = new ArrayList<>();
    private boolean refreshing = false;
    private String receivedAction = "";
    private Date receivedActionTime = new Date();
    private long previousDownKeyCode = -1;
    private long previousDownKeyMsTime = 0;
    private long previousUpKeyCode = -1;
    private long previousUpKeyMsTime = 0;

    private Timer voipReregisterTimer = null;
    private Timer noInternetSoundTimer = null;
    private Timer hubReregisterTimer = null;
    private Date voipReregisterTime = new Date();
    private final Date lastHubReregisterTime = new Date();
    private final int reloadTimerMs = 3000;

    private CountDownTimer countDownRetryRegistration = null;
    private IRest.AudioRegisterResponseListener audioRegisterResponseListener = new IRest.AudioRegisterResponseListener() {
        @Override
        public void onAudioRegisteredSuccessful(String response) {
            SDebug.Error(LOG_TAG, "onAudioRegisteredSuccessful");
            onVoIPStatusChangedHandler(RegistrationStatus.REGISTRATION_SUCCESSFUL);

            // The default group change is requested only when both voice and hub are connected.
            // The reload timer is started in every case.
            if (isConnectedToVoiceAndHub()) {
                SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", AppParams.selectedGroup);
            }

            startReloadTimer(true);
        }

        @Override
        public void onAudioRegisteredUnsuccessful(String error) {
            SDebug.Error(LOG_TAG, "onAudioRegisteredUnsuccessful: " + error);
            // An error mentioning murmur first unregisters the asset on the server. Success goes
            // to the not-in-murmur handler, and failure falls back to the re-register timer.
            if (error.toLowerCase().contains("murmur") && loggedUser != null) {
                getRestService().audioUnRegister(loggedUser.assetId + "", new IRest.AudioUnRegisterResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        onUserNotInMurmurHandler();
                    }

                    @Override
                    public void onFailed(String error) {
                        startVoipReregisterTimer();
                    }
                });
            } else {
                stopCountDownRetryRegistration();
                // This retries registration after 4.5 s. Ticks are ignored, and any earlier retry
                // countdown is stopped first so only one is pending.
                countDownRetryRegistration = new CountDownTimer(4500, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The retry does nothing if the user logged out while the countdown ran.
                        if (AppParams.loggedUser == null) {
                            return;
                        }
                        if (isConnectedToVoiceAndHub()) {
                            getRestService().audioRegister("" + AppParams.loggedUser.assetId, AppParams.loggedUser.asset.name, audioRegisterResponseListener);
                        } else {
                            // With no VoIP connection the timer path is used. When VoIP is up but
                            // the hub is not, registration is retried directly.
                            if (!isConnectedToVoIP()) {
                                startVoipReregisterTimer();
                            } else {
                                getRestService().audioRegister("" + AppParams.loggedUser.assetId, AppParams.loggedUser.asset.name, audioRegisterResponseListener);
                            }
                        }
                    }
                };
                countDownRetryRegistration.start();
            }
        }
    };

    private final String PHONE_TAG = "PHONE_CALL";
    private CountDownTimer loneWorkerCounter = null;
    private long loneWorkerInterval = 0;

    private BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice connectedDevice;
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            bluetoothProfile = profile;
            bluetoothProxy = proxy;
            // Only the headset profile triggers an SPP reconnect. The 100 ms sleep blocks the
            // calling thread before reconnecting.
            if (profile == BluetoothProfile.HEADSET) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                reconnectToSelectedBluetoothSppDevice();

            }
        }

        @Override
        public void onServiceDisconnected(int profile) {

        }
    };

    private ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            SDebug.Error(LOG_TAG, "bleServiceConnection onServiceConnected");
            serviceBLEBound = true;
            // A new SPP service is created only when none exists or the current one is not
            // connected, so a live connection is kept across rebinds.
            if (bleService == null || !bleService.getConnected()) {
                bleService = new BluetoothSppService(mHandler);
                reconnectToSelectedBluetoothSppDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBLEBound = false;
        }
    };

    // The Handler that gets information back from the BluetoothSppService
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The what values are the message codes sent by BluetoothSppService. Under what 1,
            // arg1 carries its connection state.
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 0:
                            if (mumbleModule != null) {
                                mumbleModule.setBluetoothSco(false);
                            }
                            break;
                        case 3:
                            SDebug.Error(
                                    LOG_TAG,
                                    "[BluetoothSpp ]" +
                                            " STATE_CONNECTED");
                            if (mumbleModule != null) {
                                mumbleModule.setBluetoothSco(true);
                            }
                            // The Yogis flag follows the connected device and is cleared again on
                            // disconnect.
                            AudioHandler.isYogisDeviceOn = BluetoothSppService.isYogisDevice(connectedDevice);
                            break;
                        case 4:
                            SDebug.Error(
                                    LOG_TAG,
                                    "[BluetoothSpp ]" +
                                            " STATE_DISCONNECTED");
                            AudioHandler.isYogisDeviceOn = false;

                            break;
                    }
                    break;
                case 6:
                    SDebug.Error(
                            LOG_TAG,
                            "[BluetoothSpp ]" +
                                    "MESSAGE_BLUETOOTH_CONNECTED");
                    if (mumbleModule != null) {
                        mumbleModule.setBluetoothSco(true);
                    }
                    break;
                case 7:
                    SDebug.Error(
                            LOG_TAG,
                            "[BluetoothSpp ]" +
                                    "MESSAGE_BLUETOOTH_DISCONNECTED");
                    if (mumbleModule != null) {
                        mumbleModule.setBluetoothSco(false);
                    }
                    break;
                case 2:
                    // The pressed buttons still get broadcast back

                    String pressed = (String) msg.obj;

                    // Button texts containing "+PTT" or "+EMER" are not pushed into the audio
                    // buffer queue. Every other text from a device that passes isYogisDevice is.
                    if (BluetoothSppService.isYogisDevice(connectedDevice) && !pressed.contains("+PTT") && !pressed.contains("+EMER")) {
                        int size = 480;
                        short[] readBuff = new short[size];

                        int CONTENT_SIZE = pressed.toCharArray().length;

                        // The 480-short buffer holds one char per slot and is zero-padded. Text
                        // longer than 480 chars is truncated, and an empty string gives an
                        // all-zero buffer.
                        for (int i = 0; i < size; i++) {
                            if (i < CONTENT_SIZE) {
                                readBuff[i] = (short) pressed.charAt(i);
                            } else {
                                readBuff[i] = (short) 0;
                            }
                        }

                        AudioHandler.rnbt.add(readBuff);
                    }

                    // Every pressed text is re-broadcast, whether or not it was queued as audio
                    // above.
                    Utils.notifyBroadcast(context, "action_bluetooth_pressed", (String) msg.obj);

                    break;
                case 4:
                    // save the connected devices name
                    String connectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(), "Connected to " + connectedDeviceName, Toast.LENGTH_SHORT).show();
                    msg.getData().getString("connected_bt_device");

                    try {
                        // The stored device is saved only when one can be resolved. A JSON parse
                        // error leaves the previous saved device unchanged.
                        BluetoothDevice bluetoothDevice = getSelectedBluetoothSppDevice();
                        if (bluetoothDevice != null) {
                            connectedDevice = bluetoothDevice;
                            prefs.saveConnectedBTDevice(connectedDevice);
                        }
                    } catch (JsonParseException error) {
                        error.printStackTrace();
                    }

                    break;
                case 5:
                    if (null != msg.getData().getString("toast")) {
                        Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    boolean shouldPlaySoundChangedGroup = true;
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String TAG = LOG_TAG + "_onReceive";
            String action = intent.getAction();
            if (action == null) {
                SDebug.Error( LOG_TAG, "onReceive: Action was null");
                return;
            }

            SDebug.Error( TAG, "RECEIVER ~~~ onReceive: action: " + action + " intent: " + intent.toString());

            // implicit intents are handled by the Ruggear receiver
            if (getImplicitiIntents().contains(action)) {
                RuggearModule.RuggearReceiver.handleIntent(context, intent);
            }
            else if (action.equals("user-invalid")) {
                // The stored result code lets the login screen tell why the session ended.
                com.quabevel.helpers.PreferenceHelper.saveAppSetting("main_result", 10001); // to know what is the reason of logout
                SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
            } else if(action.equals("task-event")) {
                TaskEventModel eventData = intent.getParcelableExtra("task-event");
                NotificationModule.showTaskListEventNotification(context, SMisc.getString(R.string.task_list), SMisc.getString(R.string.task) + " " + eventData.getNotificationText());
            }
            else if(action.equals("video_call_notification")) {
                String videoCallTitle = context.getResources().getString(R.string.video_call);
                String videoCallMessage = context.getResources().getString(R.string.is_calling_you);
                String videoCall = intent.getStringExtra("video_call_notification") + " " + videoCallMessage;
                NotificationModule.showVideoCallEventNotification(context, videoCallTitle, videoCall);
            }
            else if (action.equals("REGISTRATION_STATUS_RECEIVED ")) {
                // A missing extra defaults to 99, which is passed to fromInteger as it stands.
                int typeInt = intent.getIntExtra(action, 99);

                RegistrationStatus type = RegistrationStatus.fromInteger(typeInt);
                // Any status other than success clears the emergency flags on all groups and drops
                // pending alert actions, so no stale emergency remains after losing registration.
                if (type != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
                    for (Group groupItem: AppParams.groups) {
                        groupItem.isInEmergency = false;
                    }
                    SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
                    SMisc.updateEstalkyScreen(context,
                            SMisc.getString(org.protoojs.droid.R.string.app_name) + ": " + SMisc.getString(R.string.sipConnectionFailed) );

                    if (getVoIPModule() != null) {
                        try {
                            getVoIPModule().clearAlertActions();
                        } catch (Exception ex) {
                            SDebug.Error(LOG_TAG, "XYZXYZXYZ Error on clearing alert actions" + ex.toString());
                        }
                    }

                    SMisc.updateEstalkyScreen(context,
                            SMisc.getString(org.protoojs.droid.R.string.app_name) + ": " + SMisc.getString(R.string.notConnected));
                } else {
                    SMisc.updateEstalkyScreen(context,
                            SMisc.getString(org.protoojs.droid.R.string.app_name) + (AppParams.selectedGroup != null ? ": " + AppParams.selectedGroup.name : ""));
                }
            }
            else if (action.equals("INTENT_EMERGENCY_ACK")) {
                if (!AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS) {
                    onEmergencyAckRequest(EmergencyType.REGULAR);
                }
            } else if (action.equals("INTENT_EMERGENCY_ON")) {
                if (!AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS) {
                    onEmergencyRequest(EmergencyType.REGULAR);
                }
            }else if (action.equals("INTENT_PTT_PRESS")) {
                final ExternalButton ptt_button = intent.getParcelableExtra(action);
                if (!AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS) {
                    onExternalPTTDownHandler(ptt_button);
                }
            } else if (action.equals("INTENT_PTT_RELEASE")) {
                final ExternalButton ptt_button = intent.getParcelableExtra(action);
                if (!AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS) {
                    onExternalPTTUpHandler(ptt_button);
                }
            } else if (action.equals("INTENT_KEY_NOT_DEFINED")) {
                if (getVocalNotificationModule() != null) {
                    getVocalNotificationModule().keyIsNotDefined();
                }
            } else if (action.equals("INTENT_KEY_DOWN") || action.equals("INTENT_VOLUME_DOWN") ) {
                int keyCode = intent.getIntExtra(action, 0);
                onKeyDown(keyCode, null);
            } else if (action.equals("INTENT_KEY_UP") || action.equals("INTENT_VOLUME_UP") ) {
                int keyCode = intent.getIntExtra(action, 0);
                onKeyUp(keyCode, null);
            } else if (action.equals("INTENT_BUTTON_DEFINED")) {
                refreshingState();
                // This stops the audio service and rebinds it 2 s later, so newly defined buttons
                // take effect.
                Intent stopIntent = new Intent( BackgroundService.this, BackgroundAudioService.class);
                stopService(stopIntent);
                new CountDownTimer(2000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish() {
                        bindBackgroundAudioService(null);
                    }
                }.start();
            } else if (action.equals("INTENT_MEDIA_ACTION_PRESS")) {
                int keyCode = intent.getIntExtra(action, 0);
                onKeyDown(keyCode, null);
            } else if (action.equals("INTENT_MEDIA_ACTION_RELEASE")) {
                int keyCode = intent.getIntExtra(action, 0);
                onKeyUp(keyCode, null);
            } else if (action.equals("INTENT_BLUETOOTH_SELECTED")) {
                final BluetoothDevice bluetoothSppDevice = intent.getParcelableExtra(action);
                // A null device stores an empty address, which clears the saved accessory.
                com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("BT_ACCESSORY_ADDRESS", bluetoothSppDevice != null ? bluetoothSppDevice.getAddress() : "");
                reconnectToSelectedBluetoothSppDevice();
                if (!serviceBLEBound) {
                    Intent bindIntent = new Intent(context, BluetoothSppService.class);
                    bindService(bindIntent, bleServiceConnection, Context.BIND_AUTO_CREATE);
                }

            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(LOG_TAG, "BT - ACL Connected");


                // Reconnect attempts start only while the SPP service is not connected and has
                // fewer than 10 failures. They begin after 3 s and repeat every 2 s.
                if (bleService != null && connectedDevice != null && !bleService.getConnected() && bleService.getFailed() < 10) {
                    Timer t = new Timer();
                    t.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer cancels itself once the service connects, reaches 10
                            // failures, or is cleared. Otherwise it keeps calling connectDevice on
                            // the device from this ACL event.
                            if (bleService != null && !bleService.getConnected() && bleService.getFailed() <= 10) {
                                if (!bleService.getConnected() && bleService.getFailed() < 10) {
                                    connectDevice(connectedDevice);
                                } else if (bleService.getConnected()) {
                                    t.cancel(); // Terminates the timer thread
                                    t.purge(); // Removes task from the timer thread

                                } else if (bleService.getFailed() >= 10 && !bleService.getConnected()) {
                                    t.cancel(); // Terminates the timer thread
                                    t.purge(); // Removes task from the timer thread
                                }
                            } else{
                                t.cancel(); // Terminates the timer thread
                                t.purge(); // Removes task from the timer thread
                            }
                        }
                    }, 3000, 2000);

                }
                Toast.makeText(context, "Connected", Toast.LENGTH_SHORT).show();

                return;
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                connectedDevice = null;
                return;
            } else  if (action.equals("KEYCODE_VOLUME_DOWN")) {
                volumePressed = intent.getBooleanExtra("KEYCODE_VOLUME_DOWN", false);
            } else  if (action.equals("KEYCODE_VOLUME_UP")) {
                volumePressed = intent.getBooleanExtra("KEYCODE_VOLUME_UP", false);
            } else  if (action.equals("SONIM_PTT_BT_DOWN")) {
                onReceiverEventReceived(true, action);
            } else  if (action.equals("SONIM_PTT_BT_UP")) {
                onReceiverEventReceived(false, action);
            }  else  if (action.equals("SONIM_EMERG_BT_DOWN")) {
                onReceiverEventReceived(true, action);
            } else  if (action.equals("SONIM_EMERG_BT_UP")) {
                onReceiverEventReceived(false, action);
            } else  if (action.equals("SONIM_YELLOW_BT_DOWN")) {
                onReceiverEventReceived(true, action);
            } else  if (action.equals("SONIM_YELLOW_BT_UP")) {
                onReceiverEventReceived(false, action);
            } else if (action.equals("RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND")) {
                if (AppParams.IS_APP_IN_BACKGROUND || !isCallsFragmentVisible()) {
                    handleSelector(action, true);
                } else {
                    SDebug.Error(TAG, "is background : " + AppParams.IS_APP_IN_BACKGROUND + " |  isCallsFragmentVisible: " + isCallsFragmentVisible());
                }

            } else if (action.equals("RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND")) {
                if (AppParams.IS_APP_IN_BACKGROUND || !isCallsFragmentVisible()) {
                    handleSelector(action, false);
                } else {
                    SDebug.Error(TAG, "is background : " + AppParams.IS_APP_IN_BACKGROUND + " |  isCallsFragmentVisible: " + isCallsFragmentVisible());
                }

            } else if (action.equals("RUGGEAR_SELECTOR_SHORT_PRESS_IN_FOREGROUND")) {
                handleSelector(action, true);

            } else if (action.equals("RUGGEAR_SELECTOR_LONG_PRESS_IN_FOREGROUND")) {
                handleSelector(action, false);

            } else if (action.equals("RUGGEAR_SOS_SHORT_PRESS")) {
                handleEmergencyButton(action, true);
            }else if (action.equals("RUGGEAR_SOS_LONG_PRESS")) {
                handleEmergencyButton(action, false);
            } else if (action.equals("RUGGEAR_GROUP_CHANGING_BT_DOWN")) {
                onGroupDownRequestHandler();
            } else if (action.equals("RUGGEAR_PTT_BT_DOWN")
                    || action.equals("RUGGEAR_BLACK_BT_DOWN")
                    || action.equals("RUGGEAR_SOS_BT_DOWN")
                    || action.equals("RUGGEAR_PINK_BT_DOWN")
                    || action.equals("RUGGEAR_SELECTOR_BT_DOWN")
                    || action.equals("RUGGEAR_GREEN_BT_DOWN")
                    || action.equals("RUGGEAR_YELLOW_BT_DOWN")
            ) {

                // On Inrico T292 the black button opens the menu instead of acting as a receiver
                // event.
                if (AppParams.isInricoT292 && mainActivity != null) {
                    if (action.equals("RUGGEAR_BLACK_BT_DOWN")) {
                        mainActivity.showMenuList(true);
                        return;
                    }
                }
                onReceiverEventReceived(true, action);
            } else if (action.equals("RUGGEAR_PTT_BT_UP")
                    || action.equals("RUGGEAR_BLACK_BT_UP")
                    || action.equals("RUGGEAR_SOS_BT_UP")
                    || action.equals("RUGGEAR_PINK_BT_UP")
                    || action.equals("RUGGEAR_SELECTOR_BT_UP")
                    || action.equals("RUGGEAR_GREEN_BT_UP")
                    || action.equals("RUGGEAR_YELLOW_BT_UP")
            ) {
                if (AppParams.isInricoT292 && mainActivity != null && mainActivity.drawer != null) {
                    if (action.equals("RUGGEAR_GREEN_BT_UP")) {
                        mainActivity.drawer.openDrawer(Gravity.START);

                        return;
                    }
                }
                if (AppParams.isBelfone) {
                    if (action.equals("RUGGEAR_PINK_BT_UP")) {
                        // Belfone pink and yellow buttons open the notification activity only when
                        // the app is in the background. In the foreground they fall through to the
                        // normal button handling.
                        if (AppParams.IS_APP_IN_BACKGROUND) {
                            Intent notificationIntent = new Intent(context, NotificationActivity.class);
                            notificationIntent.putExtra("type", "notification_belfone_private");
                            // NEW_TASK is required because the activity is started from a service
                            // context.
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(notificationIntent);
                            return;
                        }
                    } else {
                        if (action.equals("RUGGEAR_YELLOW_BT_UP")) {
                            if (AppParams.IS_APP_IN_BACKGROUND) {
                                Intent notificationIntent = new Intent(context, NotificationActivity.class);
                                notificationIntent.putExtra("type", "notification_belfone_group");
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(notificationIntent);
                                return;
                            }
                        }
                    }
                }
                // On devices whose details contain RG760, SOS button release raises a regular
                // emergency. On all other devices it is treated as a normal button release.
                final String phoneModelLowerCase = "RG760".toLowerCase();
                String deviceDetails = SMisc.getPhoneDetails(context);
                boolean isSos = deviceDetails.toLowerCase().contains(phoneModelLowerCase);
                if (isSos && action.equals("RUGGEAR_SOS_BT_UP") ) {
                    onEmergencyRequest(EmergencyType.REGULAR);
                }
                else {
                    onReceiverEventReceived(false, action);
                }

            } else if (action.equals("BLACKVIEW_PTT_DOWN")) {
                onReceiverEventReceived(true, action);
            } else if (action.equals("BLACKVIEW_PTT_UP")) {
                onReceiverEventReceived(false, action);
            }  else if (action.equals("MEDIA_BUTTON_INTENT")) {
            } else if (action.equals("action_bluetooth_pressed")) {
                BluetoothPress(intent,action);
            } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {

                if (intent != null && intent.getExtras() != null) {
                    int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_CONNECTION_STATE, 11);
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        if (mumbleModule != null)
                            mumbleModule.setBluetoothSco(true);
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        if (mumbleModule != null)
                            mumbleModule.setBluetoothSco(false);
                    }
                }

            } else if (
                    action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
            ) {

                // Turning Bluetooth on reconnects the SPP device and removes the Bluetooth-off
                // notification. 13336 is the id used when that notification is posted in
                // onBluetoothNeeded.
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    reconnectToSelectedBluetoothSppDevice();
                    if (myNotificationManager != null) {
                        myNotificationManager.cancel(13336);
                    }
                } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {

                } else {

                }
            } else if (action.equals(SERVICE_STOPPED)) {
                // restart the service
                SDebug.Error(LOG_TAG, "+++++++++++++++++++++++++ " + SERVICE_STOPPED + " +++++++++++++++++++++");

                Intent serviceIntent = new Intent(context, BackgroundService.class);
                // A SERVICE_STOPPED broadcast starts this service again.
                startService(serviceIntent);
            } else if (action.equals("permission_allowed")) {
                String permission = intent.getStringExtra(action);
                if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                    if (locationModule != null) {
                        locationModule.updateActivity(AppParams.detectedActivity);
                    }
                }
            } else if (action.equals("CONNECTED")) {
                if (locationModule != null && loggedUser != null) {
                    String provider = com.quabevel.helpers.PreferenceHelper.getSettingValue("gps_provider_type", GPSProviders.AGPS.name());
                    GPSProviders type;
                    try {
                        // An unknown provider name falls back to AGPS.
                        type = GPSProviders.fromString(provider);
                    } catch (Exception ex) {
                        type = GPSProviders.AGPS;
                    }
                    ActivityRecognitionLocationProvider.getReportingIntervalFromActivity(AppParams.detectedActivity.getType());

                    locationModule.startLocationUpdates(type);
                }
                if (PermissionsModule.isActivityRecognitionAllowed(context) == PermissionsModule.PermissionResult.ALLOWED) {
                    startActivityRecognition();
                }
            } else if (action.equals("CONNECTION_FAILED")) {
                Toast.makeText(context, "CONNECTION FAILED", Toast.LENGTH_SHORT).show();
            } else if (action.equals("CONNECTION_FAILED")) {
                Toast.makeText(context, "CONNECTION FAILED", Toast.LENGTH_SHORT).show();
            } else if (action.equals("LOCATION_CHANGED") || action.equals("INTERMEDIAR_POSITION")) {
                Location location = intent.getParcelableExtra(action);
                onLocationChangedHandler(location);

            } else if (action.equals("CALL_STATE_RECEIVED ")) {
                Call call = intent.getParcelableExtra(action);
                if (call != null) {
                    OnCallStateChanged(call);
                } else {
                    SDebug.Error(LOG_TAG, "CALL_STATE_RECEIVED for null call");
                }
            } else if (action.equals("ptt-press")) {
                SDebug.Debug(LOG_TAG, "Entered PTT_PRESS_RECEIVED case");
                PTTSignaling pttSignaling = intent.getParcelableExtra(action);

                if (pttSignaling == null) {
                    return;
                }
                if (pttSignaling.isGroup) {
                    // The receive times are kept per kind, group or private, for later timing
                    // checks.
                    pttPressGroupReceivedTime = (new Date()).getTime();
                } else {
                    pttPressPrivateReceivedTime = (new Date()).getTime();
                }
                // A press from our own asset is only confirmed back to the UI. Presses from others
                // drive the PTT state.
                if (pttSignaling.assetId == AppParams.loggedUser.assetId) {
                    SMisc.notifyBroadcast(context, "PTT_PRESS_CONFIRMED", pttSignaling);
                } else {
                    Long toId = pttSignaling.isGroup ? pttSignaling.destinationId : pttSignaling.assetId;
                    Long toSipId = pttSignaling.isGroup ? pttSignaling.destinationSipId : pttSignaling.assetSipId;
                    // A sip id below 1 means the signal carried none, so it is looked up from the
                    // asset. If the asset is missing it becomes 0.
                    if (toSipId < 1) {
                        Asset asset = AppParams.FindAssetFromAssetId(toId);
                        toSipId = asset != null ? asset.sipId : 0L;
                    }
                    Call call = getVoIPModule() != null ? getVoIPModule().getCall(toSipId) : null;

                    pttModule.OnPTTInProgressHandler(pttSignaling);

                    // An incoming private PTT first stops our own group transmission. If the
                    // feature allows, it then switches the view to that private asset.
                    if (!pttSignaling.isGroup) {
                        if (AppParams.selectedGroup != null && isGroupInCall()) {
                            pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
                        }
                        if (AppParams.loggedUser.features.hasMoveToPrivate) {
                            Asset asset = AppParams.FindAssetFromId(Long.valueOf(pttSignaling.assetId));
                            if (asset != null && (AppParams.selectedTab != "PRIVATE" || AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset.id != asset.id)) {
                                handleSelector_moveToPrivate(asset, null, false);
                            }
                        }
                    }

                    if (call != null) {
                        SDebug.Debug(LOG_TAG, "PTT_PRESS_RECEIVED  CALL_STATE_RECEIVED");
                        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
                    }
                }
            } else if (action.equals("ptt-release")) {
                PTTSignaling pttSignaling = intent.getParcelableExtra("ptt-release");

                // A missing destination sip id is filled in from the group or asset, or set to 0,
                // before the release is handled.
                if (pttSignaling != null && pttSignaling.destinationSipId < 1) {
                    if (pttSignaling.isGroup) {
                        Group group = AppParams.FindGroupFromId(Long.valueOf(pttSignaling.destinationId));
                        pttSignaling.destinationSipId = group != null ? group.sipId : 0L;
                    } else {
                        Asset asset = AppParams.FindAssetFromId(Long.valueOf(pttSignaling.destinationId));
                        pttSignaling.destinationSipId = asset != null ? asset.sipId : 0L;
                    }
                }

                pttModule.OnPTTReleaseHandler(pttSignaling);
            } else if (action.equals("PTT_START_REQUEST")) {
                Long sipId = intent.getLongExtra(action, 0);
                pttModule.OnPTTStartRequestHandler(sipId);
            } else if (action.equals("PTT_STOP_REQUEST")) {
                Long sipId = intent.getLongExtra(action, 0);
                pttModule.OnPTTStopRequestHandler(sipId);
            } else if (action.equals("DYNAMIC_LANDMARK_REQUEST")) {
                AlertDefinition alertDefinition = intent.getParcelableExtra(action);
                onDynamicLandmarkRequestHandler(alertDefinition);
            } else if (action.equals("ptt-accept")) {
                Long userId = intent.getLongExtra(action, 0);
                SDebug.Debug(LOG_TAG, "PTT_ACCEPT " + userId);
                if (userId.longValue() == AppParams.loggedUser.assetId) {
                    pttModule.OnPTTAcceptedHandler();
                }
            } else if (action.equals("ptt-deny")) {
                long userId = intent.getLongExtra(action, 0);
                SDebug.Debug(LOG_TAG, "PTT_DENY " + userId);
                if (userId == AppParams.loggedUser.assetId) {
                    pttModule.OnPTTDeniedHandler();
                }
            } else if (action.equals("ad-hoc-group")) {
                AdHocGroup adHocGroup = intent.getParcelableExtra(action);
                onAdHocGroupCreatedHandler(adHocGroup);
            } else if (action.equals("ad-hoc-force-join")) {
                AdHocGroup adHocGroup = intent.getParcelableExtra(action);
                onAdHocGroupForceJoin(adHocGroup);
            } else if (action.equals("delete-ad-hoc-group")) {
                AdHocGroup adHocGroup = intent.getParcelableExtra(action);
                onAdHocGroupDeleted(adHocGroup);
            } else if(action.equals("alert-action")) {
                AlertAction alertAction = intent.getParcelableExtra(action);
                onAlertAction(alertAction);
            } else if (action.equals("dnd")) {
                DND dnd = intent.getParcelableExtra(action);
                OnAssetDNDHandler(dnd);
            } else if (action.equals("asset-enabled")) {
                EnableDisable enableDisable = intent.getParcelableExtra(action);
                OnAssetEnableDisableHandler(enableDisable);
            } else if (action.equals("asset-stolen")) {
                Stolen stolen = intent.getParcelableExtra(action);
                OnAssetStolenHandler(stolen);
            } else if (action.equals("GROUP_NOT_CONNECTED")) {
                // Without audio permission the group is not re-monitored.
                if (!checkAudioPermission()) {
                    return;
                }

                Long oldGroupSipId = intent.getLongExtra(action, 0);
                if (getVoIPModule() != null) {
                    // Unmonitoring then monitoring the same group forces a fresh group join.
                    getVoIPModule().unmonitorGroup(oldGroupSipId);
                    getVoIPModule().monitorGroup(oldGroupSipId);
                }
            } else if (action.equals("com.quabevel.linx.zebra.L1Key") || action.equals("com.quabevel.linx.zebra.L2Key") || action.equals("com.quabevel.linx.zebra.R1Key") || action.equals("com.quabevel.linx.zebra.R2Key") || action.equals("com.quabevel.linx.zebra.RearKey") || action.equals("com.quabevel.linx.zebra.ScanKey")) {
                Bundle extras = intent.getExtras();
                KeyEvent keyEvent = null;
                try {
                    if (extras != null) {
                        keyEvent = (KeyEvent) extras.getParcelable(Intent.EXTRA_KEY_EVENT);
                        SDebug.Error(LOG_TAG, "YYYYYYYYYYYYYYYYYYYYYYYYYYYY " + extras.toString());
                    }
                    if (keyEvent != null) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            onKeyDown(keyEvent.getKeyCode(), keyEvent);
                        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            onKeyUp(keyEvent.getKeyCode(), keyEvent);
                        }
                    }
                } catch (Exception ex) {
                    SDebug.Debug(LOG_TAG, "Exception on  " + action + "   " +  ex.toString());
                }
            } else if (action.equals("PTT_ON_PRESSED")) {
                ExternalAccessoriesModule.onHookKeyHandler(true);
            } else if (action.equals("PTT_OFF_PRESSED")) {
                ExternalAccessoriesModule.onHookKeyHandler(false);
            } else if (action.equals("TETHERED_ON")) {
                SDebug.Debug(LOG_TAG, "Action: TETHERED_ON");
            } else if(action.equals("TETHERED_OFF")) {
                SDebug.Debug(LOG_TAG, "Action: TETHERED_OFF");
            } else if (action.equals("notification_message_clicked_intent")) {
                Bundle args = intent.getBundleExtra(action);
                boolean isGroup = args.getBoolean("isGroup");
                Long assetId = Long.parseLong(args.getString("assetId"));
                OnMessageNotificationClickedHandler(assetId, isGroup);
            }

            else if (action.equals("notification_message_clicked_intent_external")) {
                Bundle args = intent.getBundleExtra(action);
                boolean isGroup = args.getBoolean("isGroup");
                Long assetId = Long.parseLong(args.getString("assetId"));
                OnMessageNotificationClickedHandler(assetId, isGroup);
            }

            else if (action.equals("private-call-request")) {
                Call call = intent.getParcelableExtra(action);
                OnSocketIOCallRequestHandler(call);
            } else if (action.equals("group-call-request")) {
                Call call = intent.getParcelableExtra(action);
                OnSocketIOCallRequestHandler(call);
            } else if (action.equals("ars")) {
                ARS ars = intent.getParcelableExtra("ars");
                OnARSReceivedHandler(ars);
            } else if (action.equals("gps")) {
                Location gps = intent.getParcelableExtra("gps");
                onGPSReceivedHandler(gps);
            } else if (action.equals("vars")) {
                ARS ars = intent.getParcelableExtra("vars");
                OnVARSReceivedHandler(ars);
            } else if (action.equals("sms")) {
                TextMessage textMessage = intent.getParcelableExtra("sms");
                OnTextMessageReceivedHandler(textMessage);
            } else if (action.equals("sms-ack")) {
                TextMessage textMessage = intent.getParcelableExtra("sms-ack");
                acknowledgeTextMessage(textMessage.sequence, textMessage.messageId, textMessage.status);
            } else if (action.equals("sms-bulk-ack")) {
                ArrayList<TextMessage> textMessages = (ArrayList<TextMessage>) (ArrayList) intent.getParcelableExtra(action);
                for (TextMessage message: textMessages) {
                    acknowledgeTextMessage(message.sequence, message.messageId, message.status);
                }
            } else if (action.equals("SMS_STATUS_IDS_ACK")) {
                ArrayList<TextMessage> textMessageList = intent.getParcelableArrayListExtra(action);
                if (textMessageList.size() > 0) {
                    boolean isRead = false;

                    // The same list is acknowledged twice, first as received and then as read.
                    getSocketIoPModule().sendBulkReceivedAckForMessages(textMessageList, isRead);

                    isRead = true;
                    getSocketIoPModule().sendBulkReceivedAckForMessages(textMessageList, isRead);

                }
            } else if (action.equals("call-status")) {
                Call call = intent.getParcelableExtra("call-status");
                OnContactsCallStatusChangedHandler(call);
            } else if (action.equals("emergency-ack")) {
                EmergencyAck emergencyAck = intent.getParcelableExtra(action);
                // Acks and emergencies that originate from this asset are ignored.
                if (emergencyAck.assetId != AppParams.loggedUser.assetId) {
                    OnEmergencyAckReceivedHandler(emergencyAck);
                }
            } else if (action.equals("emergency")) {
                Emergency emergency = intent.getParcelableExtra(action);
                if (emergency.getUserId() != AppParams.loggedUser.assetId) {
                    OnEmergencyReceivedHandler(emergency);
                }
            } else if (action.equals("poll-request")) {
                String pollString= intent.getStringExtra(action);
                OnPollRequestReceivedHandler(pollString);
            } else if (action.equals("file-transfer")) {
                com.quabevel.classes.File fileTransfer = intent.getParcelableExtra(action);
                OnFileReceivedHandler(fileTransfer);
            } else if (action.equals("group-composition")) {
                GroupMonitoring groupMonitoring = intent.getParcelableExtra(action);
                OnGroupCompositionHandler(groupMonitoring);
            } else if (action.equals("group-monitoring")) {
                GroupMonitoring groupMonitoring = intent.getParcelableExtra(action);
                if (groupMonitoring.assetId == AppParams.loggedUser.assetId) {
                    SDebug.Error("RECEIVED GROUP - MONITORING for myself from the hub!!!!!!!!!!!!!!!");
                    return;
                }
                OnGroupMonitoringHandler(groupMonitoring);
            } else if (action.equals("internet_status_changed")) {
                SDebug.Debug(LOG_TAG, "#### AppParams.INTERNET_STATUS_CHANGED " + AppParams.internetStatus);

                // Only a lost or unknown internet state re-evaluates registration, derived from
                // the live voice and hub connection.
                if (AppParams.internetStatus == AppParams.InternetStatus.NO_INTERNET || AppParams.internetStatus == AppParams.InternetStatus.UNKNOWN) {
                    boolean connected = isConnectedToVoiceAndHub();
                    OnSipRegistrationReceivedHandler(connected ? RegistrationStatus.REGISTRATION_SUCCESSFUL : RegistrationStatus.REGISTRATION_UNSUCCESSFUL);
                }
            } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                try {
                    int state = intent.getIntExtra("state", 0);
                    AudioModule.IS_HEADSET_ON = state == 1;
                    int hasMicrophone = intent.getIntExtra("microphone", 0);
                    String headsetName = intent.getStringExtra("name");
                    SDebug.Debug(LOG_TAG, "HEADSET " + headsetName + " is " + (state == 1));

                    // Unplugging a headset during a group call that we are allowed to end sends a
                    // PTT stop for the selected group.
                    if (state != 1 && AppParams.currentGroupCall.isInCall() && AppParams.currentGroupCall.canEndCall(AppParams.selectedGroup.sipId, AppParams.loggedUser.asset.callPriority)) {
                        SMisc.notifyBroadcast(context, "PTT_STOP_REQUEST", Long.valueOf(AppParams.selectedGroup.sipId));
                    }
                    // A plugged headset always routes to the earpiece. Otherwise the speaker is
                    // used only when auto speaker is on.
                    SoundOutput soundOutput = (state == 1) ? SoundOutput.EARPIECE : (AppParams.AUTO_SPEAKER.booleanValue() ? SoundOutput.SPEAKER : SoundOutput.EARPIECE);
                    AudioModule.setSoundOutputDevice(soundOutput);
                } catch (Exception error) {
                    SDebug.Debug(LOG_TAG, "Error handling HEADSET_PLUG: " + error.toString());
                }
            }
            else if (action.equals("FILE_UPLOADED")) {

                TextMessage tm_temp_for_upload = AppParams.tm_temp_for_upload;
                String file_name = tm_temp_for_upload.file_name;

                // Files outside the Linx folder on external storage are copied there before being
                // sent.
                if (!tm_temp_for_upload.file_local_path.contains(Environment.getExternalStorageDirectory() + "/Linx/")) {
                    SMisc.copyFileOrDirectory(tm_temp_for_upload.file_local_path, Environment.getExternalStorageDirectory() + "/Linx/");
                }

                getSocketIoPModule().sendFile(AppParams.loggedUser.asset, tm_temp_for_upload, null);
            } else if (action.equals("FILE_DOWNLOADED")) {
                File downloadedFile = null;
                Bundle bundle = intent.getBundleExtra(action);
                String fileName_param = bundle.getString("fileName");
                String phonePath_param = bundle.getString("phonePath");
                String isThumbStr = bundle.getString("isThumb");
                if(isThumbStr == null)
                    isThumbStr = "false";

                SDebug.Error(LOG_TAG, "FILE_DOWNLOADED: " + bundle.toString());

                // Pending downloads are keyed as "isThumb|fileName", for example "true|photo.jpg"
                // for a thumbnail.
                TextMessage tm = AppParams.downloadingFilesToTextMessage.get(isThumbStr + "|"  + fileName_param);

                if(tm == null)
                    return;

                // An empty thumb path means this is the first download for the message.
                if(tm.thumb_local_path.equals("")) { // thumb not downloaded yet
                    // the file name may contain "%20" instead of spaces
                    String fileName = (fileName_param != null && fileName_param.contains("%20")) ? fileName_param.replaceAll("%20", " ") : fileName_param;
                    AppParams.downloadingFilesToTextMessage.remove(isThumbStr + "|" + fileName);

                    if(isThumbStr.equals("false")) {// is file to download now
                        tm.file_local_path = phonePath_param;
                    } else {
                        tm.thumb_local_path = phonePath_param;
                    }

                    OnFileDownloadedReceivedHandler(tm);

                } else if(tm.file_local_path.equals("")) { // if thumb is downloaded, but file not
                    AppParams.downloadingFilesToTextMessage.remove(isThumbStr + "|" + fileName_param);

                    if(phonePath_param != null && isThumbStr.equals("true")) {
                        tm.thumb_local_path = phonePath_param;
                    } else {
                        tm.file_local_path = phonePath_param;
                    }

                    if (tm.file_local_path != null)
                        downloadedFile = new File(tm.file_local_path);


                    if (downloadedFile != null && downloadedFile.exists()) {
                        Intent intentFile = new Intent();
                        intentFile.setAction(android.content.Intent.ACTION_VIEW);
                        intentFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {

                            Uri fileUriView = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName(), downloadedFile) : Uri.fromFile(downloadedFile);
                            intentFile.setDataAndType(fileUriView, SMisc.getMimeType(downloadedFile.getAbsolutePath()));

                            startActivity(intentFile);
                        } catch (IllegalArgumentException e) {
                        } catch (ActivityNotFoundException e) {
                            SDebug.Debug(LOG_TAG, "onThumbnailClick " + e.toString());
                        } catch (AndroidRuntimeException e) {
                            SDebug.Error(LOG_TAG, e.getMessage());
                        }

                    }

                    AppParams.downloadingFilesToTextMessage.remove(isThumbStr + "|" + fileName_param);
                    SMisc.notifyBroadcast(context, MainActivity.UPDATE_FILE_PATH, phonePath_param);
                }
            } else if (action.equals("DEFAULT_GROUP_CHANGED")) {
                Group groupObj = intent.getParcelableExtra(action);
                onDefaultGroupChangedHandler(groupObj);
            } else if (action.equals("RECORDINGS_REQ")) {
                getRestService().GetCallHistory(AppParams.loggedUser, 0L, new Date().getTime(), 30);
            } else if (action.equals("ALERTS_REQ")) {
                if (AppParams.loggedUser == null) {
                    return;
                }
                getRestService().GetAlertsHistory(AppParams.loggedUser.asset.id, 30);
            } else if (action.equals("LOGOUT_REQUEST")) {
                prepareAppForReconnect(false);
            } else if (action.equals("duplicate-session-termination")) {
                Bundle bundle = intent.getBundleExtra(action);
                if (bundle != null) {
                    com.quabevel.helpers.PreferenceHelper.saveAppSetting("main_result", 10008);
                    boolean shouldLogout = bundle.getBoolean("should_log_out");
                    if (!shouldLogout) {
                        return;
                    }
                }
                prepareAppForReconnect(false);
            } else if (action.equals("FEATURES_CHANGED")) {
                SDebug.Debug(LOG_TAG, "!!! FEATURES_CHANGED !!!");
                Features newFeatures = intent.getParcelableExtra(action);

                if (AppParams.loggedUser != null) {
                    onFeaturesChangedHandler(newFeatures, AppParams.loggedUser.features);
                }
            } else if (action.equals("EMERGENCY_STATE_CHANGED")) {
                int emState = intent.getIntExtra(action, EmergencyType.UNKNOWN.getValue());
                EmergencyType emergencyType = EmergencyType.fromInteger(emState);
                if (emergencyType == EmergencyType.NO_EMERGENCY) {
                    if (mainActivity != null) {
                        mainActivity.acknowledgeEmergencyUI();
                    }
                    Toast.makeText(context, SMisc.getString(R.string.emergencyAck), Toast.LENGTH_SHORT).show();
                } else {
                    if (mainActivity != null) {
                        mainActivity.updateEmergencyUI();
                    }
                }
            } else if (action.equals("QUALITY_OF_SERVICE_CHANGED")) {
                String serviceString = intent.getStringExtra(action);
                QualityOfService service = QualityOfService.fromString(serviceString);
            } else if (action.equals("TEXT_GROUP_SELECTED")) {
                Group group = intent.getParcelableExtra(action);

                Bundle data = new Bundle();
                data.putLong("assetId", group.id);
                data.putString("type", AppParams.GROUP);

                SMisc.notifyBroadcast(context, AppParams.GET_SELECTED_CONVERSATION_MESSAGES, data);
            } else if (action.equals("TEXT_CONTACT_SELECTED")) {
                Asset contact = intent.getParcelableExtra(action);

                Bundle data = new Bundle();
                data.putLong("assetId", contact.id);
                data.putString("type", AppParams.PRIVATE);

                SMisc.notifyBroadcast(context, AppParams.GET_SELECTED_CONVERSATION_MESSAGES, data);
            } else if (action.equals("log_req")) {
                new LogDebugModule(AppParams.loggedUser.assetId, AppParams.loggedUser.login, AppParams.loggedUser.accountId, AppParams.loggedUser.account.name, "log_req", new LogDebugModule.LogUpdateCallBack() {
                    @Override
                    public void onUploadFinished() { }

                    @Override
                    public void onFailed(LogDebugModule.FailReason failReason, String message) {
                        Toast.makeText(context, "Failed to uplaod the debug file : " + message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (action.equals("REVERSE_GEOCODING")) {
            } else if (action.equals("DETECTED_ACTIVITY_CHANGED")) {
                ArrayList<DetectedActivity> activitiesList = (ArrayList<DetectedActivity>) (ArrayList) intent.getParcelableExtra("DETECTED_ACTIVITY_EXTRA");
            } else if (action.equals("LOGIN_RESPONSE")) {
                User user = intent.getParcelableExtra("LOGIN_RESPONSE");
                if (user == null) {
                    return;
                }
                SDebug.Error(LOG_TAG, "CCCCCCCCCCCC LOGIN_RESPONSE");
            } else if (action.equals("ASSIGNED_RESPONSE")) {
                ArrayList<Asset> assets = intent.getParcelableArrayListExtra("ASSIGNED_RESPONSE");
                handleAssetsResponseCallBack(assets, true);
            } else if (action.equals("LAST_STATUS")) {
                BackgroundService.handleLastStatuses(intent.getParcelableArrayListExtra(action));
            } else if (action.equals("ALERT_DEFINITIONS_RESPONSE")) {
                ArrayList<AlertDefinition> alertDefinitions = intent.getParcelableArrayListExtra(action);
                if (loggedUser == null && AppParams.loggedUser == null) {
                    return;
                }
                // If the static user was cleared, it is restored from AppParams so the definitions
                // attach to the current user.
                if (loggedUser == null) {// reinitialize the logged user from AppParams when it is missing
                    SDebug.Error(LOG_TAG, "Logged user was null \n Updating from AppParams: " + AppParams.loggedUser);
                    loggedUser = AppParams.loggedUser;
                }
                loggedUser.alertDefinitions = alertDefinitions;
                onAlertDefinitionsChangedHandler();
            } else if (action.equals("USER_FEATURES")) {
                Features features = intent.getParcelableExtra(action);
                if (loggedUser != null && features != null) {
                    AppParams.loggedUser.features = features;
                    loggedUser.features = features;
                }
                onFeaturesChangedHandler(features);
            } else if (action.equals("SERVER_TIME_RESPONSE")) {
                // The server time arrives as seconds, possibly fractional. The fraction is dropped
                // before converting to milliseconds, for example "1700000000.7" becomes
                // 1700000000000 ms.
                long timeInSec = (long) Double.parseDouble(intent.getStringExtra("SERVER_TIME_RESPONSE"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                try {
                    setServerTime(new Date(timeInSec * 1000));
                    AppParams.WEB_SERVER_TIME = serverTime;
                } catch (Exception ex) {
                }
            } else if (action.equals("reconnect")) {
                onHubStatusChanged(RegistrationStatus.REGISTRATION_UNSUCCESSFUL);
            } else if (action.equals("reload")) {
                SDebug.Error(LOG_TAG, "BACKGROUND SERVICE RELOAD_DATA");
                startReloadTimer(false);
            } else if (action.equals("ptt-groups-status")) {
                ArrayList<PTTSignaling> pttGroups = intent.getParcelableArrayListExtra(action);
                for (PTTSignaling ptt: pttGroups) {
                    Group group = AppParams.FindGroupFromId(Long.valueOf(ptt.destinationId));
                    if (group != null) {
                        ptt.destinationSipId = group.sipId;
                        group.groupCallPriority = ptt.priority;
                        if (usesMumble && getMumbleModule() != null) {
                            getMumbleModule().updateGroupPttSignaling(group.sipId, ptt);
                            getMumbleModule().updateCallState(group.sipId, PTTState.IN_PROGRESS);
                        }
                    }
                    // Only the group of the current call replaces currentGroupCall. A call whose
                    // to-asset, to-group and from-asset ids are all 0 is skipped as invalid.
                    if (AppParams.currentGroupCall != null && group != null && AppParams.currentGroupCall.getToGroupId() == group.id) {
                        Call call = getVoIPModule() != null ? getVoIPModule().getCall(group.sipId) : null;
                        if (call == null || (call.getToAssetId() == 0 && call.getToGroupId() == 0 && call.getFromAssetId() == 0)) {
                            SDebug.Error(LOG_TAG, "PTT_GROUP_STATUS Call status received for unvalid call " + (call != null ? call.toString() : " [null call]"));
                            continue;
                        }
                        AppParams.currentGroupCall = call;
                        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
                    }
                }
            } else if (action.equals(AppParams.GET_ONLY_LAST_MESSAGES)) {
                long assetId = intent.getLongExtra(action, 0);
                getLastMessagesRequest(assetId);
            } else if (action.equals(AppParams.GET_SELECTED_CONVERSATION_MESSAGES)) {
                Bundle data = intent.getBundleExtra(action);
                long assetId = data.getLong("assetId");
                String type = data.getString("type");

                restService.getMessagesFromConversation(AppParams.loggedUser.assetId, assetId, type);
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                onConnectivityChangedHandler();
            } else if (action.equals("DEFAULT_GROUP_CHANGE_REQUEST")) {
                Group defaultGroup = intent.getParcelableExtra(action);
                onDefaultGroupChangeRequestHandler(defaultGroup);
            } else if (action.equals("CONTACT_CHANGED")) {
                AppParams.selectedVoiceAsset = intent.getParcelableExtra(action);
            } else if (action.equals("MAP_LOCATION_REQUEST")) {
                if (getLocationModule() != null) {
                    getLocationModule().pollLocation();
                }
            } else if (action.equals("BLE_CONNECT_REQ")) {
                com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("BLE_CONNECT_REQ", intent.getStringExtra(action));
            } else if (action.equals("BLE_DISCONNECT_REQ")) {
                com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("BLE_CONNECT_REQ", "");
            } else if (action.equals("intent_battery_state_changed")) {
                Bundle data = intent.getBundleExtra(action);
                boolean isPowerConnected = data.getBoolean("power_connection");
                boolean wasPowerConnected = data.getBoolean("previous_power_connection");
                float batteryPercentage = data.getFloat("battery_percentage");

                if (socketIoModule != null && AppParams.loggedUser != null && AppParams.loggedUser.features != null && AppParams.loggedUser.features.hasBatteryMonitoring) {
                    socketIoModule.sendBatteryStatus(AppParams.loggedUser.asset, new BatteryStatus(isPowerConnected, batteryPercentage));
                }

                // This runs only on a real power transition, so repeated battery broadcasts with
                // the same power state leave the GPS interval alone.
                if (isBatteryStateUsedForLocation && locationModule != null && wasPowerConnected != isPowerConnected) {
                    int intervalInSec = com.quabevel.helpers.PreferenceHelper.getSettingValue("GPS_REQUEST_INTERVAL_SEC", 3);
                    int range = 3;
                    // Users with configurable GPS keep their stored interval, and only the
                    // location request is re-issued.
                    if (AppParams.loggedUser != null && !AppParams.loggedUser.features.hasConfigurableGps) {
                        // When power is connected and the interval is above 1 it drops by one
                        // second, otherwise it rises by one, and it is then capped at 3. For
                        // example, 3 s on plugging in becomes 2 s, and 2 s on unplugging becomes 3
                        // s.
                        intervalInSec = isPowerConnected && (intervalInSec > range - 2) ? (intervalInSec - 1) : (intervalInSec + 1);
                        intervalInSec = intervalInSec > range ? range : intervalInSec;
                        com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("GPS_REQUEST_INTERVAL_SEC", intervalInSec);
                    }

                    stopChangeGPSRequestIntervalCountDown();
                    int finalIntervalInSec = intervalInSec;
                    // The 3 s countdown is restarted on every power change, so a quick plug and
                    // unplug applies only the last interval. The previous countdown is stopped
                    // first so two timers never both fire.
                    countDownChangeGPSRequestInterval = new CountDownTimer(3000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            onGPSRequestIntervalChangedHandler(finalIntervalInSec);
                        }
                    };
                    countDownChangeGPSRequestInterval.start();
                }
            } else if (action.equals("notification_alert_lone_worker_acknowleged_intent")) {
                SDebug.Error("NOTIFICATION_ALERT_LONEWORKER_ACKNOWLEGED");
                CancelCurrentLoneWorker();
            } else if (action.equals("notification_alert_lone_worker_clicked_intent")) {
                SDebug.Error(LOG_TAG, "NOTIFICATION_ALERT_LONEWORKER_CLICK");
                CancelCurrentLoneWorker();
            } else if (action.equals("notification_alert_phonedropped_clicked_intent")) {
                SDebug.Error(LOG_TAG, "NOTIFICATION_ALERT_PHONEDROPPED_CLICK");
                if (manDownModule != null) {
                    manDownModule.acknowledgePhoneDropped();
                }
                StopPhoneDroppedDialog();
            } else if (action.equals("notification_alert_phonedropped_acknowleged_intent")) {
                SDebug.Error(LOG_TAG, "NOTIFICATION_ALERT_PHONEDROPPED_ACKNOWLEDGE");
                if (manDownModule != null) {
                    manDownModule.acknowledgePhoneDropped();
                }
                StopPhoneDroppedDialog();
            } else if (action.equals("notification_alert_mandown_clicked_intent")) {
                SDebug.Error(LOG_TAG, "NOTIFICATION_ALERT_MANDOWN_CLICK");
                if (manDownModule != null) {
                    manDownModule.acknowledgeManDown();
                }
                StopManDownDialog();
            } else if (action.equals("notification_alert_mandown_acknowleged_intent")) {
                SDebug.Error(LOG_TAG, "NOTIFICATION_ALERT_MANDOWN_ACKNOWEDGE");
                if (manDownModule != null) {
                    manDownModule.acknowledgeManDown();
                }
                StopManDownDialog();
            }  else if (action.equals("notification_call_answer_intent")) {
                SDebug.Error(LOG_TAG, "NOTIFICATION_CALL_ANSWER");
            }  else if (action.equals("notification_call_decline_intent")) {
                SDebug.Error(LOG_TAG, "NOTIFICATION_CALL_DECLINE");
            }  else if (action.equals("notification_call_intent")) {
                SDebug.Error(LOG_TAG, "NOTIFICATION_CALL");
            } else if (action.equals("GROUP_DOWN_REQUEST")||action.equals("RUGGEAR_GROUP_CHANGING_BT_DOWN") ) {
                onGroupDownRequestHandler();
            } else if (action.equals("GROUP_UP_REQUEST")||action.equals("RUGGEAR_GROUP_CHANGING_BT_UP") ) {
                onGroupUpRequestHandler();
            } else if (action.equals("ACTIVITY_DETECTION_INTERVAL_CHANGED")) {
                int intervalInSec = intent.getIntExtra(action, 20);
                onActivityDetectionIntervalChangedHandler(intervalInSec);
            } else if (action.equals("GPS_REQUEST_INTERVAL_CHANGED")) {
                int intervalInSec = intent.getIntExtra(action, 3);
                onGPSRequestIntervalChangedHandler(intervalInSec);
            } else if (action.equals("IS_MPH_SETTING_CHANGED")){
                // Any non-zero value means miles per hour.
                boolean isMph = intent.getIntExtra(action, 0) != 0;
                AppParams.loggedUser.settings.isMph = isMph;
                getRestService().updateAssetMPHSetting(isMph);
            }
            else if (action.equals("android.intent.action.SCREEN_OFF")) {
                SDebug.Error(LOG_TAG, "SCREEN OFF");
                IVOIP voipModule = getVoIPModule();
                if (voipModule != null) {
                    voipModule.setMicrophoneBlock(true);
                    // Mic and speaker are refreshed only when a current group call exists but is
                    // not in progress.
                    if (AppParams.currentGroupCall != null && !AppParams.currentGroupCall.isInCall()) {
                        voipModule.updateMicAndSpeakerForCall(AppParams.currentGroupCall.toGroupSipId);
                    }
                }

            } else if (action.equals("android.intent.action.SCREEN_ON")) {
                SDebug.Error(LOG_TAG, "SCREEN ON");
                if (getVoIPModule() != null) {
                    getVoIPModule().setMicrophoneBlock(false);
                    if (AppParams.currentGroupCall != null && !AppParams.currentGroupCall.isInCall()) {
                        getVoIPModule().updateMicAndSpeakerForCall(AppParams.currentGroupCall.toGroupSipId);
                    }
                }
            }
        }
    };

    boolean isTimerFinished = false;
    private long lastManDownTime = 0;

    private Date lastReloadCheck = new Date();

    private boolean isFirstARSOn = true;
    private Date lastArsOnTime = new Date(0);

    BackgroundAudioService.AudioEvents audioEventsListeners = new BackgroundAudioService.AudioEvents() {
        @Override
        public void onVolumeButtonPressed(boolean isVolumeDown) {
            // 25 and 24 are the KeyEvent codes for volume down and volume up.
            onKeyDown(isVolumeDown ? 25 : 24, null);
        }

        @Override
        public void onVolumeButtonReleased(boolean isVolumeDown) {
            onKeyUp(isVolumeDown ? 25 : 24, null);
        }
    };

    public boolean isWaitingForEnterGroupResponse = false;

    private long pttPressGroupReceivedTime = 0;
    private long pttPressPrivateReceivedTime = 0;

    private long toChangeGroupSipId = 0;

    private Date serverTime;

    private Intent deepLinkIntent = null;

    private BeaconsModule.BeaconsListener beaconsModuleListener = new BeaconsModule.BeaconsListener() {
        @Override
        public void onBluetoothNeeded() {
            Notification notification = NotificationModule.createBluetoothOffNotification(context);
            // The notification is built before checking the manager, but it is posted only when a
            // manager exists.
            if (myNotificationManager == null) {
                return;
            }
            myNotificationManager.notify(13336, notification);
        }

        @Override
        public void onNewBeaconsDetected(ArrayList<String> beaconIds) {
            SDebug.Error(LOG_TAG, "onNewBeaconsDetected" + beaconIds.size() + " beacons");
            if (restService == null) {
                return;
            }
            restService.getBeacons(beaconIds, new IRest.BeaconsResponse() {
                @Override
                public void onSuccess(ArrayList<BeaconInfo> beacons) {
                    SDebug.Error(LOG_TAG, "Received " + (beacons != null ? beacons.size() : 0) + " beacons from database");
                    if (beaconsModule != null) {
                        beaconsModule.updateBeaconsInfo(beacons);
                    }
                }

                @Override
                public void onFailed(String error) {
                    SDebug.Error(LOG_TAG, "Failed to receive beacons info: " + error);
                }
            });
        }

        @Override
        public void onEmergencyBeaconsChanged(ArrayList<BeaconInfo> beacons) {
            SDebug.Error(LOG_TAG, "onEmergencyBeaconsChanged " + (beacons != null ? beacons.size() : " empty"));
            if (emergencyModule != null && socketIoModule != null) {
                ArrayList triggeredAlertEvents = emergencyModule.getTriggeredAlertEvents();
                SDebug.Error(LOG_TAG, "triggeredAlertEvents size : " + triggeredAlertEvents.size());
                // Every alert event triggered so far gets the new beacon list.
                for (Long alertEventId : (ArrayList<Long>) triggeredAlertEvents) {
                    socketIoModule.sentAlertEventBeaconUpdate(alertEventId, beacons);
                }
            }
        }

        @Override
        public void onContinuousReporting(ArrayList<BeaconInfo> beacons) {
            SDebug.Error(LOG_TAG, "onContinuousReporting " + (beacons != null ? beacons.size() : " empty"));
            if (socketIoModule != null) {
                // A null alert event id sends the beacons as a continuous report rather than as an
                // update to a specific alert.
                socketIoModule.sentAlertEventBeaconUpdate(null, beacons);
            }
        }
    };

}
