package com.quabevel.services;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import com.google.gson.Gson;
import com.quabevel.bluetooth.BluetoothTether;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.interfaces.IRest;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.accessories.services.BluetoothSppService;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;
import com.quabevel.locationqueue.LocationQueue;
import com.quabevel.mandown.onManDownListener;
import com.quabevel.modules.APIServiceModule;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.BeaconsModule;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.ExternalAccessoriesModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.ManDownModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.modules.SIPModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.modules.VocalNotificationsModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.tasks.LoginTask;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.google.android.gms.location.DetectedActivity;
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
import com.quabevel.classes.Defaults;
import com.quabevel.classes.Features;
import com.quabevel.classes.Group;
import com.quabevel.classes.GroupMonitoring;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.classes.Stolen;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.PhoneModels;
import com.quabevel.enums.GPSProviders;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.QualityOfService;
import com.quabevel.enums.SoundOutput;
import com.quabevel.interfaces.IVOIP;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.NotificationActivity;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.linx.accessories.utils.Utils;
import com.quabevel.models.TaskEventModel;
import com.quabevel.modules.LogDebugModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.modules.RuggearModule;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimerTask;
import android.app.ActivityManager;
import android.bluetooth.BluetoothManager;
import android.location.LocationManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import com.quabevel.classes.BackgroundWorker;
import com.quabevel.classes.IconType;
import com.quabevel.helpers.CalibrationHelper;
import com.quabevel.modules.BatteryModule;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import com.quabevel.classes.MyApplication;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import com.quabevel.enums.AssetType;
import com.quabevel.helpers.PreferenceHelper;
import java.util.Collections;
import android.media.MediaPlayer;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.Position;
import com.quabevel.helpers.LocationHelper;
import com.quabevel.locationqueue.LocationData;
import com.quabevel.mandown.ManDownState;
import com.quabevel.modules.AlertsModule;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;
import com.quabevel.enums.VoiceStatus;
import com.quabevel.linx.NestedMessagesFragment;
import java.util.Comparator;
import java.util.Set;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.LinxConfiguration;
import com.quabevel.enums.Tabs;
import com.quabevel.tasks.ReloadTask;
import android.content.pm.PackageManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabevel.modules.RecordingsPlayerModule;
import android.content.DialogInterface;
import com.quabevel.mandown.onPhoneDroppedListener;
import android.app.PendingIntent;
import android.graphics.BitmapFactory;
import android.app.NotificationChannel;
import android.content.ContentResolver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import com.quabevel.linx.LoginActivity;

/**
 * Long-lived Android Service that also receives phone call state changes, audio group-entry
 * responses, tabbed dialog events and file transfer events through the interfaces it implements.
 *
 * Service that turns external accessory key events into push-to-talk, toggle, selector and
 * emergency broadcasts. It also keeps the Bluetooth SPP accessory connection alive and decides
 * when reconnect sounds play.
 *
 * Keeps the voice connection (Mumble), the hub socket and the reload and re-registration timers
 * together, and merges the voice and hub states into one registration status that it broadcasts.
 *
 * Long-running service that owns the login cycle, the phone-dropped countdown, the updater
 * hand-off and log posting, and receives call, group-audio, dialog and file-transfer events.
 */
public class BackgroundService extends Service implements
        PhoneCallReceiver.PhoneCallStateListener,
        IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {

    public interface EventsListener {
        void onTextMessageRequest(TextMessage textMessage);
    }
    /**
     * Intent action string. Senders and receivers must use exactly this value to match.
     */
    public static final String ACTION_BT_PRESS = "action_bluetooth_pressed";
    /**
     * Static, so one listener is shared by the whole process and outlives any single service
     * instance.
     */
    public static EventsListener eventsListener;
    public static User loggedUser = null;
    /**
     * Static reference to the running service, shared across the process.
     */
    private static BackgroundService bsInstance;
    public static Notification linxNotification = null;

    /**
     * NotificationManager replaces a shown notification that has the same id, so these three ids
     * must stay distinct for the notifications to coexist. They are public and not final, so any
     * code can change them at runtime.
     */
    public static int NOTIFICATION_ID_DISABLED = 6789;
    public static int NOTIFICATION_ID_STOLEN = 2345;
    public static int NOTIFICATION_RECEIVED_EMERGENCY = 9876;
    private static final String TAG = "BackgroundService";

    /**
     * Set to false by the chained assignment below during class initialization, so it is non-null
     * from the first access unless null is assigned later.
     */
    public static Boolean APP_WAS_KILLED;
    // Both flags start out as false
    public static Boolean BOOT_UP = APP_WAS_KILLED = false;
    /** tag used for console logs, to recognize this class **/
    private final String LOG_TAG = BackgroundService.class.getName();
    private final String SERVICE_STOPPED = "SERVICE_STOPPED";
    /**
     * Static, so the count is shared by all instances and persists across service restarts within
     * the same process.
     */
    private static int notificationCount = 0;

    /**
     * The index into this array selects the value onStartCommand returns. Index 0 is START_STICKY,
     * which makes the system recreate the service after it is killed.
     */
    private int[] startModes = new int[]{Service.START_STICKY, Service.START_NOT_STICKY, Service.START_REDELIVER_INTENT}; //List of the START_MODES available
    private int mStartMode = startModes[0];
    private IBinder mBinder = new BackgroundService.ServiceBinder();

    private int NOTIFICATION_ID = 1;
    public int MAX_TIME_INTERVAL = 10000;
    private com.quabevel.linx.accessories.utils.PreferenceHelper prefs;
    private NotificationManager myNotificationManager;
    private AlertDialog alertLoneWorkerDialog;
    private RemoteViews contentViewBig;
    private RemoteViews contentViewSmall;
    private APIServiceModule apiServiceModule;
    private Context context;

    private LoginTask loginTask;

    private FileTransferModule fileTransferModule;
    private SocketIoModule socketIoModule;
    private VocalNotificationsModule vocalNotificationsModule;

    private EmergencyModule emergencyModule;
    private LocationModule locationModule;
    private LocationQueue locationQueue = null;
    private BeaconsModule beaconsModule;
    private boolean isFirstRun = true;
    private boolean isBatteryStateUsedForLocation = true;
    private boolean shouldReconnect = false;

    private RegistrationStatus registrationStatus = RegistrationStatus.UNKNOWN;
    private RESTService restService;
    private Date serverTime;
    private String currentGroup = null;

    /**
     * Public, static and mutable, so any code can switch the voice backend choice for the whole
     * process.
     */
    public static boolean usesMumble = true;

    public MumbleModule mumbleModule = null;
    public SIPModule sipModule;
    private boolean shouldReconnectToMumbleAfterKick = true;
    public BluetoothTether bluetoothTether;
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

    public BluetoothSppService sppService;
    private long serverPhoneTimeDifference = 0;

    private Boolean isCYRNServiceBound = false;
    private boolean serviceBLEBound = false;
    private Timer moveToGroupTimer = null;
    private boolean isStarted = false;

    /**
     * The deprecated Date constructor adds 1900 to the year and counts months from zero, so this
     * starts as 1 March 3870.
     */
    private static Date lastUpdatesCheck = new Date(1970, 1, 1);

    private EmergencyModule.EmergencyListener emergencyListener;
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

    public MainActivity mainActivity;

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

    private Bundle previous3rdPartyBundle = new Bundle();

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
    public CYRNBluetoothLeService mCYRNBluetoothLeService;
    public ServiceConnection mCYRNServiceConnection;
    private Gson gson = new Gson();
    private ActivityRecognitionLocationProvider activityRecognition;
    private Location lastLocation;
    private Date lastLocationTime;
    private Boolean volumePressed = false;

    // toggle activating/deactivating ptt (used for toggle button of external accessory)
    private boolean toggled = false;

    private boolean pushed = false; 							// true, if the ptt button is pressed
    private boolean emergencyOn = false;
    /**
     * Press and release times are kept in pairs, so the time a key was held can be taken as
     * release minus press.
     */
    private long pressTimeSelector = 0, releaseTimeSelector = 0;
    private long pressTimeEmergency = 0, releaseTimeEmergency = 0;
    private ArrayList<KeyEvent> upEvents = new ArrayList<>();

    private BluetoothProfile bluetoothProxy;
    private BluetoothAdapter bluetoothAdapter;
    private int bluetoothProfile;
    public BluetoothDevice connectedDevice;

    private MediaBrowserCompat mediaBrowserCompat;
    private MediaControllerCompat mediaController;

    private PTTModule pttModule;
    private boolean refreshing = false;
    private String receivedAction = "";
    private Date receivedActionTime = new Date();
    private PowerManager.WakeLock mServiceLock;
    /**
     * The last key codes and their times are kept separately for down and up events, so each new
     * event can be compared with the previous one of the same kind.
     */
    private long previousDownKeyCode = -1;
    private long previousUpKeyCode = -1;
    private long previousDownKeyMsTime = 0;
    private long previousUpKeyMsTime = 0;

    // The Handler that gets information back from the BluetoothSppService
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The what values are the message codes sent by BluetoothSppService. Under MESSAGE_STATE_CHANGE,
            // arg1 carries its connection state.
            switch (msg.what) {
                case BluetoothSppService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothSppService.STATE_NONE:
                            if (mumbleModule != null) {
                                mumbleModule.setBluetoothSco(false);
                            }
                            break;
                        case BluetoothSppService.STATE_CONNECTED:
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
                        case BluetoothSppService.STATE_DISCONNECTED:
                            SDebug.Error(
                                    LOG_TAG,
                                    "[BluetoothSpp ]" +
                                            " STATE_DISCONNECTED");
                            AudioHandler.isYogisDeviceOn = false;

                            break;
                    }
                    break;
                case BluetoothSppService.MESSAGE_BLUETOOTH_CONNECTED:
                    SDebug.Error(
                            LOG_TAG,
                            "[BluetoothSpp ]" +
                                    "MESSAGE_BLUETOOTH_CONNECTED");
                    if (mumbleModule != null) {
                        mumbleModule.setBluetoothSco(true);
                    }
                    break;
                case BluetoothSppService.MESSAGE_BLUETOOTH_DISCONNECTED:
                    SDebug.Error(
                            LOG_TAG,
                            "[BluetoothSpp ]" +
                                    "MESSAGE_BLUETOOTH_DISCONNECTED");
                    if (mumbleModule != null) {
                        mumbleModule.setBluetoothSco(false);
                    }
                    break;
                case BluetoothSppService.MESSAGE_READ:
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
                case BluetoothSppService.MESSAGE_DEVICE_NAME:
                    // save the connected devices name
                    String connectedDeviceName = msg.getData().getString(BluetoothSppService.DEVICE_NAME);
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
                case BluetoothSppService.MESSAGE_TOAST:
                    if (null != msg.getData().getString(BluetoothSppService.TOAST)) {
                        Toast.makeText(getApplicationContext(), msg.getData().getString(BluetoothSppService.TOAST), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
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
            if (sppService == null || !sppService.getConnected()) {
                sppService = new BluetoothSppService(mHandler);
                reconnectToSelectedBluetoothSppDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBLEBound = false;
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
            if (getImplicitIntents().contains(action)) {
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
                if (sppService != null && connectedDevice != null && !sppService.getConnected() && sppService.getFailed() < 10) {
                    Timer t = new Timer();
                    t.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer cancels itself once the service connects, reaches 10
                            // failures, or is cleared. Otherwise it keeps calling connectDevice on
                            // the device from this ACL event.
                            if (sppService != null && !sppService.getConnected() && sppService.getFailed() <= 10) {
                                if (!sppService.getConnected() && sppService.getFailed() < 10) {
                                    connectDevice(connectedDevice);
                                } else if (sppService.getConnected()) {
                                    t.cancel(); // Terminates the timer thread
                                    t.purge(); // Removes task from the timer thread

                                } else if (sppService.getFailed() >= 10 && !sppService.getConnected()) {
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
                final String phoneModelLowerCase = PhoneModels.RUGGEAR_760.toLowerCase();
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
                // notification. NOTIFICATION_INDOOR_BT is the id used when that notification is posted in
                // onBluetoothNeeded.
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    reconnectToSelectedBluetoothSppDevice();
                    if (myNotificationManager != null) {
                        myNotificationManager.cancel(NotificationModule.NOTIFICATION_INDOOR_BT);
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
                ArrayList<TextMessage> textMessages = intent.getParcelableArrayListExtra(action);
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
                    int intervalInSec = com.quabevel.helpers.PreferenceHelper.getSettingValue("GPS_REQUEST_INTERVAL_SEC", Defaults.GPS_REQUEST_INTERVAL_SEC_FACTOR);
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
    private CountDownTimer reloadTimer;
    private CountDownTimer countDownChangeGPSRequestInterval;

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
    private CountDownTimer loginAtBootTimer;

    public boolean isWaitingForEnterGroupResponse = false;

    private long toChangeGroupSipId = 0;
    private AlertDialog alertDialogManDown;
    private AlertDialog alertDialogPhoneDropped;
    private NotificationCompat.Builder builderPhoneDroppedNotification;
    private CountDownTimer manDownCountDownTimer;
    public ManDownModule manDownModule;
    private onManDownListener manDownListener;
    private CountDownTimer phoneDroppedCountDownTimer;

    private long pttPressGroupReceivedTime = 0;
    private long pttPressPrivateReceivedTime = 0;

    private CountDownTimer countDownRetryRegistration = null;
    private CountDownTimer loneWorkerCountDownTimer;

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
            myNotificationManager.notify(NotificationModule.NOTIFICATION_INDOOR_BT, notification);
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

    private Timer voipReregisterTimer = null;
    private Date voipReregisterTime = new Date();
    private final int reloadTimerMs = 3000;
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
    private Timer noInternetSoundTimer = null;
    private Timer hubReregisterTimer = null;
    /**
     * Only the reference is final; the Date object itself can still be changed in place with
     * setTime.
     */
    private final Date lastHubReregisterTime = new Date();

    private final String PHONE_TAG = "PHONE_CALL";
    private CountDownTimer loneWorkerCounter = null;
    private long loneWorkerInterval = 0;
    private long lastManDownTime = 0;

    boolean isTimerFinished = false;

    public class ServiceBinder extends Binder implements IBinder {
        public BackgroundService getService() {
            // Obtaining the service through the binder also stores it as bsInstance, so binding
            // must happen before code that reads that field.
            bsInstance = BackgroundService.this;
            return BackgroundService.this;
        }
    }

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
        prefs = com.quabevel.linx.accessories.utils.PreferenceHelper.getInstance(context);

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
        bsInstance = null;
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

    public SIPModule getSIPModule() {
        return sipModule;
    }

    public MumbleModule getMumbleModule() {
        return mumbleModule;
    }

    public boolean isVoIPModuleInitiated() {
        return usesMumble ? (mumbleModule != null) : (sipModule != null);
    }

    public IVOIP getVoIPModule() {
        return usesMumble ? mumbleModule : null;
    }

    public VocalNotificationsModule getVocalNotificationModule() {
        return vocalNotificationsModule;
    }

    public SocketIoModule getSocketIoPModule() {
        return socketIoModule;
    }

    public LocationModule getLocationModule() {
        return locationModule;
    }

    public BeaconsModule getBeaconModule() {
        return beaconsModule;
    }

    public RESTService getRestService() {
        if (restService == null) {
            restService = RESTService.getInstance(getBaseContext());
            restService.SetRestServerAddress(AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
        }

        return restService;
    }

    //this method will register for intents we need
    private void registerBroadcastIntents() {
        SDebug.Error(LOG_TAG, "registerBroadcastIntents");

        IntentFilter f0 = new IntentFilter("CONNECTED");
        registerReceiver(this.mReceiver, f0);

        IntentFilter f1 = new IntentFilter("CONNECTION_FAILED");
        registerReceiver(this.mReceiver, f1);

        IntentFilter f2 = new IntentFilter("CONNECTION_SUSPENDED");
        registerReceiver(this.mReceiver, f2);

        IntentFilter filter2 = new IntentFilter("LOCATION_CHANGED");
        filter2.addAction("INTERMEDIAR_POSITION");
        filter2.addAction("REVERSE_GEOCODING");
        registerReceiver(mReceiver, filter2);

        //on detected activity changed
        IntentFilter filter3 = new IntentFilter("DETECTED_ACTIVITY_CHANGED");
        registerReceiver(mReceiver, filter3);

        IntentFilter filter4 = new IntentFilter("LOGIN_RESPONSE");
        filter4.addAction("USER_FEATURES");
        registerReceiver(mReceiver, filter4);

        IntentFilter filter5 = new IntentFilter("ASSIGNED_RESPONSE");
        filter5.addAction("LAST_STATUS");
        registerReceiver(mReceiver, filter5);

        IntentFilter filter6 = new IntentFilter("SERVER_TIME_RESPONSE");
        filter6.addAction("ALERT_DEFINITIONS_RESPONSE");
        registerReceiver(mReceiver, filter6);

        IntentFilter filter7 = new IntentFilter("reconnect");
        registerReceiver(mReceiver, filter7);

        IntentFilter filter8 = new IntentFilter("reload");
        filter8.addAction("ptt-groups-status");
        filter8.addAction("ALERTS_REQ");
        filter8.addAction("PTT_START_REQUEST");
        filter8.addAction("PTT_STOP_REQUEST");
        filter8.addAction("DYNAMIC_LANDMARK_REQUEST");
        filter8.addAction("ptt-accept");
        filter8.addAction("ptt-deny");
        filter8.addAction("ad-hoc-group");
        filter8.addAction("ad-hoc-force-join");
        filter8.addAction("delete-ad-hoc-group");
        filter8.addAction("alert-action");
        filter8.addAction("duplicate-session-termination");
        registerReceiver(mReceiver, filter8);

        IntentFilter filter9 = new IntentFilter(AppParams.GET_ONLY_LAST_MESSAGES);
        registerReceiver(mReceiver, filter9);

        IntentFilter filter10 = new IntentFilter(AppParams.GET_SELECTED_CONVERSATION_MESSAGES);
        registerReceiver(mReceiver, filter10);

        IntentFilter filter11 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter11);

        IntentFilter filter12 = new IntentFilter("DEFAULT_GROUP_CHANGE_REQUEST");
        filter12.addAction("CONTACT_CHANGED");
        filter12.addAction("MAP_LOCATION_REQUEST");
        registerReceiver(mReceiver, filter12);

        IntentFilter filter13 = new IntentFilter("SONIM_EMERG_BT_DOWN");
        registerReceiver(mReceiver, filter13);

        filter13 = new IntentFilter("SONIM_EMERG_BT_UP");
        registerReceiver(mReceiver, filter13);

        filter13 = new IntentFilter("SONIM_PTT_BT_DOWN");
        registerReceiver(mReceiver, filter13);

        filter13 = new IntentFilter("SONIM_PTT_BT_UP");
        filter13.addAction("SONIM_YELLOW_BT_UP");
        filter13.addAction("SONIM_YELLOW_BT_DOWN");
        filter13.addAction("SERVICE_STOPPED");
        filter13.addAction("permission_allowed");
        registerReceiver(mReceiver, filter13);


        IntentFilter bluetoothFilters = new IntentFilter("BLE_CONNECT_REQ");
        bluetoothFilters.addAction("BLE_DISCONNECT_REQ");
        bluetoothFilters.addAction("intent_battery_state_changed");
        bluetoothFilters.addAction("INTENT_EMERGENCY_ACK");
        bluetoothFilters.addAction("INTENT_EMERGENCY_ON");
        bluetoothFilters.addAction("INTENT_PTT_PRESS");
        bluetoothFilters.addAction("INTENT_PTT_RELEASE");
        bluetoothFilters.addAction("INTENT_KEY_NOT_DEFINED");
        bluetoothFilters.addAction("INTENT_KEY_DOWN");
        bluetoothFilters.addAction("INTENT_KEY_UP");
        bluetoothFilters.addAction("INTENT_VOLUME_DOWN");
        bluetoothFilters.addAction("INTENT_VOLUME_UP");
        bluetoothFilters.addAction("INTENT_BUTTON_DEFINED");
        bluetoothFilters.addAction("INTENT_BLUETOOTH_SELECTED");
        bluetoothFilters.addAction ("INTENT_MEDIA_ACTION_RELEASE");
        bluetoothFilters.addAction ("INTENT_MEDIA_ACTION_PRESS");
        registerReceiver(mReceiver, bluetoothFilters);


        IntentFilter filter16 = new IntentFilter("notification_message_clicked_intent");
        filter16.addAction("notification_alert_lone_worker_acknowleged_intent");
        filter16.addAction("notification_alert_lone_worker_clicked_intent");
        filter16.addAction("notification_alert_mandown_acknowleged_intent");
        filter16.addAction("notification_alert_mandown_clicked_intent");
        filter16.addAction("notification_alert_phonedropped_acknowleged_intent");
        filter16.addAction("notification_alert_phonedropped_clicked_intent");
        filter16.addAction("notification_call_intent");
        filter16.addAction("notification_call_answer_intent");
        filter16.addAction("notification_call_decline_intent");
        context.registerReceiver(mReceiver, filter16);


        IntentFilter filter17 = new IntentFilter("GROUP_UP_REQUEST");
        filter17.addAction("GROUP_DOWN_REQUEST");
        filter17.addAction("ACTIVITY_DETECTION_INTERVAL_CHANGED");
        filter17.addAction("GPS_REQUEST_INTERVAL_CHANGED");
        filter17.addAction("IS_MPH_SETTING_CHANGED");
        context.registerReceiver(mReceiver, filter17);

        // for special devices
        IntentFilter filters = new IntentFilter ("com.android.extKey.voice.down");
        filters.addAction ("com.android.extKey.voice.up");
        filters.addAction ("com.android.extKey.one.down");
        filters.addAction ("com.android.extKey.one.up");
        filters.addAction ("com.android.extKey.two.down");
        filters.addAction ("com.android.extKey.two.up");
        filters.addAction ("com.android.extKey.three.down");
        filters.addAction ("com.android.extKey.three.up");
        filters.addAction ("com.dfl.knob");
        filters.addAction ("com.dfl.a9.camdown");
        filters.addAction ("com.dfl.a9.camup");
        filters.addAction ("android.intent.action.knob.left");
        filters.addAction ("android.intent.action.knob.right");
        filters.addAction ("com.android.extKey.voice.down");
        filters.addAction ("com.android.extKey.voice.up");
        filters.addAction ("com.android.knob.sub");
        filters.addAction ("com.android.knob.add");
        filters.addAction ("com.android.extKey.two.down");
        filters.addAction ("com.android.extKey.two.up");
        filters.addAction ("com.dfl.a9.camdown");
        filters.addAction ("com.dfl.a9.camup");
        filters.addAction ("com.dfl.knob");
        filters.addAction ("android.intent.action.PTT.down");
        filters.addAction ("android.intent.action.PTT.up");
        filters.addAction ("android.intent.action.ok.down");
        filters.addAction ("android.intent.action.ok.longpress");
        filters.addAction ("com.android.extKey.one.down");
        filters.addAction ("com.android.extKey.one.up");
        filters.addAction ("com.android.extKey.two.down");
        filters.addAction ("com.android.extKey.two.up");
        filters.addAction ("com.android.extKey.two.shortpress");
        filters.addAction ("com.android.extKey.two.longpress");
        filters.addAction ("android.intent.action.ptt.down");
        filters.addAction ("android.intent.action.ptt.up");
        filters.addAction ("android.intent.action.p1.down");
        filters.addAction ("android.intent.action.p1.up");
        filters.addAction ("android.intent.action.p2.down");
        filters.addAction ("android.intent.action.p2.up");
        filters.addAction ("android.intent.action.center.dpad.down");
        filters.addAction ("android.intent.action.center.dpad.up");
        filters.addAction ("android.intent.action.up.dpad.down");
        filters.addAction ("android.intent.action.up.dpad.up");
        filters.addAction ("android.intent.action.down.dpad.down");
        filters.addAction ("android.intent.action.down.dpad.up");
        filters.addAction ("android.intent.action.back.down");
        filters.addAction ("android.intent.action.back.up");
        filters.addAction ("unipro.hotkey.ptt.down");
        filters.addAction ("unipro.hotkey.ptt.up");
        filters.addAction ("android.intent.action.SOS.longpress");
        filters.addAction ("android.intent.action.SOS.down");
        filters.addAction ("unipro.hotkey.p3.longpress");
        filters.addAction ("unipro.hotkey.p3.shortpress");
        filters.addAction ("unipro.hotkey.p2.longpress");
        filters.addAction ("unipro.hotkey.p2.shortpress");
        filters.addAction ("unipro.hotkey.menu.up");
        filters.addAction ("unipro.hotkey.menu.down");
        filters.addAction ("android.intent.action.SOS.down");
        filters.addAction ("android.intent.action.SOS.up");
        filters.addAction ("android.intent.action.sos.down");
        filters.addAction ("android.intent.action.sos.up");
        filters.addAction ("android.intent.action.p3.down");
        filters.addAction ("android.intent.action.p3.up");
        filters.addAction ("android.intent.action.p4.down");
        filters.addAction ("android.intent.action.p4.up");
        filters.addAction ("android.intent.action.MAP.down");
        filters.addAction ("android.intent.action.MAP.up");
        filters.addAction ("android.intent.action.CHANNELDOWN");
        filters.addAction ("android.intent.action.CHANNELUP");
        filters.addAction ("com.talkpod.sos.down");
        filters.addAction ("com.talkpod.sos.up");
        filters.addAction ("com.talkpod.channel.right");
        filters.addAction ("com.talkpod.channel.left");
        filters.addAction ("com.talkpod.sos.long");
        filters.addAction ("com.talkpod.ptt.down");
        filters.addAction ("com.talkpod.ptt.up");
        filters.addAction ("com.talkpod.b1.down");
        filters.addAction ("com.talkpod.b1.up");
        filters.addAction ("com.talkpod.b1.long");
        filters.addAction ("com.talkpod.b2.down");
        filters.addAction ("com.talkpod.b2.up");
        filters.addAction ("com.talkpod.b2.long");
        filters.addAction ("android.intent.action.FUNCTION_KEY_DOWN_PRESSED");
        filters.addAction ("android.intent.action.FUNCTION_KEY_RELEASED");
        filters.addAction ("android.intent.action.FUNCTION_KEY1_LONG_PRESSED");
        filters.addAction ("android.intent.action.FUNCTION_KEY1_SHORT_PRESSED");
        filters.addAction ("com.samsung.android.knox.intent.action.HARD_KEY_REPORT");
        filters.addAction ("android.intent.action.FUNC.down");
        filters.addAction ("android.intent.action.FUNC_LONG_PRESS");
        filters.addAction ("com.android.action.KEYCODE_FORWARD_NEW");
        filters.addAction ("com.android.action.KEYCODE_BACKWARD");
        filters.addAction ("com.android.action.KEYCODE_SURE");
        filters.addAction ("key.intent.action.onkeyevent");
        filters.addAction ("key.intent.action.smartkey.shortdefine");
        filters.addAction ("key.intent.action.smartkey.longdefine");
        filters.addAction ("com.meigsmart.meigkeyaccessibility.onkeyevent");
        filters.addAction ("android.intent.action.SOS");
        filters.addAction ("cyrus.intent.action.SOS");
        filters.addAction ("com.cyrus.intent.action.PTT_BUTTON");
        filters.addAction ("com.cyrus.intent.action.FPB_Button");
        filters.addAction ("com.cyrus.intent.action.FPB_Button_2");
        context.registerReceiver(mReceiver, filters);

        IntentFilter filters6 = new IntentFilter ("android.intent.action.PTT.down");
        filters6.addAction ("android.intent.action.PTT.up");
        filters6.addAction ("android.intent.action.SOS.down");
        filters6.addAction ("android.intent.action.SOS.up");
        filters6.addAction ("com.android.action.KEYCODE_BACKWARD");
        filters6.addAction ("com.android.action.KEYCODE_FORWARD_NEW");
        filters6.addAction ("android.intent.action.CHANNELDOWN.up");
        filters6.addAction ("android.intent.action.CHANNELUP.up");
        filters6.addAction ("android.intent.action.SPK.down");
        filters6.addAction ("android.intent.action.CHANNELDOWN");
        filters6.addAction ("android.intent.action.CHANNELUP");
        filters6.addAction ("android.intent.action.FUN.down");
        filters6.addAction ("android.intent.action.FUN.up");
        filters6.addAction ("android.intent.action.FUN.longpress");
        filters6.addAction ("android.intent.action.FUN1.down");
        filters6.addAction ("android.intent.action.FUN1.up");
        filters6.addAction ("android.intent.action.FUN1.longpress");
        filters6.addAction ("android.intent.action.FUNC.down");
        filters6.addAction ("android.intent.action.FUNC.up");
        filters6.addAction ("android.intent.action.FUNC.longpress");
        filters6.addAction ("com.dfl.knob");
        filters6.addAction ("android.intent.action.EXT_PTT.down");
        filters6.addAction ("android.intent.action.EXT_PTT.up");
        context.registerReceiver(mReceiver, filters6);

        IntentFilter filters8 = new IntentFilter (Intent.ACTION_SCREEN_ON);
        filters8.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mReceiver, filters8);

        IntentFilter filters9 = new IntentFilter ("android.intent.action.PTT.down");
        filters9.addAction ("android.intent.action.PTT.up");
        filters9.addAction ("android.intent.action.right.down");
        filters9.addAction ("android.intent.action.right.up");
        filters9.addAction ("android.intent.action.left.down");
        filters9.addAction ("android.intent.action.SOS.longpress");
        filters9.addAction ("android.intent.action.SOS.down");
        filters9.addAction ("com.dfl.a9.camdown");
        filters9.addAction ("com.dfl.a9.camup");
        filters9.addAction ("com.android.extKey.voice.down");
        filters9.addAction ("com.android.extKey.voice.up");
        filters9.addAction ("com.android.extKey.one.down");
        filters9.addAction ("com.android.extKey.one.up");
        filters9.addAction ("com.android.extKey.two.down");
        filters9.addAction ("com.android.extKey.two.up");
        filters9.addAction ("android.intent.action.SOS.longpress");
        filters9.addAction ("android.intent.action.SOS.down");
        filters9.addAction ("android.intent.action.PTT.down");
        filters9.addAction ("android.intent.action.PTT.up");
        filters9.addAction ("android.intent.action.SOS.longpress");
        filters9.addAction ("android.intent.action.SOS.down");
        filters9.addAction ("unipro.hotkey.ptt.down");
        filters9.addAction ("unipro.hotkey.ptt.up");
        filters9.addAction ("unipro.hotkey.sos.down");
        filters9.addAction ("unipro.hotkey.sos.up");
        filters9.addAction ("unipro.hotkey.vb.down");
        filters9.addAction ("unipro.hotkey.vb.up");
        filters9.addAction ("unipro.hotkey.right.dpad.down");
        filters9.addAction ("unipro.hotkey.left.dpad.down");
        context.registerReceiver(mReceiver, filters9);

        IntentFilter filters10 = new IntentFilter ("android.intent.action.PTT.down");
        filters10.addAction("android.intent.action.PTT.up");
        filters10.addAction("android.intent.action.P1.down");
        filters10.addAction("android.intent.action.P1.up");
        filters10.addAction("android.intent.action.P2.down");
        filters10.addAction("android.intent.action.P2.up");
        filters10.addAction("android.intent.action.P3.down");
        filters10.addAction("android.intent.action.P3.up");
        filters10.addAction("android.intent.action.P4.down");
        filters10.addAction("android.intent.action.P4.up");
        filters10.addAction("unipro.hotkey.ptt.down");
        filters10.addAction("unipro.hotkey.ptt.up");
        filters10.addAction("unipro.hotkey.back.long");
        filters10.addAction("unipro.hotkey.back.down");
        filters10.addAction("unipro.hotkey.up.dpad.long");
        filters10.addAction("unipro.hotkey.up.dpad.down");
        filters10.addAction("unipro.hotkey.up.dpad.up");
        filters10.addAction("unipro.hotkey.down.dpad.long");
        filters10.addAction("unipro.hotkey.down.dpad.down");
        filters10.addAction("unipro.hotkey.down.dpad.up");
        filters10.addAction("quabevel.ptt.down");
        filters10.addAction("quabevel.ptt.up");
        filters10.addAction("quabevel.sos.down");
        filters10.addAction("quabevel.sos.up");
        filters10.addAction("quabevel.selector.down");
        filters10.addAction("quabevel.selector.up");
        filters10.addAction("quabevel.groupchanging.down");
        filters10.addAction("quabevel.groupchanging.up");
        context.registerReceiver(mReceiver, filters10);
    }



    private void registerBroadcastIntentsFromMain(){

        SDebug.Error(LOG_TAG, "registerBroadcastIntentsFromMain");
        SDebug.Debug(LOG_TAG, "registerBroadcastIntentsFromMain =>");

        IntentFilter filter = new IntentFilter("LOCATION_CHANGED");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("TO_SEND_LOCATION");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("LOCATION_PROVIDER_CHANGED");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("LOGIN_RESPONSE");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("task-event");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("video_call_notification");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("REGISTRATION_STATUS_RECEIVED ");
        filter.addAction("CALL_STATE_RECEIVED ");
        filter.addAction("GROUP_NOT_CONNECTED");
        filter.addAction("RECORDINGS_REQ");
        filter.addAction("ALERTS_REQ");
        filter.addAction("LOGOUT_REQUEST");
        filter.addAction("FEATURES_CHANGED");
        filter.addAction("EMERGENCY_STATE_CHANGED");
        filter.addAction("ptt-press");
        filter.addAction("ptt-release");
        filter.addAction("dnd");
        filter.addAction("asset-enabled");
        filter.addAction("asset-stolen");
        filter.addAction("notification_message_clicked_intent");
        registerReceiver(mReceiver, filter);

        filter.addAction("QUALITY_OF_SERVICE_CHANGED");

        filter = new IntentFilter("com.quabevel.linx.zebra.L1Key");
        filter.addAction("com.quabevel.linx.zebra.L2Key");
        filter.addAction("com.quabevel.linx.zebra.R1Key");
        filter.addAction("com.quabevel.linx.zebra.R2Key");
        filter.addAction("com.quabevel.linx.zebra.RearKey");
        filter.addAction("com.quabevel.linx.zebra.ScanKey");
        filter.addCategory("zebra");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter("SONIM_EMERG_BT_DOWN");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("SONIM_EMERG_BT_UP");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("SONIM_PTT_BT_DOWN");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("SONIM_PTT_BT_UP");
        context.registerReceiver(mReceiver, filter);


        filter = new IntentFilter("PTT_ON_PRESSED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("PTT_OFF_PRESSED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("RUGGEAR_PTT_BT_DOWN");
        filter.addAction("RUGGEAR_PTT_BT_UP");
        filter.addAction("RUGGEAR_BLACK_BT_DOWN");
        filter.addAction("RUGGEAR_BLACK_BT_UP");
        filter.addAction("RUGGEAR_SOS_BT_DOWN");
        filter.addAction("RUGGEAR_SOS_BT_UP");
        filter.addAction("RUGGEAR_YELLOW_BT_DOWN");
        filter.addAction("RUGGEAR_YELLOW_BT_UP");
        filter.addAction("RUGGEAR_PINK_BT_DOWN");
        filter.addAction("RUGGEAR_PINK_BT_UP");
        filter.addAction("RUGGEAR_SELECTOR_BT_DOWN");
        filter.addAction("RUGGEAR_SELECTOR_BT_UP");

        filter.addAction("RUGGEAR_SELECTOR_SHORT_PRESS_IN_FOREGROUND");
        filter.addAction("RUGGEAR_SELECTOR_LONG_PRESS_IN_FOREGROUND");

        filter.addAction("RUGGEAR_SOS_SHORT_PRESS");
        filter.addAction("RUGGEAR_SOS_LONG_PRESS");

        filter.addAction("RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND");
        filter.addAction("RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND");

        filter.addAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
        filter.addAction("RUGGEAR_GROUP_CHANGING_BT_UP");
        filter.addAction("RUGGEAR_GREEN_BT_DOWN");
        filter.addAction("RUGGEAR_GREEN_BT_UP");

        filter.addAction("BLACKVIEW_PTT_DOWN");
        filter.addAction("BLACKVIEW_PTT_UP");

        context.registerReceiver(mReceiver, filter);


        filter = new IntentFilter("private-call-request");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("group-call-request");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("ars");
        filter.addAction("gps");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("vars");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("sms");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("sms-ack");
        filter.addAction("sms-bulk-ack");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("call-status");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("emergency-ack");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("emergency");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("poll-request");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("file-transfer");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("group-monitoring");
        filter.addAction("group-composition");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("FILE_UPLOADED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("FILE_DOWNLOADED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("internet_status_changed");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mReceiver, filter);

        //Audio Jack
        filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("TEXT_GROUP_SELECTED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("TEXT_CONTACT_SELECTED");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("log_req");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("action_bluetooth_pressed");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("FILE_AVAILABLE");
        context.registerReceiver(mReceiver, filter);

        filter = new IntentFilter("DEFAULT_GROUP_CHANGED");
        filter.addAction("SMS_STATUS_IDS_ACK");
        context.registerReceiver(mReceiver, filter);

    }


    public void unregisterReceivers(final BroadcastReceiver receiver){
        SDebug.Error(LOG_TAG, "unregisterReceivers");

        try {
            unregisterReceiver(receiver);
        } catch(IllegalArgumentException e) {
            SDebug.Error(LOG_TAG, "Background Service: IllegalArgumentException " + e.toString());
        }

    }

    private void onEventReceived(KeyEvent event, String action, Boolean pressed) {
        final String TAG = LOG_TAG + "_onEventReceived ";

        ExternalButton externalButton = prefs.getButton(action);

        if (externalButton == null) {
            SDebug.Error(TAG, "externalButton is NULL | action : " + action);
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            return;
        }  else {
            SDebug.Error(TAG, action + " | " + ( pressed ? "pressed" : "released") + " | " +  externalButton.getCategory() + "  |  pushed : " + pushed + "  |   upEvents size" + upEvents.size());
        }

        if (receivedAction.equals("RUGGEAR_PTT_BT_UP") &&  pressed == true) {
            Date now = new Date();
            long diff = now.getTime() - receivedActionTime.getTime();
            if ( diff < 400) {
                SDebug.Error(TAG, "Received a button down after the Intent for Release, ignoring it");
                return;
            }
        }

        if (externalButton.getCategory().equals("Selector")) {
            if (refreshing) return;
            handleSelectorButton(pressed, externalButton);

        } else if (externalButton.getCategory().equals("Group Changing")) {
            if (refreshing) return;
            onGroupUpRequestHandler();

        } else if (externalButton.getCategory().equals("Audio") && externalButton.getTriggerType().equals("Push to talk")) {
            if (refreshing) return;
            handlePushToTalk(pressed, externalButton);

        } else if (externalButton.getCategory().equals("Audio") && externalButton.getTriggerType().equals("Toggle")) {
            if (refreshing) return;
            if (!pressed) handleToggle(pressed, externalButton);

        } else if (externalButton.getCategory().equals("Emergency")) {
            if (refreshing) return;
            SDebug.Error(TAG, externalButton.toString());
            handleEmergency(pressed, externalButton);
        }
    }

    private void onReceiverEventReceived(Boolean pressed, String action) {
        final String TAG = LOG_TAG + "_onReceiverEventReceived ";
        String keyCode = "";

        receivedAction = action;
        receivedActionTime= new Date();


        ExternalButton externalButton = prefs.getButton(action);
        if (externalButton == null) {
            SDebug.Error(TAG, "externalButton is null | action: " + action);
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");

            refreshingState();
            return;
        } else {
            SDebug.Error(TAG, action + " | " + ( pressed ? "pressed" : "released") + " | " +  externalButton.getCategory() + "  |  pushed : " + pushed + "  |   upEvents size" + upEvents.size());
            keyCode = externalButton.getKeyCode();
        }

        // skip an intent that arrives shortly after the same key was already handled by key code
        if (keyCode.equals(
                (pressed?previousDownKeyCode:previousUpKeyCode) + "") &&
                ( action.length() > 6) &&
                (System.currentTimeMillis() - (pressed?previousDownKeyMsTime:previousUpKeyMsTime) < 500)) {

            SDebug.Error(TAG, "onReceiverEventReceived STOP HANDLING DUE TO INTENT RECEIVED AFTER KEY CODE");

            upEvents.clear();
            SDebug.Error(TAG, "clear upEvents :" + upEvents.size());
            return;
        }



        if (externalButton.getCategory().equals("Audio") && !pressed) {
            upEvents.add(null);
            SDebug.Error(TAG, "Increase upEvents : " + upEvents.size());
        }


        if (externalButton.getCategory().equals("Selector")) {

            boolean isCallsFragmentVisible = isCallsFragmentVisible();
            SDebug.Error(TAG, "is background : " + AppParams.IS_APP_IN_BACKGROUND + " |  isCallsFragmentVisible: " + isCallsFragmentVisible );

            if (!refreshing && (AppParams.IS_APP_IN_BACKGROUND ||  (!isCallsFragmentVisible))) {
                handleSelectorButton(pressed, externalButton);
                // avoid double press/release handling
                upEvents.clear();
                SDebug.Error(TAG, "clear upEvents :" + upEvents.size());
            }

        } else if (externalButton.getCategory().equals("Audio") & externalButton.getTriggerType().equals("Push to talk")){
            if (refreshing) return;
            handlePushToTalk(pressed, externalButton);
        }  else if (externalButton.getCategory().equals("Audio") && externalButton.getTriggerType().equals("Toggle")) {
            if (refreshing) return;
            if (!pressed) handleToggle(pressed, externalButton);
        }
        else if (externalButton.getCategory().equals("Emergency")) {
            if (refreshing) return;
            SDebug.Error(TAG, externalButton.toString());
            handleEmergency(pressed, externalButton);
        }

    }

    private void refreshingState(){
        SDebug.Error(LOG_TAG, "refreshingState");
        releaseTimeSelector = 0;
        pressTimeSelector = 0;
        releaseTimeEmergency = 0;
        pressTimeEmergency = 0 ;
        refreshing = false;
        upEvents.clear();
        SDebug.Error(LOG_TAG, "_refreshingState clear upEvents");

    }

    private void instantRefresh(){
        SDebug.Error(LOG_TAG, "instantRefresh");
        releaseTimeSelector = 0;
        pressTimeSelector = 0 ;
        releaseTimeEmergency = 0;
        pressTimeEmergency = 0 ;
        upEvents.clear();
        refreshing = false;
        SDebug.Error(LOG_TAG, "_instantRefresh clear upEvents");
    }

    private boolean isCallsFragmentVisible(){

        if (mainActivity == null) {
            SDebug.Error(LOG_TAG,  " result isCallsFragmentVisible : " + false);
            return false;
        }

        boolean result = mainActivity.isCallsFragmentVisible() && !mainActivity.isDialogVisible();

        SDebug.Error(LOG_TAG,  "result isCallsFragmentVisible : " + result + "  |  callsFragmentVisible : " + mainActivity.isCallsFragmentVisible() + " | selectionDialogVisible : " + mainActivity.isDialogVisible());
        return result;
    }


    private  Asset GetOnlineContact(){
        Asset contactToReturn = AppParams.selectedVoiceAsset;

        if(AppParams.selectedTab == "GROUP"){
            if ( contactToReturn == null  ||
                    ( (contactToReturn != null) && ( !contactToReturn.isVoiceOn() ) ) ){
                contactToReturn = AppParams.getFirstOnlineContact();

            }
        }else{
            contactToReturn = AppParams.getNextOnlineContact();

        }
        return contactToReturn;
    }


    private void handleSelector_moveToPrivate(Asset contactToMoveTo, ExternalButton button, boolean vocalWarning) {
        final String TAG = LOG_TAG + "_handleSelector_moveToPrivate";

        stopCurrentCall(button);

        if (AppParams.IS_APP_IN_BACKGROUND || !isCallsFragmentVisible()) {
            SDebug.Error(TAG, " in background selectedVoiceAsset :" + contactToMoveTo.name);
            SetSelectedVoiceAsset(contactToMoveTo);
            if (vocalWarning && getVocalNotificationModule() != null) {
                SDebug.Error(TAG, " vocal warning ");
                getVocalNotificationModule().onContactChanged(contactToMoveTo);
            }
        } else if ( !AppParams.IS_APP_IN_BACKGROUND && isCallsFragmentVisible() ){

            String intentToSend = "MOVE_TO_PRIVATE";
            if (!vocalWarning) intentToSend+= "_NO_VOCAL_WARNING";
            SDebug.Error(TAG, "in foreground => " + intentToSend + ":" + contactToMoveTo.name );
            SMisc.notifyBroadcast(context, intentToSend, contactToMoveTo);
        }
    }

    private void SetSelectedVoiceAsset(Asset asset) {
        AppParams.selectedVoiceAsset = asset;
        AppParams.selectedTab = "PRIVATE";
    }

    private void SetSelectedGroup(Group g) {
        AppParams.selectedGroup = g;
        AppParams.selectedTab = "GROUP";
    }


    private void handleSelector_moveToGroup(Group groupToMoveTo, ExternalButton button ) {
        final String TAG = LOG_TAG + "_handleSelector_moveToGroup";

        stopCurrentCall(button);


        if (AppParams.IS_APP_IN_BACKGROUND  || !isCallsFragmentVisible()) {
            SDebug.Error(TAG, "  in background or not in callFragment ");
            SetSelectedGroup(groupToMoveTo);
            if (getVocalNotificationModule() != null) {
                SDebug.Error(TAG, " vocal warning ");
                getVocalNotificationModule().onGroupChanged(groupToMoveTo);
            }
        } else if ( !AppParams.IS_APP_IN_BACKGROUND && isCallsFragmentVisible() ){
            SDebug.Error(TAG, "in foreground =>  MOVE_TO_GROUP :" + groupToMoveTo.name);
            SMisc.notifyBroadcast(context,"MOVE_TO_GROUP", groupToMoveTo);
        }

    }

    private void handleEmergencyButton(String keyAction, boolean shortPress) {
        final String TAG = LOG_TAG + "_handleEmergencyButton";

        SDebug.Error(TAG, "action: " + keyAction + " shortPress: " + shortPress);

        ExternalButton externalButton = prefs.getButton("RUGGEAR_SOS_BT_DOWN");
        if ( externalButton == null ) {
            externalButton = prefs.getButton("RUGGEAR_PINK_BT_DOWN");
            if ( externalButton == null ) {
                SDebug.Error(TAG, "externalButton is null | action: " + keyAction);
                SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
                return;
            }
        }

        if (shortPress) {
            handleEmergency_shortPress(externalButton);
        } else {
            handleEmergency_longPress(externalButton);
        }
    }



    private void handleEmergency_shortPress(ExternalButton externalButton) {
        boolean previousEmergencyOn = emergencyOn;

        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", externalButton);
        emergencyOn = false;
    }

    private void handleEmergency_longPress(ExternalButton externalButton) {
        boolean previousEmergencyOn = emergencyOn;

        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", externalButton);
        emergencyOn = true;
    }


    private void handleSelector_shortPress(ExternalButton externalButton){
        final String TAG = LOG_TAG + "_handleSelector_shortPress";

        Asset contactToTrigger = GetOnlineContact();

        if ( contactToTrigger == null) {
            SDebug.Error(TAG, " none contact found to move to " );
            if (getVocalNotificationModule() != null) {
                getVocalNotificationModule().noContactAvailable();
            }
        }else{
            handleSelector_moveToPrivate(contactToTrigger, externalButton, true);
        }

    }

    private void handleSelector_longPress(ExternalButton externalButton){
        final String TAG = LOG_TAG + "_handleSelector_longPress";

        Group groupToTrigger = AppParams.selectedGroup;
        if (groupToTrigger == null) {
            groupToTrigger =  AppParams.getFirstTalkGroup();
        }
        if ( groupToTrigger == null) {
            SDebug.Error(TAG, " none group found to move to ");
            if (getVocalNotificationModule() != null) {
                getVocalNotificationModule().noContactAvailable();
            }
        }else{
            handleSelector_moveToGroup(groupToTrigger, externalButton);
        }
    }

    /**
     * Sorts a selector press into short or long from the time between its first down and its up.
     */
    private void handleSelectorButton(Boolean isDown, ExternalButton button) {
        final String methodTAG = LOG_TAG + "_handleSelectorButton ";


        // Only the first down is stamped, so repeated down events from a held key do not move the
        // start time.
        if (pressTimeSelector == 0 && isDown)
            pressTimeSelector = System.currentTimeMillis();

        if (!isDown)
            releaseTimeSelector = System.currentTimeMillis();

        SDebug.Error(methodTAG, (
                (isDown) ? "pressed" : "released") + "  |  " + pressTimeSelector + "  |  " + releaseTimeSelector + " | " + Long.toString(Long.valueOf(releaseTimeSelector - pressTimeSelector)));

        if (!isDown && pressTimeSelector != 0) {

            long msTime = releaseTimeSelector - pressTimeSelector;

            // A press at 1000 ms released at 3500 ms gives 2500 ms, which is a long press. Exactly
            // 2000 ms also counts as long.
            if (msTime < 2000)
                handleSelector_shortPress(button);
            else
                handleSelector_longPress(button);

            // Both stamps go back to zero, so the next down starts a new measurement.
            pressTimeSelector = 0;
            releaseTimeSelector = 0;
        }
    }

    /**
     * Sends one PTT_PRESS per hold and one PTT_RELEASE per release, only for the listed input
     * modes. Other modes do nothing here.
     */
    private void handlePushToTalk(Boolean isDown, ExternalButton button) {
        final String methodTAG = LOG_TAG + "_handlePushToTalk ";

        SDebug.Error(methodTAG, (isDown ? "pressed" : "released") + "  |  getInputMode: " + button.getInputMode() + "  |  pushed : " + pushed + "  |   upEvents size" + upEvents.size() + " | external button :" + button.toString());

        int inputMode = button.getInputMode();

        switch (inputMode) {
            case 0:
            case 109:
            case 100:
            case 101:
            case 103:
            case 104:

                if (isDown) {
                    // Repeated downs while held do not send a second press broadcast.
                    if (!pushed) {
                        SDebug.Error(methodTAG, "sent INTENT_PTT_PRESS");
                        SMisc.notifyBroadcast(this, "INTENT_PTT_PRESS", button);
                    }
                    pushed = true;
                } else {
                    if (pushed) {
                        SDebug.Error(methodTAG, "sent INTENT_PTT_RELEASE");
                        SMisc.notifyBroadcast(this, "INTENT_PTT_RELEASE", button);
                    }
                    pushed = false;
                    // Runs on every release, even when no press was broadcast.
                    instantRefresh();
                }
                break;
        }


    }

    /**
     * Decides when a key acts as a PTT toggle. Modes 0 and 100 toggle on release, mode 103 on
     * every event, and 109/101/104 on the release count.
     */
    private void handleToggle(Boolean isDown, ExternalButton button) {

        SDebug.Error(LOG_TAG, "handleToggle: " + isDown + " | " + button.toString() + "  |    upEvents " + upEvents.size());

        int inputMode = button.getInputMode();

        switch (inputMode) {
            case 0:
            case 100:

                if (!isDown)
                    toggle(button);

                break;
            case 109:

                // Mode 109 toggles on the first counted release, 101 on the second and 104 on the
                // third. The count is cleared one second after any toggle.
                if (upEvents.size() == 1)
                    toggle(button);

                break;

            case 101:

                if (upEvents.size() == 2)
                    toggle(button);

                break;

            case 104:

                if (upEvents.size() == 3)
                    toggle(button);

                break;

            case 103:

                toggle(button);

                break;
        }

    }

    private void toggle(ExternalButton button) {
        SDebug.Error(LOG_TAG, "toggle ");
        // The flag flips even when button is null, so the next toggle with a mapped button starts
        // from the flipped state.
        toggled = !toggled;

        if (button == null) {
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            refreshingState();
            return;
        }

        // When switching on, TOGGLE_ON is sent before PTT_PRESS. When switching off, PTT_RELEASE
        // is sent before TOGGLE_OFF, so the PTT broadcasts always fall inside the toggle pair.
        if (toggled) {
            SMisc.notifyBroadcast(this, "INTENT_TOGGLE_ON", button);
            SMisc.notifyBroadcast(this, "INTENT_PTT_PRESS", button);
        } else {
            instantRefresh();
            SMisc.notifyBroadcast(this, "INTENT_PTT_RELEASE", button);
            SMisc.notifyBroadcast(this, "INTENT_TOGGLE_OFF", button);
        }

        // The clear runs one second later on a Timer thread, so releases inside that second still
        // add to the old count.
        new Timer().schedule(new TimerTask() {
            public void run() {
                upEvents.clear();
            }
        }, 1000);
    }


    /**
     * Raises or acknowledges an emergency from how long the key was held and the button's trigger
     * type ("Short Press" or "Long Press").
     */
    private void handleEmergency(Boolean isDown, ExternalButton button) {

        if (pressTimeEmergency == 0 && isDown)
            pressTimeEmergency = System.currentTimeMillis();

        if (!isDown)
            releaseTimeEmergency = System.currentTimeMillis();

        SDebug.Error(LOG_TAG, "handleEmergency " + ((isDown) ? "pressed" : "released") + "  |  " + pressTimeEmergency + "  |  " + releaseTimeEmergency);

        if (releaseTimeEmergency == 0 && !isDown) {

            SDebug.Error(LOG_TAG, "handleEmergency inside if " + button.getInputMode());

            int inputMode = button.getInputMode();

            switch (inputMode) {
                case 0:
                case 101:
                case 109:

                    if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else {
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    }
                    break;

                case 104:
                    if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else {
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    }
                    break;

                case 103:
                    if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Short Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency > 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                        emergencyOn = true;
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    } else if (button.getTriggerType().equals("Long Press") && releaseTimeEmergency - pressTimeEmergency < 2000) {
                        final boolean wasEmergencyOn = emergencyOn;
                        SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                        emergencyOn = false;
                        instantRefresh();
                    } else {
                        pressTimeEmergency = 0;
                        releaseTimeEmergency = 0;
                        upEvents.clear();
                    }
                    break;
            }
        }

        // This timing path is used only by input modes 100 and 0.
        if (button.getInputMode() == 100 || button.getInputMode() == 0) {
            if (!isDown && pressTimeEmergency != 0) {
                long msTime = releaseTimeEmergency - pressTimeEmergency;
                SDebug.Error(LOG_TAG, "Difference: " + msTime + " | triggerType: " + button.getTriggerType() + " | emergency on: " + emergencyOn);
                // A "Short Press" held under 2000 ms, or a "Long Press" held over 2000 ms, raises
                // the emergency. The opposite durations acknowledge it.
                if ((button.getTriggerType().equals("Short Press") && msTime < 2000) || (button.getTriggerType().equals("Long Press") && msTime > 2000)) {
                    final boolean wasEmergencyOn = emergencyOn;
                    SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ON", button);
                    emergencyOn = true;
                    pressTimeEmergency = 0;
                    releaseTimeEmergency = 0;
                    upEvents.clear();
                } else if ((button.getTriggerType().equals("Short Press") && msTime > 2000) || (button.getTriggerType().equals("Long Press") && msTime < 2000)) {
                    final boolean wasEmergencyOn = emergencyOn;
                    SMisc.notifyBroadcast(this, "INTENT_EMERGENCY_ACK", button);
                    emergencyOn = false;
                    instantRefresh();
                } else {
                    pressTimeEmergency = 0;
                    releaseTimeEmergency = 0;
                }
                upEvents.clear();
            }
        }
    }

    // key down events.
    public boolean onKeyDown(Integer _keyCode, KeyEvent _event) {

        SDebug.Error(LOG_TAG, "onKeyDown " + _keyCode);

        previousDownKeyCode = _keyCode;
        previousDownKeyMsTime = System.currentTimeMillis();

        Boolean isDown = true;

        // While a lone-worker dialog is shown and auto-ack is on, any key cancels it and is
        // consumed.
        if (com.quabevel.helpers.PreferenceHelper.getSettingValue("lone_worker_auto_ack", true) && alertLoneWorkerDialog != null) {
            CancelCurrentLoneWorker();
            return true;
        } else {
            String str = ExternalButton.keyCodeToString(_keyCode);
            // Keys with no saved button mapping are left to the system.
            if (prefs.getButton(str) == null) {
                SDebug.Error(LOG_TAG, "button not defined for external buttons");
                return false;
            }

            switch (((int) _keyCode)) {
                // KEYCODE_BACK (4) is never consumed, so normal back navigation still works.
                case 4:
                    return false;
                default:
                    onEventReceived(_event, str, isDown);

                    // These key codes, which include volume up/down (24/25), are consumed so the
                    // system does not act on them. Other mapped keys are still handled but passed
                    // on.
                    if (_keyCode == 79
                            || _keyCode == 131
                            || _keyCode == 181
                            || _keyCode == 261
                            || _keyCode == 24
                            || _keyCode == 25
                            || _keyCode == 103
                            || _keyCode == 104
                            || _keyCode == 280
                            || _keyCode == 281) {

                        return true;

                    }
            }
        }

        return false;
    }


    // key up event.
    public boolean onKeyUp(Integer _keyCode, KeyEvent _event) {


        SDebug.Error(LOG_TAG, "onKeyUp " + _keyCode + " | refreshing " + refreshing);

        previousUpKeyCode = _keyCode;
        previousUpKeyMsTime = System.currentTimeMillis();

        String str = ExternalButton.keyCodeToString(_keyCode);
        ExternalButton button = prefs.getButton(str);

        Boolean isDown = false;

        if (button == null) {
            SDebug.Error(LOG_TAG, "button not defined for external buttons");
            return false;
        }

        switch (((int) _keyCode)) {

            // Back is passed on without being counted or handled.
            case 4:
                return false;
            default:

                // Releases are counted only while not refreshing. handleToggle reads this count to
                // tell one, two or three presses apart.
                if (_keyCode != KeyEvent.KEYCODE_BACK && !refreshing) {
                    upEvents.add(_event);
                    SDebug.Error(LOG_TAG, "_onKeyUp Increase upEvents: " + upEvents.size());
                }

                // on A760L devices these keys also raise a press before the release
                if (_keyCode == 181
                        || _keyCode == 261
                        || _keyCode == 265
                        || _keyCode == 24
                        || _keyCode == 25
                        || _keyCode == 103
                        || _keyCode == 104) {

                    String phoneDetails = SMisc.getPhoneDetails(context);

                    // On A760L devices a press is sent first for these keys, so the press handlers
                    // still see a down before this up.
                    if (phoneDetails.toLowerCase().contains("A760L".toLowerCase()))
                        onEventReceived(_event, str, true);

                }

                // The release is added to upEvents before this call, so handleToggle counts the
                // current release as well.
                onEventReceived(_event, str, isDown);

                return true;
        }
    }

    public void onPause() {
        SDebug.Error(LOG_TAG, "onPause");

    }

    public void onResume() {
        SDebug.Error(LOG_TAG, "onResume");

        if (this.sppService != null) {

            // The service is restarted and reconnected only when its state is STATE_NONE.
            if (this.sppService.getState() == BluetoothSppService.STATE_NONE) {

                this.sppService.start();
                this.reconnectToSelectedBluetoothSppDevice();

            }
        }
    }

    /**
     * Reconnects to the accessory whose address is saved under "BT_ACCESSORY_ADDRESS";
     * without such a device, the Bluetooth SPP service is reset and stopped.
     */
    private void reconnectToSelectedBluetoothSppDevice() {

        BluetoothDevice device = this.getSelectedBluetoothSppDevice();

        SDebug.Error(LOG_TAG, "reconnectToSelectedBluetoothSppDevice" + (device != null ? device.toString() : " null device"));

        if (device != null && this.sppService != null) {
            sppService.connect(device);
        } else {
            if (this.sppService != null) {
                sppService.connect(null);
                sppService.stop();
            }
        }

    }

    private BluetoothDevice getSelectedBluetoothSppDevice() {

        // Defaults to an empty address when no accessory has been saved.
        String remoteDeviceAddress = com.quabevel.helpers.PreferenceHelper.getSettingValue("BT_ACCESSORY_ADDRESS", "");

        // try to find a saved {@link BluetoothDevice} based on a 00:00:00:00:00 address
        BluetoothDevice device = Utils.getRemoteDevice(remoteDeviceAddress);

        return device;
    }

    public void connectDevice(BluetoothDevice device) {

        String address = null;

        // Without a device or an address, nothing is scheduled.
        if (device != null && device.getAddress() != null && (address = device.getAddress()) != null) {

            // The device is looked up again through the adapter by its address, and that copy is
            // stored.
            connectedDevice = bluetoothAdapter.getRemoteDevice(address);

            final Timer reconnectTimer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (sppService != null) {
                        if (!sppService.getConnected()) {
                            int failed = sppService.getFailed();
                            // A connect is attempted only while the service reports fewer than 10
                            // failures.
                            if (failed < 10) {
                                sppService.connect(connectedDevice);
                            } else {
                                reconnectTimer.cancel();
                                reconnectTimer.purge();
                            }
                        } else {
                            reconnectTimer.cancel();
                            reconnectTimer.purge();
                        }
                    } else {
                        reconnectTimer.cancel();
                        reconnectTimer.purge();
                    }
                }
            };
            // The task is scheduled once, 3000 ms from now. Each branch of run() either tries one
            // connect or cancels the timer.
            reconnectTimer.schedule(task, 3000);
        }

    }

    private final boolean ShouldPlayDisconnectSound() {

        // With no logged user or configuration, this returns false and leaves the changed-group
        // flag as it was.
        if (AppParams.loggedUser == null || AppParams.loggedUser.configuration == null) return false;

        long lastDisconnectedTime = MumbleModule.GetLastMumbleDisconnectTime();

        SDebug.Error(LOG_TAG, "time between disconnect and reconnect to mumble 1: " + (((new Date()).getTime()) - lastDisconnectedTime));

        // If the last disconnect was 5000 ms ago and disconnectTimeoutMs is 3000, this is true, so
        // both the disconnect and the changed-group sounds are allowed.
        boolean disconnectedEnoughTime = (((new Date()).getTime()) - lastDisconnectedTime) > AppParams.loggedUser.configuration.disconnectTimeoutMs;

        shouldPlaySoundChangedGroup = disconnectedEnoughTime ? true : false;

        return disconnectedEnoughTime;
    }

    private final boolean ShouldPlayChangedGroupSound() {
        long lastDisconnectedTime = MumbleModule.GetLastMumbleDisconnectTime();
        SDebug.Error(LOG_TAG, "time between disconnect and reconnect to mumble 2: " + (((new Date()).getTime()) - lastDisconnectedTime));

        // The current flag is returned and then set back to true. It stays true until
        // ShouldPlayDisconnectSound next finds a short disconnect.
        boolean returnValue = shouldPlaySoundChangedGroup;

        shouldPlaySoundChangedGroup = true;
        // Any call here ends the first-run state.
        isFirstRun = false;

        return returnValue;
    }

    @Override
    public void onMessageFailDelivered(String textMessageServerId) {
        // Only entries still waiting for an acknowledgement are handled. An entry that is not a
        // TextMessage stays in toAckMessages untouched. A TextMessage entry is broadcast as failed
        // and then removed, so a repeated failure for the same id does nothing.
        if (AppParams.toAckMessages.containsKey(textMessageServerId)) {
            Object objectMessage = AppParams.toAckMessages.get(textMessageServerId);

            if (objectMessage instanceof TextMessage) {

                TextMessage textMessage = (TextMessage) objectMessage;
                SMisc.notifyBroadcast(context, "TEXT_MESSAGE_FAILED", textMessage);
                AppParams.toAckMessages.remove(textMessageServerId);
            }
        }
    }

    private enum ReIdentifyReason {
        VOIP, HUB, ALL
    }

    /**
     * The list repeats many actions, for example "android.intent.action.PTT.down" several times.
     * Copying it into a HashSet drops the duplicates, so each action appears once however often it
     * is listed.
     */
    private HashSet getImplicitIntents (){
        List<String> hardwareKeyActions = Arrays.asList("com.android.extKey.voice.down","com.android.extKey.voice.up","com.android.extKey.one.down",
                "com.android.extKey.one.up","com.android.extKey.two.down","com.android.extKey.two.up","com.android.extKey.three.down",
                "com.android.extKey.three.up","com.dfl.knob","com.dfl.a9.camdown","com.dfl.a9.camup","android.intent.action.knob.left",
                "android.intent.action.knob.right","com.android.extKey.voice.down","com.android.extKey.voice.up","android.intent.action.PTT.down",
                "android.intent.action.PTT.up","android.intent.action.SOS.longpress","android.intent.action.SOS.down","android.intent.zrk.button1.down",
                "android.intent.zrk.button1.up","android.intent.zrk.button2.down","android.intent.zrk.button2.up","android.intent.action.PTT.down",
                "android.intent.action.PTT.up","android.intent.zrk.encoder.p","android.intent.zrk.encoder.n","android.intent.action.SOS.longpress",
                "android.intent.action.SOS.down","com.android.knob.sub","com.android.knob.add","com.android.extKey.two.down","com.android.extKey.two.up",
                "com.dfl.a9.camdown","com.dfl.a9.camup","com.dfl.knob","android.intent.action.PTT.down","android.intent.action.PTT.up","android.intent.action.ok.down",
                "android.intent.action.ok.longpress","com.android.extKey.one.down","com.android.extKey.one.up","com.android.extKey.two.down",
                "com.android.extKey.two.up","com.android.extKey.two.shortpress","com.android.extKey.two.longpress","unipro.hotkey.ptt.down",
                "unipro.hotkey.ptt.up","android.intent.action.SOS.longpress","android.intent.action.SOS.down","unipro.hotkey.p3.longpress",
                "unipro.hotkey.p3.shortpress","unipro.hotkey.p2.longpress","unipro.hotkey.p2.shortpress","unipro.hotkey.menu.up",
                "unipro.hotkey.menu.down","android.intent.action.SOS.up","android.intent.action.SOS.down","android.intent.action.sos.up",
                "android.intent.action.sos.down","android.intent.action.ptt.down","android.intent.action.ptt.up","android.intent.action.p1.down",
                "android.intent.action.p1.up","android.intent.action.p2.down","android.intent.action.p2.up","android.intent.action.center.dpad.down",
                "android.intent.action.center.dpad.up","android.intent.action.up.dpad.down","android.intent.action.up.dpad.up","android.intent.action.down.dpad.down",
                "android.intent.action.down.dpad.up","android.intent.action.back.down","android.intent.action.back.up","com.talkpod.sos.down","com.talkpod.sos.up",
                "com.talkpod.channel.right","com.talkpod.channel.left","com.talkpod.sos.long","com.talkpod.ptt.down","com.talkpod.ptt.up","com.talkpod.b1.down",
                "com.talkpod.b1.up","com.talkpod.b2.down","com.talkpod.b2.up","com.talkpod.b1.long","com.talkpod.b2.long","unipro.hotkey.ptt.down",
                "unipro.hotkey.ptt.up","unipro.hotkey.sos.down","unipro.hotkey.sos.up","unipro.hotkey.vb.down","unipro.hotkey.vb.up","unipro.hotkey.right.dpad.down",
                "unipro.hotkey.left.dpad.down","android.intent.action.FUNCTION_KEY_DOWN_PRESSED","android.intent.action.FUNCTION_KEY_RELEASED",
                "android.intent.action.FUNCTION_KEY1_LONG_PRESSED","android.intent.action.FUNCTION_KEY1_SHORT_PRESSED",
                "com.samsung.android.knox.intent.action.HARD_KEY_REPORT","android.intent.action.FUNC.down","android.intent.action.FUNC_LONG_PRESS",
                "com.android.action.KEYCODE_FORWARD_NEW","com.android.action.KEYCODE_BACKWARD","com.android.action.KEYCODE_SURE",
                "com.android.action.KEYCODE_BACK","key.intent.action.smartkey.shortdefine","key.intent.action.smartkey.longdefine",
                "com.meigsmart.meigkeyaccessibility.onkeyevent","key.intent.action.onkeyevent","android.intent.action.SOS","cyrus.intent.action.SOS",
                "com.cyrus.intent.action.PTT_BUTTON","com.cyrus.intent.action.FPB_Button","com.cyrus.intent.action.FPB_Button_2","android.intent.action.PTT.down",
                "android.intent.action.PTT.up","android.intent.action.SOS.down","android.intent.action.SOS.up","com.android.action.KEYCODE_BACKWARD",
                "com.android.action.KEYCODE_FORWARD_NEW","android.intent.action.CHANNELDOWN.up","android.intent.action.CHANNELUP.up","android.intent.action.SPK.down",
                "android.intent.action.CHANNELDOWN","android.intent.action.CHANNELUP","android.intent.action.FUN.down","android.intent.action.FUN.up",
                "android.intent.action.FUN.longpress","android.intent.action.FUN1.down","android.intent.action.FUN1.up","android.intent.action.FUN1.longpress",
                "android.intent.action.FUNC.down","android.intent.action.FUNC.up","android.intent.action.FUNC.longpress","com.dfl.knob","android.intent.action.EXT_PTT.down",
                "android.intent.action.EXT_PTT.up","android.intent.action.PTT.down","android.intent.action.PTT.up","android.intent.action.P1.down","android.intent.action.P1.up",
                "android.intent.action.P2.down","android.intent.action.P2.up","android.intent.action.P3.down","android.intent.action.P3.up","android.intent.action.P4.down",
                "android.intent.action.P4.up","android.intent.action.PTT.down","android.intent.action.PTT.up","android.intent.action.right.down",
                "android.intent.action.right.up","android.intent.action.left.down","android.intent.action.SOS.longpress","android.intent.action.SOS.down",
                "com.dfl.a9.camdown","com.dfl.a9.camup","com.android.extKey.voice.down","com.android.extKey.voice.up",
                "com.android.extKey.one.down","com.android.extKey.one.up","com.android.extKey.two.down","com.android.extKey.two.up",
                "android.intent.action.SOS.longpress","android.intent.action.SOS.down", "android.intent.action.PTT.down",
                "android.intent.action.PTT.up","android.intent.action.SOS.longpress","android.intent.action.SOS.down", "unipro.hotkey.ptt.down",
                "unipro.hotkey.ptt.up","unipro.hotkey.back.long", "unipro.hotkey.back.down","unipro.hotkey.up.dpad.long", "unipro.hotkey.up.dpad.down",
                "unipro.hotkey.up.dpad.up", "unipro.hotkey.down.dpad.long", "unipro.hotkey.down.dpad.down", "unipro.hotkey.down.dpad.up","quabevel.ptt.down",
                "quabevel.ptt.up","quabevel.sos.down","quabevel.sos.up","quabevel.selector.down",
                "quabevel.selector.up","quabevel.groupchanging.down", "quabevel.groupchanging.up",
                "android.intent.action.p3.down", "android.intent.action.p3.up", "android.intent.action.p4.down", "android.intent.action.p4.up",
                "android.intent.action.MAP.down", "android.intent.action.MAP.up", "android.intent.action.CHANNELDOWN",
                "android.intent.action.CHANNELUP");

        return new HashSet(hardwareKeyActions);
    }

    private void BluetoothPress(Intent intent, String action) {
        String LOG_TAG = this.LOG_TAG + "_BluetoothPress";

        // The raw accessory payload is read from the extra whose key is the action string itself.
        String data = intent.getStringExtra(action);

        SDebug.Error(LOG_TAG, "data: " + data);

        // The prefix checks must run before the suffix checks below. "+PTTB1=R" and "+PTTB2=R" end
        // in "R", so without these early returns they would also be reported as a button release.
        if (data.startsWith("C:VP*") || data.startsWith("+PTTB1=R")) {
            SMisc.notifyBroadcast(context, "GROUP_DOWN_REQUEST");
            return;
        } else if (data.startsWith("C:VM*") || data.startsWith("+PTTB2=R")) {
            SMisc.notifyBroadcast(context, "GROUP_UP_REQUEST");
            return;
        } else if (data.equals("C:SOS*")) { //SOS pressed.
            if (emergencyModule != null && emergencyModule.state == 1) {
                onEmergencyAckRequest(EmergencyType.REGULAR);
            } else {
                onEmergencyRequest(EmergencyType.REGULAR);
            }
            return;
        }

        // A trailing "P" is reported as a press and a trailing "R" as a release. A payload ending
        // in anything else is ignored.
        if (data.endsWith("P")) {
            onReceiverEventReceived(true, data);
        } else if (data.endsWith("R")) {
            onReceiverEventReceived(false, data);
        }
    }

    public void setEventsListener(EventsListener eventsListener) {
        // The listener is static, so the last instance to set it replaces it for every instance,
        // and clearing it clears it for all.
        BackgroundService.eventsListener = eventsListener;
    }

    public void clearEventsListener() {
        eventsListener = null;
    }

    public void reIdentifyLinxOnHub(ReIdentifyReason reason) {
        SDebug.Debug(LOG_TAG, "reIdentifyLinxOnHub... ");

        // Nothing is re-identified until both the socket module and a logged user exist.
        if (socketIoModule != null && AppParams.loggedUser != null) {
            // HUB and ALL both resend the ARS. Only the VOIP reason skips it and goes to the audio
            // registration check below.
            if (reason != ReIdentifyReason.VOIP) {
                socketIoModule.sendArs(AppParams.loggedUser.asset, true, SMisc.getPhoneDetails(context),
                        SMisc.getAppVersion(context), SMisc.getIPAddress(context), !isFirstARSOn);

                // A stored emergency status is acknowledged only on the first ARS after start.
                // Later reconnects leave it as it is.
                if (isFirstARSOn && loggedUser.asset.lastStatus.isEmergency) {
                    onEmergencyAckRequest(EmergencyType.REGULAR);
                }

                HashMap<String, Object> assetStatus = new HashMap<>();
                if (loggedUser.features != null && loggedUser.features.hasBatteryMonitoring) {
                    assetStatus.put("battery", BatteryModule.getInstance(context).getBatteryStatus(context));
                }
                // device details are only reported on the first ARS after start
                if (isFirstARSOn) {
                    assetStatus.put("os", SMisc.getPhoneOSDetails(context));
                    assetStatus.put("handset_model", SMisc.getPhoneManufacturerDetails(context));
                    assetStatus.put("app", SMisc.getAppDetails(context));
                }
                // The status is sent only when at least one entry was added. If battery monitoring
                // is off and this is not the first ARS, the map is empty and nothing is sent.
                if (assetStatus.size() > 0 && SMisc.hasAssetStatusFunctionality()) {
                    socketIoModule.sendAssetStatus(AppParams.loggedUser.asset, assetStatus);
                }

                // The flag is cleared only after the first-ARS extras have been collected above.
                // Moving this line earlier would stop the device details and the emergency
                // acknowledgement from ever being sent.
                isFirstARSOn = false;
                lastArsOnTime = new Date();
                SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", AppParams.selectedGroup);
                OnReloadDataReceivedHandler();
            }

            // Audio registration is attempted only when Mumble is used, both hub and VoIP
            // connections are up, and registration has not already succeeded. Repeated VOIP calls
            // therefore stop registering once it succeeds.
            if (reason == ReIdentifyReason.VOIP && usesMumble && isConnectedToHub() && isConnectedToVoIP()
                    && AppParams.voipRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
                getRestService().audioRegister("" + loggedUser.asset.id, loggedUser.asset.name, audioRegisterResponseListener);
            }
        }
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setAppKilled(boolean appWasKilled) {
        APP_WAS_KILLED = appWasKilled;
    }

    private void onGroupDownRequestHandler() {
        String LOG_TAG = this.LOG_TAG + "_onGroupDownRequestHandler";

        SDebug.Error(LOG_TAG, "inside function");
        // The group-changing button is preferred, with the selector button as the fallback. If
        // neither is configured, the user is told the key is not defined, and no call is stopped
        // and no group is changed.
        ExternalButton externalButton = prefs.getButton("RUGGEAR_GROUP_CHANGING_BT_DOWN");
        if (externalButton == null) {
            externalButton = prefs.getButton("RUGGEAR_SELECTOR_BT_DOWN");
        }
        if (externalButton == null) {
            SDebug.Error(LOG_TAG, "externalButton is null");
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            return;
        }
        // The running call is stopped before the group change is requested, so the new group does
        // not start while the old call is still open.
        stopCurrentCall(externalButton);

        onGroupKnobChangeRequestHandler(true);
    }

    private void onGroupUpRequestHandler() {
        String LOG_TAG = this.LOG_TAG + "_onGroupUpRequestHandler";

        SDebug.Error(LOG_TAG, "inside function");
        ExternalButton externalButton = prefs.getButton("RUGGEAR_GROUP_CHANGING_BT_DOWN");
        if (externalButton == null) {
            externalButton = prefs.getButton("RUGGEAR_SELECTOR_BT_DOWN");
        }
        if (externalButton == null) {
            SDebug.Error(LOG_TAG, "externalButton is null");
            SMisc.notifyBroadcast(context, "INTENT_KEY_NOT_DEFINED");
            return;
        }
        stopCurrentCall(externalButton);

        onGroupKnobChangeRequestHandler(false);
    }

    // updates the GPS request factor and restarts location updates with the configured provider
    private void onGPSRequestIntervalChangedHandler(int intervalSecFactor) {
        if (activityRecognition != null) {
            activityRecognition.setGPSRequestFactor(intervalSecFactor);
        }

        if (locationModule != null) {
            // An unknown or unparsable stored provider falls back to AGPS, so location updates
            // always restart with a valid provider.
            String gpsSettingSelector = com.quabevel.helpers.PreferenceHelper.getSettingValue("gps_provider_type", GPSProviders.AGPS.name());
            GPSProviders gpsSettingSelectorEnum;
            try {
                gpsSettingSelectorEnum = GPSProviders.fromString(gpsSettingSelector);
            } catch (Exception e) {
                gpsSettingSelectorEnum = GPSProviders.AGPS;
            }
            locationModule.startLocationUpdates(gpsSettingSelectorEnum);
        }
    }

    private void onActivityDetectionIntervalChangedHandler(int intervalSec) {
        if (activityRecognition != null) {
            // Recording is stopped before the interval changes and started again after it, so the
            // new interval actually takes effect.
            activityRecognition.stopRecording();
            activityRecognition.setDetectionIntervalSec(intervalSec);
            activityRecognition.startRecording();
        }
    }

    private void onGroupKnobChangeRequestHandler(boolean down) {
        if (!isConnectedToVoiceAndHub()) {
            return;
        }

        if ((AppParams.loggedUser != null && AppParams.loggedUser.features != null)  &&  AppParams.loggedUser.features.hasVoice) {
            ArrayList<Group> groups;
            // The talk groups are read while holding the lock on AppParams.groups, so the list is
            // not read while another thread is changing it.
            synchronized (AppParams.groups) {
                groups = AppParams.GetTalkGroups();
            }
            if (groups != null) {
                // These defaults are used when the selected group is not in the list: "up" goes to
                // the first group and "down" to the last.
                Group nextGroup = groups.get(0);
                Group previousGroup =  groups.get(groups.size() - 1);

                // The list wraps around. With groups [A, B, C] and C selected, the next group is A
                // and the previous group is B. With A selected, the next group is B and the
                // previous group is C.
                for(int i = 0; i < groups.size(); i++){
                    if(groups.get(i).id == AppParams.selectedGroup.id){
                        // Group UP
                        if(i == groups.size() - 1){
                            nextGroup = groups.get(0);
                        }
                        else{
                            nextGroup = groups.get(i + 1);
                        }
                        // Group Down
                        if(i == 0){
                            previousGroup = groups.get(groups.size() - 1);
                        }
                        else{
                            previousGroup = groups.get(i - 1);
                        }
                        break;
                    }
                }

                if (down && previousGroup != null) { // Group DOWN
                    SDebug.Error(LOG_TAG, "sent DEFAULT_GROUP_CHANGE_REQUEST : "+previousGroup.name);
                    SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", previousGroup);
                }
                else if (!down && nextGroup != null) { // Group UP
                    SDebug.Error(LOG_TAG, "sent DEFAULT_GROUP_CHANGE_REQUEST : "+nextGroup.name);
                    SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", nextGroup);
                }
            }
        } else {
            SDebug.Error( LOG_TAG , "onGroupKnobChangeRequestHandler not handled because of no voice feature");
        }
    }

    /**
     * A missing current group call counts as not in a call.
     */
    private boolean isGroupInCall() {
        if (AppParams.currentGroupCall == null) return false;
        return AppParams.currentGroupCall.isInCall();
    }

    private boolean isPrivateInCall() {
        if (AppParams.selectedVoiceAsset == null) return false;
        Call voipCall = null;
        // This returns false when there is no selected voice asset, no VoIP module, or no call for
        // that asset's sipId.
        if (getVoIPModule() != null) {
            getVoIPModule().displayCallList();

            voipCall = getVoIPModule().getCall(AppParams.selectedVoiceAsset.sipId);
        }

        if (voipCall == null) return false;

        return voipCall.isInCall();
    }

    private void stopCurrentCall() {
        String LOG_TAG = this.LOG_TAG + "_stopCurrentCall";

        // Without a logged user there is no call to stop, so the method returns before touching
        // any modules.
        if (AppParams.loggedUser == null) {
            SDebug.Error(LOG_TAG, "There is no need to handle ptt up because thereis no logged user");
            return;
        }

        boolean isPrivateInCall = isPrivateInCall();
        boolean isGroupInCall = isGroupInCall();

        SDebug.Error(LOG_TAG, " isPrivateInCall : " + isPrivateInCall + "  |  isGroupInCall: " + isGroupInCall);

        if (pttModule != null) {

            // A private stop and a group stop can both be issued in the same pass.
            if (isPrivateInCall) {
                pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);
            }

            // The group call is also stopped while an accept/deny exchange is still running, even
            // if the group is not yet in a call.
            if (  isGroupInCall || pttModule.isAcceptDenyRunning() ) {
                pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
            }
        }
    }

    private void startCYRNBLEService() {
        SDebug.Error(LOG_TAG, "_____________________________________________________________________");
        SDebug.Error(LOG_TAG, "startCYRNBLEService ");

        Intent gattServiceIntent = new Intent(this, CYRNBluetoothLeService.class);
        // This connection keeps the bound-state flag in step with the BLE service. The flag is set
        // on connect and cleared on disconnect.
        mCYRNServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {

                mCYRNBluetoothLeService = ((CYRNBluetoothLeService.LocalBinder) service).getService();
                isCYRNServiceBound = true;
                // The reminder to turn Bluetooth on is shown only when a device address of at
                // least 6 characters has been stored and Bluetooth is currently off.
                if (!CYRNBluetoothLeService.isBluetoothEnabled(context) && com.quabevel.helpers.PreferenceHelper.getSettingValue("cyrn_device_address", "").length() >= 6) {
                    mCYRNBluetoothLeService.notifyUser(SMisc.getString(R.string.cyrn_turn_on_bt), false);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mCYRNBluetoothLeService = null;
                isCYRNServiceBound = false;
            }
        };
        // BIND_AUTO_CREATE creates the BLE service if it is not already running.
        bindService(gattServiceIntent, mCYRNServiceConnection, BIND_AUTO_CREATE);
    }

    private void bindBackgroundAudioService(String command) {
        SDebug.Error(LOG_TAG, "_____________________________________________________________________");
        SDebug.Error(LOG_TAG, "bindBackgroundAudioService ");
        Intent backgroundAudioService = new Intent(MyApplication.getAppContext(), BackgroundAudioService.class);
        // The command extra is added only when one is given. The button configuration JSON is
        // always attached.
        if (command !=null) backgroundAudioService.putExtra("command",command);
        backgroundAudioService.putExtra("json",com.quabevel.linx.accessories.utils.PreferenceHelper.getJsonButtons());
        SDebug.Error(LOG_TAG, "bindBackgroundAudioService 2222222");
        // Before Android 8 a plain startService is enough. From Android 8 on, the service must be
        // started with startForegroundService. Any exception thrown there is only logged, so the
        // caller is not told that the audio service failed to start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(backgroundAudioService);
        } else {
            // Call here only for Android 8 and up.
            try {
                startForegroundService(backgroundAudioService);
            } catch (Exception e) {
                SDebug.Error("BackgroundService", "bindBackgroundAudioService: " + e.toString());
            }
        }
        SDebug.Error(LOG_TAG, "_____________________________________________________________________");
    }

    private void stopCurrentCall(ExternalButton externalButton) {

        String LOG_TAG = this.LOG_TAG + "_stopCurrentCall";

        if (externalButton == null) return;

        boolean isPrivateInCall = isPrivateInCall();
        boolean isGroupInCall = isGroupInCall();

        SDebug.Error(LOG_TAG, " isPrivateInCall : " + isPrivateInCall + "  |  isGroupInCall: " + isGroupInCall);

        if (!isPrivateInCall && !isGroupInCall) {
            SDebug.Error(LOG_TAG, "There is no call in progress");
        } else {
            SDebug.Error(LOG_TAG, " stop call in progress - pushed : " + pushed);

            // Call type 2 marks a private call and 1 a group call; a private call takes precedence
            // when both are active.
            externalButton.setCallType(isPrivateInCall ? 2 : 1);
            onExternalPTTUpHandler(externalButton);
            // The pushed flag is cleared only after the PTT-up handler has run with the external
            // button.
            pushed = false;
            instantRefresh();
        }
    }

    private void onDefaultGroupChangeRequestHandler(Group group) {
        String LOG_TAG = this.LOG_TAG + "_onDefaultGroupChangeRequestHandler ";
        SDebug.Error(LOG_TAG, "input group =" + (group == null ? "null" : group.toString()));

        if (group == null) {
            SDebug.Error(LOG_TAG, "null default group");
            return;
        }

        // A request coming from the dialog dismisses notification NOTIFICATION_AD_HOC before any permission or
        // login check, so it is cancelled even when the change is then rejected.
        if (group.isFromDialog) {
            if (myNotificationManager != null) {
                myNotificationManager.cancel(NotificationModule.NOTIFICATION_AD_HOC);
            }
        }
        if(!checkAudioPermission()){
            SDebug.Error(LOG_TAG, "audio permission not granted");
            return;
        }
        if (AppParams.loggedUser == null || AppParams.loggedUser.asset == null) {
            SDebug.Error(LOG_TAG, "empty logged user");
            return;
        }

        Call groupInCallCall = null;
        if(getVoIPModule() != null){
            if(AppParams.selectedGroup != null){
                groupInCallCall =getVoIPModule().getCall(AppParams.selectedGroup.sipId);
            }
        }
        // Any group PTT in progress is stopped first. A change is refused while the logged asset
        // is part of the alert action on the current group.
        if (groupInCallCall != null) {

            if (AppParams.selectedGroup != null && isGroupInCall()) {
                pttModule.OnPTTStopFinish(AppParams.selectedGroup.sipId);
                ResetExternalAccessoryFlag();
            }

            if (groupInCallCall.alertAction != null && groupInCallCall.alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {
                SDebug.Error(LOG_TAG, "Current group in alert action by myself, prevent chaning");
                SMisc.notifyBroadcast(context, "FAILED_DEFAULT_GROUP_CHANGE_REQUEST", group);

                return;
            }
        }

        /// in mumble still connected
        if (usesMumble && AppParams.voipRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL && !isWaitingForEnterGroupResponse && getVoIPModule() != null) {
            // This is set before the REST call and cleared in both onAudioEnterGroupSuccess and
            // onAudioEnterGroupFailed.
            isWaitingForEnterGroupResponse = true;
            toChangeGroupSipId = group.sipId;

            // The current group call is released only if the logged asset's sipId and callPriority
            // allow ending it.
            if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.isInCall() && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {

                // put the current group call back to idle
                SDebug.Error(LOG_TAG, "currentGroupCall " + AppParams.currentGroupCall.toString());

                if (getVoIPModule() != null) {

                    getVoIPModule().updateMicAndSpeakerForCall(AppParams.currentGroupCall.toGroupSipId);
                    getVoIPModule().updateCallState(AppParams.currentGroupCall.toGroupSipId, PTTState.IDLE);
                }

                // stop PTT
                if (getSocketIoPModule() != null) {

                    getSocketIoPModule().sendPttRelease(
                            AppParams.currentGroupCall.pttSignaling,
                            pttModule.getUnmutedTime(),
                            pttModule.getMutedTime(),
                            pttModule.getPTTAcceptReceivedTime()
                    );
                }
            }

            if (getVoIPModule() != null) {
                getVoIPModule().updateMicAndSpeakerForCall(toChangeGroupSipId);
            }

            if (getRestService() != null) {
                getRestService().audioEnterGroup(AppParams.loggedUser.asset.id, group, this);
            }
        } else if (!usesMumble) {

            onAudioEnterGroupSuccess(AppParams.loggedUser.asset.id, group);
        }

        // The selection is applied right away when the calls screen is not showing, regardless of
        // the REST outcome.
        if (AppParams.IS_APP_IN_BACKGROUND || !isCallsFragmentVisible()) {
            SetSelectedGroup(group);
        }
    }

    @Override
    public void onAudioEnterGroupSuccess(long assetId, Group selectedGroup) {
        isWaitingForEnterGroupResponse = false;

        SDebug.Error(LOG_TAG, "onAudioEnterGroupSuccess " + assetId + "  |   " + selectedGroup.toString());

        if (AppParams.loggedUser == null) return;

        // The previous audio group is unmonitored only when the group actually changes, matched by
        // id.
        if (getVoIPModule() != null
                && AppParams.selectedGroup != null
                && AppParams.selectedGroup.id != selectedGroup.id) {

            // unmonitor group for current audio group
            getVoIPModule().unmonitorGroup(AppParams.selectedGroup.sipId);
        }

        AppParams.selectedGroup = selectedGroup;
        AppParams.defaultContactSipId = selectedGroup.sipId;
        PreferenceHelper.setMonitoredGroup(selectedGroup.sipId);

        GroupMonitoring groupMonitoring = new GroupMonitoring();
        groupMonitoring.assetId = AppParams.loggedUser.asset.id;
        groupMonitoring.assetSipId = AppParams.loggedUser.asset.sipId;

        groupMonitoring.groupId = selectedGroup.id;
        groupMonitoring.groupSipId = selectedGroup.sipId;

        groupMonitoring.assetName = AppParams.loggedUser.asset.name;
        groupMonitoring.groupName = selectedGroup.name;

        AppParams.selectedGroupMonitoring = groupMonitoring;
        // announce hub of group monitoring change
        getSocketIoPModule().sendGroupMonitoringChanged(groupMonitoring);


        // In do-not-disturb mode the new group is stored and announced but not monitored for
        // audio.
        if (!AppParams.isDnd() && getVoIPModule() != null) {
            getVoIPModule().updateMicAndSpeakerForCall(selectedGroup.sipId);
            getVoIPModule().monitorGroup(selectedGroup.sipId);
        }

        SDebug.Error(LOG_TAG, "onAudioEnterGroupSuccess : new default group " + selectedGroup.toString());
        onVoIPStatusChangedHandler(RegistrationStatus.REGISTRATION_SUCCESSFUL);

        NotificationModule.broadcast(context, "DEFAULT_GROUP_CHANGED", selectedGroup);

        // A pending deep link is consumed once, whether or not it matches. PTT starts only when
        // its "name" query parameter equals the new group name, ignoring case. getQueryParameter
        // returns null when the parameter is absent.
        if (deepLinkIntent != null) {
            if (deepLinkIntent.getData() != null &&
                    deepLinkIntent.getData().getQueryParameter("name").toLowerCase().equals(selectedGroup.name.toLowerCase())) {

                pttModule.OnPTTStartRequestHandler(selectedGroup.sipId);
            }
            deepLinkIntent = null;
        }
    }

    @Override
    public void onAudioEnterGroupFailed(long assetId, Group group, String reason) {
        SDebug.Error(LOG_TAG, "onAudioEnterGroupFailed: reason = " + reason);
        isWaitingForEnterGroupResponse = false;
        // A "not in murmur" failure triggers a certificate reset and re-registration instead of a
        // failure broadcast.
        if (reason.contains("not in murmur")) {
            onUserNotInMurmurHandler();
        } else {
            SMisc.notifyBroadcast(context, "FAILED_DEFAULT_GROUP_CHANGE_REQUEST", group);
        }
    }

    private void onUserNotInMurmurHandler() {
        SDebug.Error(LOG_TAG, "onUserNotInMurmurHandler");
        if (mumbleModule != null) {
            // The certificate is removed before the service stops, so the next registration starts
            // without it.
            mumbleModule.removeCertificate();
            try {
                mumbleModule.stopMumbleService();
            } catch (Exception e) {
                SDebug.Error("BackgroundService", "onUserNotInMurmurHandlerErxception: " + e.toString());
            }
        }
        // Re-registration runs on a separate thread after a 1.5 s delay. It is skipped when no
        // user is logged in, checked both before and after the sleep.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(loggedUser == null)
                                return;
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (loggedUser != null) {
                            startVoIPReregister();
                        }
                    }
                }
        ).start();
    }

    private void onConnectivityChangedHandler() {

        // The previous status is kept so the broadcast and reconnect below fire only on a real
        // transition.
        AppParams.InternetStatus prev = AppParams.internetStatus;
        AppParams.internetStatus = SMisc.getInternetStatus(context);

        SDebug.Error(LOG_TAG, "onConnectivityChangedHandler : " + AppParams.internetStatus + " | prev : " + prev);

        if (AppParams.internetStatus == AppParams.InternetStatus.NO_INTERNET) {

            updateLocationQueueData(AppParams.loggedUser, null);
            // Losing internet marks VoIP as unregistered at once, without waiting for the module
            // to report it.
            AppParams.voipRegistrationStatus = RegistrationStatus.REGISTRATION_UNSUCCESSFUL;

            if (loginTask != null && BOOT_UP) {
                stopLoginAtBootTimer();
            }

        } else {

            if (loginTask != null && BOOT_UP) {

                startLinxConnectingTask(AppParams.USERNAME, AppParams.PASSWORD);
            }
        }


        if (prev != AppParams.internetStatus && mainActivity != null) {

            SMisc.notifyBroadcast(context, "internet_status_changed");

            // With internet back and the hub down, the hub reconnects and VoIP re-registers if
            // needed. Otherwise the current group call is forced to idle.
            if (AppParams.internetStatus != AppParams.InternetStatus.NO_INTERNET && socketIoModule != null &&
                            socketIoModule.status != RegistrationStatus.REGISTRATION_SUCCESSFUL) {

                socketIoModule.connect();

                if(getVoIPModule() != null && getVoIPModule().getRegistrationStatus() != RegistrationStatus.REGISTRATION_SUCCESSFUL){

                    startVoIPReregister();

                }
            } else {
                if (AppParams.currentGroupCall == null) return;

                Long toGroupSipId = AppParams.currentGroupCall.getToGroupSipId();
                IVOIP module = getVoIPModule();
                if (module != null && AppParams.currentGroupCall != null && toGroupSipId != null) {

                    resetCurrentCallToIdle();
                    module.updateMicAndSpeakerForCall(toGroupSipId.longValue());
                }
            }
        }
    }

    private void onHubStatusChanged(RegistrationStatus reg) {
        SDebug.Error(LOG_TAG, "[HUB] onHubStatusChanged: " + reg);
        AppParams.hubRegistrationStatus = reg;
        // Whenever the hub is lost, any pending enter-group request is cancelled, calls are set
        // offline and voice stops. The voice module is restarted on reconnect only when
        // shouldReconnectToMumbleAfterKick is set.
        if (reg != RegistrationStatus.REGISTRATION_SUCCESSFUL && AppParams.loggedUser != null) {
            if (restService != null) restService.cancelAudioEnterGroupRequest();
            startHubReregister();
            resetCurrentCallToIdle();

            if(AppParams.loggedUser != null && AppParams.loggedUser.features != null && AppParams.loggedUser.features.hasBatteryMonitoring) {
                // Battery monitoring is started and stopped through mHandler rather than on the
                // calling thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BatteryModule.getInstance(context).stopMonitoring();
                    }
                });
            }
            stopVoiceModule();
        } else {
            stopHubReregister();
            reIdentifyLinxOnHub(ReIdentifyReason.HUB);
            if (AppParams.loggedUser != null &&  AppParams.loggedUser.features != null && AppParams.loggedUser.features.hasBatteryMonitoring) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BatteryModule.getInstance(context).startMonitoring();
                    }
                });
            }
            if (loggedUser != null) {
                updateLocationQueueData(AppParams.loggedUser, socketIoModule);
            }

            if(loggedUser != null && loggedUser.features != null && loggedUser.features.hasVoice && shouldReconnectToMumbleAfterKick) {

                startVoiceModule(AppParams.loggedUser);

            }
        }

        CreateLinxNotification(AppParams.loggedUser);

        checkIfVoIPAndHubAreConnected();
    }

    private void resetCurrentCallToIdle() {

        if (AppParams.currentGroupCall != null && getVoIPModule() != null) {
            try {

                AppParams.currentGroupCall.alertAction = null;
                AppParams.currentGroupCall.pttState = PTTState.OFFLINE;
                AppParams.currentGroupCall.pttSignaling = new PTTSignaling();
                // Both mic and speaker are turned off for the group, unlike the two-argument
                // overload used elsewhere.
                getVoIPModule().updateMicAndSpeakerForCall(AppParams.currentGroupCall.getToGroupSipId() , false , false);

                broadcastCallStateTo3rdParty(AppParams.currentGroupCall);

            } catch (Exception e) {
                SDebug.Error(LOG_TAG, "resetCurrentCallToIdle : " + e.toString());
            }
        }
        // The selected private call is reset too, but its mic and speaker are left untouched.
        if (AppParams.selectedVoiceAsset != null && getVoIPModule() != null) {
            Call call = getVoIPModule().getCall(AppParams.selectedVoiceAsset.sipId);
            if (call != null) {
                call.alertAction = null;
                call.pttState = PTTState.OFFLINE;
                call.pttSignaling = new PTTSignaling();

                broadcastCallStateTo3rdParty(call);
            }
        }
    }

    public boolean isConnectedToVoiceAndHub() {
        // This reads the cached AppParams statuses, while isConnectedToHub and isConnectedToVoIP
        // ask the modules directly. The two can disagree.
        boolean isConnectedToMumble = AppParams.voipRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL;
        boolean isConnectedToHub = AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL;
        return isConnectedToMumble && isConnectedToHub;
    }
    public boolean isConnectedToHub() {
        return getSocketIoPModule() != null && getSocketIoPModule().status == RegistrationStatus.REGISTRATION_SUCCESSFUL;
    }
    public boolean isConnectedToVoIP(){
        return getVoIPModule() != null && getVoIPModule().getRegistrationStatus() == RegistrationStatus.REGISTRATION_SUCCESSFUL;
    }

    private void OnGroupCompositionHandler(GroupMonitoring groupMonitoring) {
        if (groupMonitoring == null) {
            SDebug.Error(LOG_TAG, "OnGroupCompositionHandler with null");
            return;
        }

        synchronized (AppParams.groups) {
            for (Group g : AppParams.groups) {
                // This compares the group id with groupMonitoring.assetId, so for composition
                // events the assetId field carries the id of the group being recomposed.
                if (g.id == groupMonitoring.assetId) {

                    // Snapshot of the previous members, taken before clearing. Whatever is not
                    // among the new scan ids stays here and is reported as orphaned.
                    ArrayList<Long> mAssets = new ArrayList<Long>(g.monitoringAssetsIds);

                    g.monitoringAssetsIds.clear();

                    for (long scanId : groupMonitoring.scanGroupsIds) {
                        mAssets.remove(Long.valueOf(scanId));

                        Asset a = AppParams.FindAssetFromAssetId(scanId);
                        if (a != null) {

                            // Each scanned asset is detached from all groups it previously
                            // monitored before being attached to g. It ends up appended to its
                            // monitoredGroupIds list.
                            for (long mGroupId : a.monitoredGroupIds) {
                                Group mGroup = AppParams.FindGroupFromId(Long.valueOf(mGroupId));
                                if (mGroup != null) {
                                    mGroup.monitoringAssetsIds.remove(Long.valueOf(scanId));
                                }
                            }

                            a.monitoredGroupIds.add(Long.valueOf(g.id));
                            g.monitoringAssetsIds.add(Long.valueOf(scanId));
                        }
                    }

                    if (mAssets.size() > 0)
                        SDebug.Error(LOG_TAG, "We have " + mAssets.size() + " assets orphans now");

                    SMisc.notifyBroadcast(context, "ASSET_CHANGED_GROUP");
                }
            }
        }
    }

    private void OnGroupMonitoringHandler(GroupMonitoring groupMonitoring) {
        if (groupMonitoring == null) {
            SDebug.Error(LOG_TAG, "OnGroupMonitoringHandler with null");
            return;
        }

        Asset asset = AppParams.FindAssetFromSIPId(groupMonitoring.assetSipId);

        // an unknown asset is only handled when it is the logged user's own one
        if (asset == null && groupMonitoring.assetSipId != AppParams.loggedUser.asset.sipId) {
            return;
        } else if (asset == null) {
            asset = AppParams.loggedUser.asset;
        }

        if (asset.lastStatus != null) {
            asset.lastStatus.isOn = true;
        }

        boolean isPrimaryGroup = false;
        // The first entry of monitoredGroupIds is treated as the primary group, and 0 stands for
        // "none" when the list is empty. The rebuild at the end keeps that order by adding groupId
        // before the scan groups.
        long oldGroupId = asset.monitoredGroupIds.size() > 0 ? asset.monitoredGroupIds.get(0) : 0;

        synchronized (AppParams.groups) {
            // Re-entering the same primary group is a no-op for non-dispatcher assets. For
            // dispatchers it is a no-op only when the sorted group set is unchanged, so a change
            // in scan groups alone still goes through.
            if (oldGroupId == groupMonitoring.groupId) {
                isPrimaryGroup = true;

                if (asset.assetType != AssetType.Dispatcher) {
                    SDebug.Error(LOG_TAG, "stop broadcasting OnGroupMonitoringHandler because already");
                    return;
                } else {
                    ArrayList<Long> mAssets = new ArrayList<>();

                    mAssets.addAll(asset.monitoredGroupIds);

                    ArrayList<Long> newAssets = new ArrayList<>();
                    newAssets.addAll(groupMonitoring.scanGroupsIds);
                    // The primary group is appended so newAssets can be compared with
                    // monitoredGroupIds, which also holds the primary id. For example, primary 5
                    // with scans [7, 3] gives [3, 5, 7] on both sides when nothing changed.
                    if (!newAssets.contains(groupMonitoring.groupId)) {
                        newAssets.add(groupMonitoring.groupId);
                    }

                    Collections.sort(mAssets);
                    Collections.sort(newAssets);
                    if (Arrays.equals(mAssets.toArray(), newAssets.toArray())) {

                        SDebug.Error(LOG_TAG, "stop broadcasting OnGroupMonitoringHandler because nothing changed on dispatcher");
                        return;
                    }
                }
            }

            for (Group g : AppParams.groups) {

                // On a primary-group change, the asset is only moved out of the old group and into
                // the new one. The old group is kept when it is still listed among the scan
                // groups.
                if (!isPrimaryGroup) {
                    if (g.id == oldGroupId && !groupMonitoring.scanGroupsIds.contains(g.id)) {
                        g.monitoringAssetsIds.remove(Long.valueOf(asset.id));
                    }

                    if (g.id == groupMonitoring.groupId && !g.monitoringAssetsIds.contains(asset.id)) {
                        g.monitoringAssetsIds.add(asset.id);
                    }
                } else {
                    g.monitoringAssetsIds.remove(Long.valueOf(asset.id));

                    if ((groupMonitoring.scanGroupsIds.contains(g.id) || groupMonitoring.groupId == g.id)) {
                        g.monitoringAssetsIds.add(asset.id);
                    }
                }
            }
        }

        asset.monitoredGroupIds.clear();
        asset.monitoredGroupIds.add(groupMonitoring.groupId);
        for (long id : groupMonitoring.scanGroupsIds) {
            if (!asset.monitoredGroupIds.contains(id))
                asset.monitoredGroupIds.add(id);
        }

        SMisc.notifyBroadcast(context, "ASSET_CHANGED_GROUP");
    }

    private void OnPollRequestReceivedHandler(String pollId) {
        getSocketIoPModule().sendPollResponse(AppParams.loggedUser.asset, getLocationModule().getLastLocation(), pollId);
    }

    private void OnFileReceivedHandler(com.quabevel.classes.File file) {
        // Files the logged asset sent itself are ignored. The notification uses the fixed text
        // "Image" with an empty file path.
        if(file.getFromSipId() == AppParams.loggedUser.asset.sipId) return;
        Long senderSipId = file.getFromSipId();
        AppParams.FindAssetFromSIPId(senderSipId);
        TextMessage textMessage = new TextMessage();
        textMessage.message = "Image";
        textMessage.setTimeGMT(new Date().getTime());
        textMessage.status = TextMessage.Status.UNREAD;
        textMessage.fileExtension = file.getExtension();
        textMessage.filePath = "";
        SMisc.notifyBroadcast(context, "TEXT_MESSAGE_RECEIVED", textMessage);
        DisplayTextNotification(textMessage);
        storeUnreadCountPerSender(textMessage);
        acknowledgeTextMessage(senderSipId.longValue(), "file");
    }

    private void OnEmergencyAckReceivedHandler(EmergencyAck emergencyAck) {
        if (emergencyAck == null) return;

        if (AppParams.loggedUser != null) {
            if (emergencyAck.assetId == AppParams.loggedUser.asset.id) {
                if (manDownModule != null && manDownModule.getManDownState() == ManDownState.TRIGGERED) {
                    manDownModule.acknowledgeManDown();
                }

                loggedUser.asset.lastStatus.isEmergency = false;
                AppParams.loggedUser.asset.lastStatus.isEmergency = false;
                CreateLinxNotification(AppParams.loggedUser);
                NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED",
                        EmergencyType.NO_EMERGENCY.getValue());
            } else {
                Asset asset = AppParams.FindAssetFromId(emergencyAck.assetId);
                if (asset != null && asset.lastStatus != null) {
                    asset.lastStatus.isEmergency = false;
                    SMisc.notifyBroadcast(context, "ASSET_EMERGENCY_ACK", asset);
                }
            }
        }
    }

    private void OnEmergencyReceivedHandler(Emergency emergency) {
        if (emergency == null) return;

        if (mainActivity != null && emergency.getUserId() == AppParams.loggedUser.asset.id) {
            loggedUser.asset.lastStatus.isEmergency = true;
            AppParams.loggedUser.asset.lastStatus.isEmergency = true;
            CreateLinxNotification(AppParams.loggedUser);
            NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED",
                    EmergencyType.REGULAR.getValue());
            mainActivity.updateEmergencyUI();
        } else {
            Asset asset = AppParams.FindAssetFromId(emergency.getUserId());
            if (asset != null && asset.lastStatus != null) {
                asset.lastStatus.isEmergency = true;
                SMisc.notifyBroadcast(context, "ASSET_EMERGENCY", asset);
                NotifyReceivedEmergency(SMisc.getString(R.string.t2s_sent_emergency_alert, asset.name));
            }
        }
    }

    private void NotifyReceivedEmergency(String text) {
        final String TAG = LOG_TAG + "_NotifyReceivedEmergency";

        if (loggedUser.features.hasNotifyReceivedEmergency) {
            SDebug.Error(TAG, "logged user has notify-received-emergency feature to notify : '" + text + "'");

            NotificationModule.showAlertEmergencyNotification(context, SMisc.getString(R.string.t2s_title_emergency_alert), text);

            if (vocalNotificationsModule != null) {
                vocalNotificationsModule.onReceivedEmergency(text);
            } else {
                SDebug.Error(TAG, "vocalNotificationsModule is null");
            }
        } else {
            SDebug.Error(TAG, "logged user has NO notify-received-emergency feature to notify : '" + text + "'");
        }
    }
    
    /**
     * Handle a location change event.
     * <p>
     * Queue the new location and check it for alert events.
     * <p>
     * 
     * @param location
     *            New location chosen by the location manager
     */
    private void onLocationChangedHandler(final Location location) {
        if (loggedUser != null && loggedUser.features == null) {
            SDebug.Error(LOG_TAG, "onLocationChangedHandler: Missing features ");
        }

        if (location != null && !isLocationDriftingFrom(lastLocation, location)) {
            locationQueue.addLocation(new LocationData(location, AppParams.detectedActivity, getNearestBeacon()));

            lastLocation = location; // used for drift detection
            lastLocationTime = new Date();

            if (loggedUser != null && loggedUser.features != null) {
                AppParams.loggedUser.asset.lastStatus.position = new Position(lastLocation.getLatitude(), lastLocation.getLongitude());
                CheckLocationForEvents(location);
            }

        }
    }

    private boolean isLocationDriftingFrom(Location lastLocation, Location location) {
        if (lastLocation == null) {
            return false;
        }

        String activityType = ActivityRecognitionLocationProvider.getActivityString(AppParams.detectedActivity.getType());
        long diffInSeconds = 0;

        long distanaceInMeters = LocationHelper.distanceInMeters(lastLocation, location);
        if (lastLocation != null && location != null) {
             diffInSeconds = Math.abs(location.getTime() - lastLocation.getTime());
            diffInSeconds = TimeUnit.SECONDS.convert(diffInSeconds, TimeUnit.MILLISECONDS);
        }
        SDebug.Error(LOG_TAG, "IsLocationDrifting: activityType = " + activityType + " distanaceInMeters = " + distanaceInMeters + " diff in seconds:" + diffInSeconds);

        if ((activityType.equals("STILL")) || (activityType.equals("WALKING")) || (activityType.equals("ON_FOOT"))) {
            if (distanaceInMeters < 10) {
                return diffInSeconds < 120;
            }
        }

        return false;
    }

    /**
     * Checks if the new location generates any alerts (geofences, landmarks or speeding)
     * and generate them if needed
     *
     * @return true if an alert was generated, false otherwise.
     */
    private boolean CheckLocationForEvents(final Location location) {
        if (getLocationModule() == null) {
            return false;
        }

        final Location prevLocation = getLocationModule().previousValidLocation;

        if (location == null || prevLocation == null || location.getLatitude() == 0 && location.getLongitude() == 0 || prevLocation.getLatitude() == 0 && prevLocation.getLongitude() == 0) {
            SDebug.Error(LOG_TAG, "checkLocationForEvents: " + (location == null ? "null location" : "") + ((prevLocation == null ? "null prevLocation" : "")) + "[0,0] location or prevLocation");
            return false;
        }

        final boolean[] isGeneratingAlert = {false};

        // each alert plays its sound first (if enabled) and then the vocal notification
        new AlertsModule(AppParams.loggedUser.alertDefinitions, location, prevLocation, new AlertsModule.AlertsListener() {
            @Override
            public void onGeofenceAlert(final AlertDefinition alert, final Geofence geofence, final boolean isMovingIn) {
                isGeneratingAlert[0] = true;

                if (com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_alert_events", true)) {
                    AudioModule.playNewSound(context, R.raw.alert_geofence, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (vocalNotificationsModule != null)
                                vocalNotificationsModule.onGeofenceAlert(alert, geofence, isMovingIn);
                        }
                    });
                } else {
                    if (vocalNotificationsModule != null)
                        vocalNotificationsModule.onGeofenceAlert(alert, geofence, isMovingIn);
                }
            }

            @Override
            public void onLandmarkAlert(final AlertDefinition alert, final Landmark landmark, final boolean isNear) {
                isGeneratingAlert[0] = true;

                if (com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_alert_events", true)) {
                    AudioModule.playNewSound(context, R.raw.alert_landmark, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (vocalNotificationsModule != null)
                                vocalNotificationsModule.onLandmarkAlert(alert, landmark, isNear);
                        }
                    });
                } else {
                    if (vocalNotificationsModule != null)
                        vocalNotificationsModule.onLandmarkAlert(alert, landmark, isNear);
                }
            }

            @Override
            public void onSpeedingAlert(final AlertDefinition alert) {
                isGeneratingAlert[0] = true;

                if (com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_alert_events", true)) {
                    AudioModule.playNewSound(context, R.raw.alert_speeding, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (vocalNotificationsModule != null)
                                vocalNotificationsModule.onSpeedingAlert(alert, (int) location.getSpeed(), AppParams.loggedUser.settings.isMph);
                        }
                    });
                } else {
                    if (vocalNotificationsModule != null)
                        vocalNotificationsModule.onSpeedingAlert(alert, (int) location.getSpeed(), AppParams.loggedUser.settings.isMph);
                }
            }
        });

        return isGeneratingAlert[0];
    }

    /*
    * Generate unread messages count for showing the unread number in list of messages
    * The HashMap stores as a key the sender and as a value the count of unread messages
    * Example: key = 2, value = 1; key = 12, value = 5
     */
    private void storeUnreadCountPerSender(TextMessage message) {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();
        Type countsUnreadMessageType  = new TypeToken<HashMap<Long, Long>>() {}.getType();
        HashMap<Long, Long> countUnreadMessages;
        Gson gsonCount = new Gson();
        String countNotificationsValue = com.quabevel.helpers.PreferenceHelper.getSettingValue("notif_count_with_user", "");
        countUnreadMessages = gsonCount.fromJson(countNotificationsValue, countsUnreadMessageType );

        if (message.status == TextMessage.Status.UNREAD) {
            if (countUnreadMessages != null) {
                if (countUnreadMessages.containsKey(message.sender_asset_id )) {
                    for(long key : countUnreadMessages.keySet()) {
                        if (message.sender_asset_id == key) {
                            long value = countUnreadMessages.get(key);
                            countUnreadMessages.put(message.sender_asset_id, value + 1);

                            com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("notif_count_with_user", gson.toJson(countUnreadMessages, countsUnreadMessageType ));
                        }
                    }
                } else {
                    countUnreadMessages.put(message.sender_asset_id, 1L);
                    com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("notif_count_with_user", gson.toJson(countUnreadMessages, countsUnreadMessageType ));
                }
            } else {
                HashMap<Long, Long> init = new HashMap<Long, Long>();
                init.put(message.sender_asset_id, 1L);
                com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("notif_count_with_user", gson.toJson(init, countsUnreadMessageType ));
            }
        }
    }
    
    private void OnSipRegistrationReceivedHandler(RegistrationStatus status) {
        if (status != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
            if (getVoIPModule() != null) {
                getVoIPModule().resetLists();
            }
        }

        CreateLinxNotification(AppParams.loggedUser);

        if (AppParams.currentGroupCall != null &&
                AppParams.currentGroupCall.pttState == PTTState.IN_PROGRESS &&
                status != RegistrationStatus.REGISTRATION_SUCCESSFUL &&
                AppParams.selectedGroup != null) {

            if (AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {
                pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
            }
        }

    }

    private void ResetExternalAccessoryFlag() {
        // reset the external accessory push flag
        pushed = false;
    }
    
    private boolean shouldHandleCall(PTTSignaling signaling) {
        return (signaling.isGroup && signaling.destinationSipId == AppParams.selectedGroup.sipId) ||
                (!signaling.isGroup &&
                ((signaling.destinationSipId == AppParams.loggedUser.asset.sipId) || signaling.assetSipId == AppParams.loggedUser.asset.sipId)
                );
    }

    private void onDynamicLandmarkRequestHandler(AlertDefinition landmarkDynamicAlert) {
        if (landmarkDynamicAlert == null) return;

        boolean found = false;
        for (AlertDefinition alert : AppParams.loggedUser.alertDefinitions) {
            if (alert.id == landmarkDynamicAlert.id) {
                // update it
                alert.isDeactivated = landmarkDynamicAlert.isDeactivated;
                alert.assetIds.clear();
                alert.assetIds.addAll(landmarkDynamicAlert.assetIds);
                alert.landmarkRangeInMiles = landmarkDynamicAlert.landmarkRangeInMiles;
                found = true;
                break;
            }
        }
        if (!found) {
            AppParams.loggedUser.alertDefinitions.add(landmarkDynamicAlert);
        }
    }

    /**
     * This method is called when the user enters into Ad Hoc leaves the ad hoc or receive new ad hoc
     * @param receivedAdHoc the received ad hoc group
     */
    private void onAdHocGroupCreatedHandler(AdHocGroup receivedAdHoc) {
        final String TAG = LOG_TAG + "_onAdHocGroupCreatedHandler ";
        SDebug.Error(TAG, "adHoc group :" + receivedAdHoc.toString());
        boolean isLoggedUserHisAssetInTheGroupCreated;
        boolean existGroupAdHocInAppParams = false;
        boolean allowsToForceJoin = false;


        if (AppParams.loggedUser != null) {
            isLoggedUserHisAssetInTheGroupCreated = receivedAdHoc.assetIds.contains(AppParams.loggedUser.assetId);
        } else {
            isLoggedUserHisAssetInTheGroupCreated = false;
        }
                
        boolean inCall = isCurrentGroupInTwoWayCall();
        if (AppParams.loggedUser != null && isLoggedUserHisAssetInTheGroupCreated) {
            for (final Group group : AppParams.groups) {
                if (group.id == receivedAdHoc.id) {
                    receivedAdHoc.name = group.name;
                    receivedAdHoc.sipId = group.sipId;

                    existGroupAdHocInAppParams = true;
                    break;
                }
            }
       } else {
            allowsToForceJoin = true;
            SDebug.Error(TAG, "Received addHoc group that users where added" + receivedAdHoc.toString());

            for (Group group : AppParams.groups) {
                if (group.id == receivedAdHoc.id) {
                    receivedAdHoc.name = group.name;
                    receivedAdHoc.sipId = group.sipId;
                    group.assetIds.addAll(receivedAdHoc.assetIds);
                    group.monitoringAssetsIds.addAll(receivedAdHoc.assetIds);
                    existGroupAdHocInAppParams = true;
                    SMisc.notifyBroadcast(context, "ASSET_CHANGED_GROUP");
                    break;
                }
            }
        }

        /***
         * If the ad hoc group is not known yet
         * the group will be added
         */
        if (existGroupAdHocInAppParams == false) {
            Group groupAdhoc = new Group();
            groupAdhoc.id = receivedAdHoc.id;
            groupAdhoc.name = receivedAdHoc.name;
            groupAdhoc.assetIds = receivedAdHoc.assetIds;
            groupAdhoc.sipId = receivedAdHoc.sipId;
            groupAdhoc.isAdHoc = true;
            groupAdhoc.isForceJoin = false;
            AppParams.groups.add(groupAdhoc);

            SMisc.notifyBroadcast(context, "REFRESH_GROUPS");

            restService.getGroup(groupAdhoc.id, new IRest.GroupResponse() {
                @Override
                public void onSuccess(Group group) {
                    Group groupAdHoc = AppParams.FindGroupFromId(receivedAdHoc.id);
                    if (groupAdHoc != null) {
                        groupAdHoc.assetIds = group.assetIds;
                        groupAdHoc.monitoringAssetsIds = group.monitoringAssetsIds;
                    }
                }

                @Override
                public void onFailed(String message) {
                }
            });
        }

        if (allowsToForceJoin) {
            return;
        }

        /***
         * Stay in the current call if it has a higher priority than the ad hoc group
         */
        if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.priority < receivedAdHoc.groupCallPriority && AppParams.currentGroupCall.isInCall()) {
            SDebug.Error(TAG, "can't move to the new adhoc due to lower priority ");
            return;
        }

        if(!inCall) {
            if(AppParams.currentGroupCall != null &&
                    AppParams.currentGroupCall.isInCall() &&
                    AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {

                // End the current group call if the current call is a standard call
                pttModule.OnPTTStopFinish(AppParams.selectedGroup.sipId);

                ResetExternalAccessoryFlag();
            }
        }

        // if currently in private call, drop it
        if(isPrivateInCall())
            pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);


    }

    private void checkIfAdHocGroupIsAvailable(Group group) {
        synchronized (AppParams.groups) {

            Group existingGroup = checkAdHocGroupPresent(group);

            boolean foundExistingAdHoc = (existingGroup != null);

            if (!foundExistingAdHoc) {
                AppParams.groups.add(group);
                onGroupsChangedHandler(AppParams.groups);
                foundExistingAdHoc = true;
                existingGroup = group;

                if (group.sipId == -1) {
                    Group tmpGroup = AppParams.FindGroupFromId(group.id);
                    group.sipId = (tmpGroup != null) ? tmpGroup.sipId : -1;
                    group.name = (tmpGroup != null) ? tmpGroup.name : "";
                }
            }

            if (foundExistingAdHoc && (AppParams.selectedTab == "PRIVATE"
                    || (AppParams.selectedTab == "GROUP" && AppParams.selectedGroup != null && AppParams.selectedGroup.id != group.id))) {
                boolean isForceJoin = (group instanceof AdHocGroup) && ((AdHocGroup)group).forceJoin;

                if (isForceJoin && (AppParams.currentGroupCall != null)) {
                    if (AppParams.currentGroupCall.toGroupId != group.id
                            && com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_ad_hoc", true)) {
                        Notification notification = NotificationModule.createAdHocForceJoinNotification(context, existingGroup);
                        myNotificationManager.notify(NotificationModule.NOTIFICATION_AD_HOC, notification);
                    }
                }

                if (group.isForceJoin) {
                    existingGroup.isForceJoin = true;
                }

                SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", existingGroup);
            }

        }
    }

    private Group checkAdHocGroupPresent(Group group) {
        for (Group tmpGroup : AppParams.groups) {
            if (tmpGroup.sipId == group.sipId) {
                return tmpGroup;
            }
        }

        return null;
    }

    private boolean isCurrentGroupInTwoWayCall() {
        Call call = null;
        if (getVoIPModule() != null) {
            call = getVoIPModule().getCall(AppParams.selectedGroup.sipId);
        }

        return (call != null && call.alertAction != null && call.alertAction.isEmergencyCall() && call.alertAction.assetIds.contains(AppParams.loggedUser.assetId));
    }

    //Ad Hoc stuff

    private void onAdHocGroupForceJoin(AdHocGroup adHocGroup){
        String TAG = LOG_TAG + "_onAdHocGroupForceJoin ";
        SDebug.Error(TAG, "adHoc group: " + adHocGroup.toString());

        // A lower priority number on the current call than on the ad hoc group means the current
        // call outranks it, so an active call keeps the user where they are.
        if(AppParams.currentGroupCall!=null &&
                AppParams.currentGroupCall.priority<adHocGroup.groupCallPriority &&
                AppParams.currentGroupCall.isInCall()){
            SDebug.Error(TAG, "can't move to the new adhoc due to lower priority ");
            return;
        }

        // check to prevent moving from one ad hoc group to another ad hoc of same group
        if (AppParams.selectedTab == "GROUP" && AppParams.selectedGroup != null && AppParams.selectedGroup.id == adHocGroup.id) {
            SDebug.Error(TAG, "Prevent moving to the new adHoc because already there");
            return;
        }

        boolean isCurrentGroupInTwoWayCall = isCurrentGroupInTwoWayCall();

        //Can't change category when emergency
        if (!isCurrentGroupInTwoWayCall) {
            if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.isInCall() &&
                    AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {
                pttModule.OnPTTStopFinish(AppParams.selectedGroup.sipId); //simulate PTT UP
                ResetExternalAccessoryFlag();
            }
        }

        if (isPrivateInCall()) {
            pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);
        }

        //no sipId given, take sipId and name from the matching group
        if (adHocGroup.sipId == -1) {
            Group g = AppParams.FindGroupFromId(adHocGroup.id);
            adHocGroup.sipId = g != null ? g.sipId : -1;
            adHocGroup.name = g != null ? g.name : "";
        }

        adHocGroup.forceJoin = true;
        adHocGroup.isFromDialog = true;

        if (!isCurrentGroupInTwoWayCall) {
            checkIfAdHocGroupIsAvailable(adHocGroup);
        }
    }

    private void onAdHocGroupDeleted(AdHocGroup adHocGroup){

        // When the logged user is not a member of the deleted ad hoc group, only the member lists
        // of the base group are restored and the group stays in the list.
        if(AppParams.loggedUser!=null && !adHocGroup.assetIds.contains(AppParams.loggedUser.assetId)){
            // take the original group name and sipId back into the ad hoc group
            Group aGroup = null;
            for(Group group : AppParams.groups) {
                if(group.id == adHocGroup.id){
                    aGroup = group;
                    adHocGroup.name = aGroup.name;
                    adHocGroup.sipId = aGroup.sipId;
                    break;
                }
            }


            if(aGroup!= null) {
                // Remove the ad hoc assets ids from the original group
                aGroup.assetIds.removeAll(adHocGroup.assetIds);
                aGroup.monitoringAssetsIds.removeAll(adHocGroup.assetIds);
                SMisc.notifyBroadcast(context, "ASSET_CHANGED_GROUP");
            }
            return;
        }
        if (AppParams.currentGroupCall != null) {
            if (AppParams.currentGroupCall.toGroupId == adHocGroup.id && AppParams.currentGroupCall.isInCall() &&
                    AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {

                // If current group is in a two-way call acknowledge the emergency
                if(isCurrentGroupInTwoWayCall()) {
                    if(mainActivity != null) {

                        mainActivity.acknowledgeEmergencyUI();
                    }

                    sendEmergencyAckToHub(EmergencyType.REGULAR);
                }

                pttModule.OnPTTStopRequestHandler(adHocGroup.sipId);
                SMisc.notifyBroadcast(context, "PTT_STOP_REQUEST", adHocGroup.sipId);
            }
        }

        boolean showChangeDefaultGroupMessage = false;
        // A new default group is only chosen when there is no current call, or the deleted group
        // is the one currently being called.
        showChangeDefaultGroupMessage = AppParams.currentGroupCall != null && AppParams.currentGroupCall.toGroupId != adHocGroup.id;
        //Just remove from "AppParams.groups" list

        boolean found = false;
        Group foundedGroup = null;
        Group newDefaultGroup = null;

        // The first voice group other than the deleted one becomes the new default candidate.
        for(Group group : AppParams.groups) {
            if (group.id == adHocGroup.id) {
                found = true;
                foundedGroup = group;
                continue;
            } else if(!showChangeDefaultGroupMessage && newDefaultGroup == null && group.isVoiceGroup) {
                newDefaultGroup = group;
            }
        }

        if(found) {
            AppParams.groups.remove(foundedGroup);
            if (foundedGroup.isMessage){
                // Message-capable groups also feed the last-messages list, which has to be rebuilt
                // after removal.
                updateLastMessagesAfterGroupsChanged(AppParams.groups);
            }
        }

        if(newDefaultGroup != null){
            SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", newDefaultGroup);
        }

    }

    //Alert Action stuff

    private void onAlertAction(AlertAction alertAction){

        SDebug.Error(LOG_TAG, "onAlertAction : " + alertAction.toString());

        Group group = null;
        if(alertAction.groupIds.size() > 0){
            group =  AppParams.FindGroupFromId(alertAction.groupIds.get(0));
        }

        if(group == null) {
            SDebug.Error(LOG_TAG, "Received alert-action with null group");
            return;
        }

        Call myAlert = null;
        // myAlert stays null when no VoIP module exists; the checks below then skip the per-call
        // rules.
        if(getVoIPModule() != null)
        	 myAlert = getVoIPModule().getCall(AppParams.selectedGroup.sipId);

        // An alert action for a group other than the current one is ignored
        // while the current group is under my emergency, or only removed
        // when it ends while the current group is in a call

        if(group != null && myAlert != null) {

            // While my own emergency is active in the current group, actions from other assets for
            // other groups are ignored so the user is not moved away.
            if (myAlert.alertAction != null && myAlert.alertAction.assetIds.contains(AppParams.loggedUser.assetId) &&
                    alertAction.assetId != AppParams.loggedUser.assetId && group.id != myAlert.toGroupId) {
                SDebug.Error(LOG_TAG, "Alert action received for another group while current one under emergency by me");
                return;
            }

            if(alertAction.isCallEnd() && myAlert.isInCall()) {
                if(group.id != myAlert.toGroupId) {

                    if(getVoIPModule() != null)
                    	getVoIPModule().removeAlertAction(group.id, alertAction);

                    SMisc.notifyBroadcast(context, "REFRESH_GROUPS");

                    SDebug.Error(LOG_TAG, "Received alert action end while current group under call");
                    return;
                }
            }
        }



        // An asset without the voice feature cannot join an emergency call it is listed in.
        if(AppParams.loggedUser != null && !AppParams.loggedUser.features.hasVoice &&
                alertAction.assetIds.contains(AppParams.loggedUser.assetId) &&
                (alertAction.isEmergencyCall() )){

            SDebug.Error(LOG_TAG, "Received alert action for call but this asset doesn't have voice feature!!");
            return;
        }

        // Every later priority check reads AppParams.currentGroupCall without a null test, so an
        // emergency call with no current call must stop here.
        if(AppParams.currentGroupCall == null && (alertAction.isEmergencyCall())){
            SDebug.Error(LOG_TAG, "Received alert action for call but this asset doesn't have voice feature!!");
            return;
        }


        if(alertAction.isEmergencyCall() || alertAction.isCallEnd()){
            // Dont require to change between groups by priority on emergency-call-end event!!
            boolean requireToChange = false;

            // The current call keeps the line only while it is in a call, its priority number is
            // below the action's and the action is not a call end; a smaller number therefore wins
            // here. Every call-end action takes the change path.
            if((AppParams.currentGroupCall.isInCall() && AppParams.currentGroupCall.priority < alertAction.priority&& !alertAction.isCallEnd())){
                requireToChange = false;
            }else {
                requireToChange = true;
            }

            if(!requireToChange){ // means that current call has higher priority
                //Dont change groups
                SDebug.Error(LOG_TAG, "Received alert-action but don't have to change due to priority");

                Toast.makeText(context, "Alert action has lower priority than current group call", Toast.LENGTH_SHORT).show();
                if(group != null && getVoIPModule() != null) {
                    // update it!
                    if(!alertAction.isCallEnd()) {
                        getVoIPModule().addAlertAction(group.id, alertAction);
                    } else {
                        getVoIPModule().removeAlertAction(group.id, alertAction);
                    }

                    if(group.id == AppParams.selectedGroup.id) {
                        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", myAlert);
                    }

                }
                return;
            }


            if(alertAction.isEmergencyCall() && alertAction.isTwoWayCall() ){
                // State 1 marks the emergency as up, and is set even when another asset raised
                // this two-way emergency.
                if(emergencyModule != null && emergencyModule.state != 1){
                    //User is being redirected to a new two way emergency call-group
                    emergencyModule.setState(1); //Emergency is up even if I was not the one who initiated it
                }
            }


            // Do-not-disturb is turned off so the emergency audio can be heard.
            if(AppParams.isDnd()) onDndChanged(false);

            final boolean groupIsInCall = AppParams.currentGroupCall != null && AppParams.currentGroupCall.fromUserId == AppParams.loggedUser.assetId &&
                    							AppParams.currentGroupCall.isInCall() && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority);
            
            // The local group call is released in two cases: a new emergency arrives and my asset
            // is not already in the current call's alert action, or my own emergency ends and the
            // action lists no assets left.
            final boolean endGroupCall = groupIsInCall && ((!alertAction.isCallEnd() && (myAlert.alertAction == null || !myAlert.alertAction.assetIds.contains(AppParams.loggedUser.assetId))) ||
                    (alertAction.isCallEnd() && alertAction.assetId == AppParams.loggedUser.assetId && alertAction.assetIds.size() == 0));

            if(endGroupCall){
                if(alertAction.assetId == AppParams.loggedUser.assetId){
                    Toast.makeText(context, "Ending group call due to emergency call", Toast.LENGTH_SHORT).show();
                    if(getVoIPModule() != null)
                    	getVoIPModule().updateCallState(AppParams.currentGroupCall.toGroupSipId, PTTState.IDLE);
                    getSocketIoPModule().sendPttRelease( AppParams.currentGroupCall.pttSignaling, pttModule.getUnmutedTime(), pttModule.getMutedTime(), pttModule.getPTTAcceptReceivedTime());
                }
            }

            if(group != null && getVoIPModule() != null) {
                // update it!
                if(!alertAction.isCallEnd()) {
                    getVoIPModule().addAlertAction(group.id, alertAction);
                } else {
                    getVoIPModule().removeAlertAction(group.id, alertAction);
                }


                Call alertsCall = null;
                if(getVoIPModule() != null)
                	alertsCall = getVoIPModule().getCall(group.sipId);

                if (alertsCall != null) {
                    group.isInEmergency = alertsCall.alertAction != null && alertsCall.alertAction.assetIds.size() > 0;
                    SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
                }

            }


            //Check the individual call is in progress!
            if(AppParams.selectedVoiceAsset != null && !alertAction.isCallEnd()){
                long opponentSipId = AppParams.selectedVoiceAsset.sipId;
                Call call = null;
                if(getVoIPModule() != null)
                	call = getVoIPModule().getCall(opponentSipId);

                // The private call is only ended when this asset may end it and the action's
                // priority number is lower than the call's, so it outranks the call.
                boolean endIndividualCall = (call != null && (call != null && call.isInCall() && call.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority) && alertAction.priority < call.priority));

                if(endIndividualCall){
                    Toast.makeText(context, "Ending call due to emergency call", Toast.LENGTH_SHORT).show();
                    getSocketIoPModule().sendPttRelease( call.pttSignaling, pttModule.getUnmutedTime(), pttModule.getMutedTime(), pttModule.getPTTAcceptReceivedTime());
                   if(getVoIPModule() != null) getVoIPModule().updateCallState(opponentSipId, PTTState.IDLE);
                    call.pttState = PTTState.IDLE;
                    call.pttSignaling.isPressed = false;
                    SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
                }

            }


            if(alertAction.isCallEnd() && group != null){

                // Ending my own emergency releases the group call as if PTT were let go.
                if(endGroupCall && alertAction.assetId == AppParams.loggedUser.assetId){
                    pttModule.OnPTTStopFinish(group.sipId); //simulate fake PTT up
                    ResetExternalAccessoryFlag();
                }else if(myAlert != null && myAlert.isInCall() && myAlert.getFromAssetId()== AppParams.loggedUser.assetId){
                    //If I am initiating a call, do not make the GUI unclickable because of (emergency call end from a different asset)
                    SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", myAlert);
                    return;
                } else if(myAlert != null){

                    myAlert.alertAction = alertAction;

                    SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", myAlert);


                }

            }else if(group != null) {


                //Cancel the pending group change when the alert action overrides it
                if(isWaitingForEnterGroupResponse && (AppParams.selectedGroup.sipId!= toChangeGroupSipId || group.sipId != toChangeGroupSipId)){

                    Call toChange = getVoIPModule().getCall(toChangeGroupSipId);

                    if(toChange  == null || (toChange.alertAction != null && !toChange.alertAction.assetIds.contains(AppParams.loggedUser.assetId)) || alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {
                        cancelCurrentAudioEnterGroup();
                    }
                }

                // The group is changed only when it is not already selected, or a change is still
                // pending.
                if(AppParams.selectedGroup.id == group.id && !isWaitingForEnterGroupResponse) {

                    SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", myAlert);
                } else {
                    onDefaultGroupChangeRequestHandler(group);
                }

                if(getVoIPModule() != null) {
                    // check if we are part on it
                    if (AppParams.loggedUser != null && alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {
                        // Stop the playing notification if the pref setting is set
                        boolean isAlarmAutoStop = com.quabevel.helpers.PreferenceHelper.getSettingValue("cyrn_auto_silent_alert_action", true);
                        if(isAlarmAutoStop) {
                            AudioModule.stopCyrnAlert();
                        }
                        getVoIPModule().updateMicAndSpeakerForCall(group.sipId);
                    } else {
                        // Listeners outside the alert action get different mic and speaker flags
                        // than members.
                        getVoIPModule().updateMicAndSpeakerForCall(group.sipId, false, true);
                    }
                }

            } else {
                SDebug.Error(LOG_TAG, "AlertAction received for a group that's not in my list or empty group list");
            }

        }
    }

    public void onDndChanged(boolean dndStatus) {
        onDndHandler(dndStatus);
    }


    private void onDndHandler(boolean dndStatus){

        //Send new dnd status
        if(AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
            getSocketIoPModule().sendAssetDND(AppParams.loggedUser.asset, dndStatus);
        }



        //Change status of current selected group call!
        AppParams.setDnd(dndStatus);

        if(AppParams.selectedGroup != null && getVoIPModule() != null){
                    if(dndStatus){
                    	// With DND on, mic and speaker are turned off after a 500 ms delay
                    	// argument.
                    	getVoIPModule().updateMicAndSpeakerForCall(AppParams.selectedGroup.sipId, false, false, 500);
                    }else {
						Call call = getVoIPModule().getCall(AppParams.selectedGroup.sipId);
						getVoIPModule().updateMicAndSpeakerForCall(AppParams.selectedGroup.sipId);
                    }
        


        }

        NotificationModule.broadcast(context, "DND_CHANGED", dndStatus ? "true" : "false" );
    }

    private void cancelCurrentAudioEnterGroup(){

        SDebug.Error(LOG_TAG, "cancelCurrentAudioEnterGroup");


        // Clearing both fields first means a late enter-group response no longer matches any
        // pending change.
        isWaitingForEnterGroupResponse = false;
        toChangeGroupSipId = 0;

        if(getRestService() != null) getRestService().cancelAudioEnterGroupRequest();
    }



    private void OnAssetDNDHandler(DND dnd){
        Asset as = AppParams.FindAssetFromId(dnd.assetId) ;
        if(as != null && as.lastStatus != null)
            as.lastStatus.isDnd = dnd.isDND;
    }

    private void OnAssetEnableDisableHandler(EnableDisable enableDisable){
        if(!enableDisable.isEnabled && enableDisable.assetId == AppParams.loggedUser.asset.id){
            // Saving 10006 lets the app report the disabled state on the next start.
            com.quabevel.helpers.PreferenceHelper.saveAppSetting("main_result", 10006);
            // APP_WAS_KILLED is a Boolean that starts as null; unboxing it here throws if it was
            // never assigned.
            if(APP_WAS_KILLED){
                showNotificationUserState(SMisc.getString(R.string.userDisabledTitle), SMisc.getString(R.string.userDisabled), NOTIFICATION_ID_DISABLED);
            }
            

            if(AppParams.loggedUser.asset.lastStatus.isEmergency){
                sendEmergencyAckToHub(EmergencyType.REGULAR);
            }

            //Fire event
            SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
        }
    }
    
    private void OnAssetStolenHandler(Stolen stolen){
    	if(AppParams.loggedUser == null)
    		return;
    	
    	SDebug.Error(LOG_TAG, "OnAssetStolenHandler ~ BS");
    	SDebug.Error(LOG_TAG, "Stolen: \n asset_id: " + stolen.assetId + "\n is stolen: " + stolen.isStolen);
        if(stolen.isStolen && stolen.assetId == AppParams.loggedUser.asset.id){
        	
        	//When stolen then stop the emergency state of the user if it is in emergency
        	if(AppParams.loggedUser.asset.lastStatus.isEmergency){
        		sendEmergencyAckToHub(EmergencyType.REGULAR);
            }
        	
        	// to send the location that the user is at while being stolen to
        	locationQueue.addLocation(new LocationData(getLocationModule().getLastLocation(), AppParams.detectedActivity, getNearestBeacon()));
        	
            // Saving 10007 lets the app report the stolen state on the next start.
            com.quabevel.helpers.PreferenceHelper.saveAppSetting("main_result", 10007);
            if(APP_WAS_KILLED) {
                showNotificationUserState(SMisc.getString(R.string.userStolenTitle), SMisc.getString(R.string.userStolen), NOTIFICATION_ID_STOLEN);
            }
            //Fire event
            SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
        }
    }

    private boolean hasAlertAction(){
        // Returns true as soon as any alert definition of the user carries an alert action.
        for(AlertDefinition lAlertDefinition : AppParams.loggedUser.alertDefinitions){
            if(lAlertDefinition.hasAlertAction){ return true; }
        }
        return false;
    }

    public void onEmergencyRequest(EmergencyType type){

        // Sip-button emergency types go straight to the hub; only the in-app types pass through
        // the emergency module.
        if(type != EmergencyType.REGULAR && type != EmergencyType.CYRN){
            //User pressed one of the emergency sip-buttons
            sendEmergencyToHub(type);
        }else{
            //User pressed the emergency button inside the app
            if(emergencyModule != null){
                emergencyModule.sendEmergency(type, hasAlertAction());
            }
        }

    }

    public void onEmergencyAckRequest(EmergencyType type) {
        // Only in-app types are acknowledged here; other types are ignored.
        if(type == EmergencyType.REGULAR || type == EmergencyType.CYRN){
            //User pressed the ACK inside the app
            if(emergencyModule != null)
                emergencyModule.sendEmergencyAck(type, hasAlertAction());
        }
    }

    private void sendEmergencyToHubWithCheck(EmergencyType type) {

        if (!isAllowedToSendEmergencyEvents(type)) {
            return;
        }

        // tell the user that the emergency was sent
        Toast.makeText(context, SMisc.getString(R.string.emergencySent), Toast.LENGTH_SHORT).show();

        sendEmergencyToHub(type);
    }

    private void sendEmergencyAckToHubWithCheck(EmergencyType type) {

        if (!isAllowedToSendEmergencyEvents(type)) {
            return;
        }

        if(mainActivity != null)
            mainActivity.acknowledgeEmergencyUI();

        sendEmergencyAckToHub(type);
    }

    private boolean isAllowedToSendEmergencyEvents(EmergencyType type) {

        if(AppParams.loggedUser == null) {
            SDebug.Error(LOG_TAG, "There is no need to handle emergency up because there" +
                    "is no logged user");
            return false;
        }

        AlertDefinition ad = null;
        if(AppParams.loggedUser != null && AppParams.loggedUser.alertDefinitions != null)
            ad = AlertsModule.getEmergencyAlertDefinition(AppParams.loggedUser.alertDefinitions, false);

        // A regular emergency needs an emergency alert definition; other types may be sent without
        // one.
        if(ad == null && type == EmergencyType.REGULAR){
            Toast.makeText(context, SMisc.getString(R.string.no_regular_emergency), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    // call type 1 is group, 2 is private, 0 follows the selected tab
    private boolean isGroupCallType(ExternalButton externalButton){
        if(externalButton == null)
            return false;

        return externalButton.getCallType() == 1 || externalButton.getCallType() == 0 && AppParams.selectedTab == "GROUP";
    }

    private boolean isPrivateCallType(ExternalButton externalButton){
        if(externalButton == null)
            return false;

        return externalButton.getCallType() == 2 || externalButton.getCallType() == 0 && AppParams.selectedTab == "PRIVATE";
    }



    private void onExternalPTTDownHandler(ExternalButton externalButton){
        String TAG = LOG_TAG;
        SDebug.Error(TAG, "onExternalPTTDownHandler");

        if(externalButton == null)
            SDebug.Error(TAG, "onExternalPTTDownHandler null external button");

        if(AppParams.loggedUser == null){
            SDebug.Error(TAG, "There is no need to handle ptt down because thereis no logged user");
            return;
        }

        if(!isConnectedToVoiceAndHub()){
            AudioModule.onNoInternetConnection(context);
            return;
        }

        if(AppParams.isDnd()){
            SDebug.Error(TAG, "Unable to initiate ptt due to DND mode on");
            return;
        }

        if( isGroupCallType(externalButton))
            PTTStartGroupCall();
        else if(isPrivateCallType(externalButton))
            PTTStartPrivateCall();
    }



    public void onDeepLinkCalled(Intent intent){


        if(intent == null || intent.getAction() == null) {
            SDebug.Error(LOG_TAG, "onDeepLinkCalled called with null action");
            return;
        }

        if(!intent.getAction().equals(Intent.ACTION_VIEW)) {
            SDebug.Error(LOG_TAG, "onDeepLinkCalled not called with ACTION_VIEW action");
            return;
        }


        deepLinkIntent = intent;

        Uri selectedEntityUeri = intent.getData();

        if(selectedEntityUeri == null && AppParams.selectedGroup != null) {
            pttModule.OnPTTStartRequestHandler(AppParams.selectedGroup.sipId);
            return;
        }

        if(selectedEntityUeri != null){

            String format = selectedEntityUeri.getQueryParameter("callFormat");
            String name = selectedEntityUeri.getQueryParameter("name");

            if(format != null && format.toLowerCase().equals(SMisc.getString(R.string.group_call_entity))){
                if (name == null && AppParams.selectedGroup != null) {
                    pttModule.OnPTTStartRequestHandler(AppParams.selectedGroup.sipId);
                    return;
                }
                //not null
                else if (name != null) {
                    //set selected group
                    Group selectedGroup = AppParams.FindGroupFromName(name);
                    if (selectedGroup != null) {
                        SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", selectedGroup);
                        return;
                    }

                    if (name.toLowerCase().equals(SMisc.getString(R.string.assitant_terminate_call).toLowerCase()) && AppParams.selectedGroup != null) {
                        pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
                        return;
                    }
                }
            }
            else if(format != null && format.toLowerCase().equals(SMisc.getString(R.string.private_call_entity))){

                if(name != null) {
                    Asset privateAsset = AppParams.FindAssetFromName(name);
                    if (privateAsset != null) {
                        AppParams.selectedVoiceAsset = privateAsset;
                    }
                    else {
                        if (name.toLowerCase().equals(SMisc.getString(R.string.assitant_terminate_call).toLowerCase()) && AppParams.selectedVoiceAsset != null) {
                            pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);
                            return;
                        }
                    }
                }

                if(AppParams.selectedVoiceAsset != null) {
                    pttModule.OnPTTStartRequestHandler(AppParams.selectedVoiceAsset.sipId);
                    return;
                }
            }
        }
    }



    private void PTTStartPrivateCall() {
        if (AppParams.selectedVoiceAsset == null) {

            Asset firstContact = AppParams.getFirstOnlineContact();
            if(firstContact == null) {
                AudioModule.playNewSound(context, R.raw.no_default_contact);
                return;
            }else{
                AppParams.selectedVoiceAsset = firstContact;
                if(mainActivity != null && mainActivity.getCallsFragment() != null)
                    mainActivity.getCallsFragment().updatePrivateContact(firstContact);
            }
        }

        if(AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset != null) {
            pttModule.OnPTTStartRequestHandler(AppParams.selectedVoiceAsset.sipId);
        }
    }

    private void PTTStartGroupCall() {
        if(AppParams.selectedGroup == null) {
            Group firstTalkGroup = AppParams.getFirstTalkGroup();

            if (firstTalkGroup != null){
                AppParams.selectedGroup = firstTalkGroup;

                if(mainActivity != null && mainActivity.getCallsFragment() != null)
                    mainActivity.getCallsFragment().updateSelectedGroup(AppParams.selectedGroup);
            }
        }

        if(AppParams.currentGroupCall != null && AppParams.selectedGroup != null){
            pttModule.OnPTTStartRequestHandler( AppParams.selectedGroup.sipId);
        }
    }



    private void onExternalPTTUpHandler(ExternalButton externalButton){
        String TAG = LOG_TAG + "_onExternalPTTUpHandler";
        SDebug.Error(TAG, "inside function onExternalPTTUpHandler");

        if(externalButton == null) {
            SDebug.Error(TAG, "onExternalPTTUpHandler null external button");
            return;
        }

        if(AppParams.loggedUser == null){
            SDebug.Error(TAG, "There is no need to handle ptt up because thereis no logged user");
            return;
        }

        if(isGroupCallType(externalButton)) {
            if (isGroupInCall() || pttModule.isAcceptDenyRunning())
                pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
            else
                SDebug.Error(TAG, "cannot end group call");
        }
        else if(isPrivateCallType(externalButton)) {
            if(isPrivateInCall())
                pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);
            else
                SDebug.Error(TAG, "cannot end private call ");
        }
    }


    private void OnMessageNotificationClickedHandler(Long userId,boolean isGroup) {

        Asset user = null;
        Group group = null;

        if (isGroup){
            group = AppParams.FindGroupFromAssetId(userId);
        }
        else{
            user = AppParams.FindAssetFromAssetId(userId);
        }


        Type listType = new TypeToken<HashMap<Long,String>>() {}.getType();
        String json = com.quabevel.helpers.PreferenceHelper.getSettingValue("user_json", "");
        Gson gson = new Gson();
        final HashMap<Long, String> notifiedSenders = gson.fromJson(json, listType);

        if(isGroup  ){
            if(group == null) {
                group = new Group();
                group.id = userId;
                group.name = "Radio id " + userId;
            }
            NestedMessagesFragment.selectedGroup = group;
        }
        else if (notifiedSenders.size()==1){

            if(user == null) {
                user = new Asset(userId);
                user.id = userId;
                user.name = "Radio id " + userId;
            }
            NestedMessagesFragment.selectedContact = user;
        }


        com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif");
        com.quabevel.helpers.PreferenceHelper.clearSettingValue("user_json");
        com.quabevel.helpers.PreferenceHelper.clearSettingValue("notification_users_ids");
        com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif_count");



        myNotificationManager.cancel(NOTIFICATION_ID);

        final Group clickedGroup = group;
        final Asset clickedAsset = user;

        new CountDownTimer(200, 200) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                // notify chat window on conversation select

                if(isGroup){
                    String type = AppParams.GROUP;
                    Bundle extras = new Bundle();
                    extras.putLong("assetId", clickedGroup.id);
                    extras.putString("type", type);
                    SMisc.notifyBroadcast(context, AppParams.GET_SELECTED_CONVERSATION_MESSAGES,extras);
                    AppParams.selectedTextGroup = clickedGroup;

                    AppParams.selectedTextAsset =null;
                    AppParams.selectedTextAsset =null;

                    onConversationSelected(clickedGroup);

                    for(int i=0;i<AppParams.lastMessagesDictionary.size();i++)
                        if(AppParams.lastMessagesDictionary.get(i).isGroup)
                            if(AppParams.lastMessagesDictionary.get(i).groupId == clickedGroup.id)
                                AppParams.lastMessagesDictionary.get(i).unreadMessagesCount = 0;
                }
                else if (notifiedSenders.size()>1){
                    NestedMessagesFragment.newInstance(0);
                }
                else{
                    String type = AppParams.PRIVATE;
                    Bundle extras = new Bundle();
                    extras.putLong("assetId", clickedAsset.id);
                    extras.putString("type", type);
                    SMisc.notifyBroadcast(context, AppParams.GET_SELECTED_CONVERSATION_MESSAGES, extras);
                    AppParams.selectedTextAsset = clickedAsset;

                    AppParams.selectedTextGroup =null;

                    onConversationSelected(clickedAsset);

                    for(int i=0;i<AppParams.lastMessagesDictionary.size();i++)
                        if(AppParams.lastMessagesDictionary.get(i).sender_asset_id == clickedAsset.id)
                             AppParams.lastMessagesDictionary.get(i).unreadMessagesCount = 0;
                }
            }
        }.start();
    }

    private void onConversationSelected(Asset asset)
    {
        // IF CONVERSION IS FOR AN ASSET THEN REMOVE NOTIFICATION SETTINGS FOR IT

        // deserialize
        String  json = com.quabevel.helpers.PreferenceHelper.getSettingValue("user_json", "");
        if (!json.equals("")) {
            Type listType = new TypeToken<HashMap<Long, String>>() {}.getType();
            Gson gson = new Gson();
            HashMap<Long, String> pres = gson.fromJson(json, listType);

            for (Long userId : pres.keySet()) {

                if(userId.equals(asset.id)) {
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("user_json");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("notification_users_ids");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif_count");
                }
            }
        }

        myNotificationManager.cancel(NOTIFICATION_ID);
    }

    private void onConversationSelected(Group group){

        String   json = com.quabevel.helpers.PreferenceHelper.getSettingValue("user_json", "");
        if(!json.equals("")) {
            Type listType = new TypeToken<HashMap<Long, String>>() {}.getType();
            Gson gson = new Gson();
            HashMap<Long,String> pres = gson.fromJson(json, listType);

            for(Long userId: pres.keySet()){


                if (userId.equals(group.id)) {
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("user_json");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("notification_users_ids");
                    com.quabevel.helpers.PreferenceHelper.clearSettingValue("unread_message_notif_count");
                }
            }
        }

        myNotificationManager.cancel(NOTIFICATION_ID);
    }


    private void  OnSocketIOCallRequestHandler(Call callValue){
        if(callValue == null){
            SDebug.Error(LOG_TAG, "\n\n !!!!!!!!!!!!!!! CALL REQUEST IS NULL !!!!!!!!!!!!!!! \n\n");
            return;
        }
        Long callFromSipId = callValue.getFromSipId();
        if(callFromSipId.longValue() != AppParams.loggedUser.asset.sipId){

            if(!AppParams.extraCallContact.containsKey(callFromSipId))
                AppParams.extraCallContact.remove(callFromSipId);

            AppParams.extraCallContact.put(callFromSipId,callValue);

        }
    }








    private void OnARSReceivedHandler(ARS ars){

        SDebug.Error(LOG_TAG, "OnARSReceivedHandler " + ars.toString());
        Asset tmpUser = AppParams.FindAssetFromId(ars.getUserId());

        if(tmpUser == null || tmpUser.lastStatus == null)
            return;

        SDebug.NewError("OnARSReceivedHandler :" + tmpUser.name + " is " + (ars.getOn() ? " ONLINE" : "OFFLINE"));

        if(!ars.getOn()) {
            if (tmpUser.assetType == AssetType.Contact && tmpUser.lastStatus != null)
                tmpUser.lastStatus.position.positionTime = new Date();
        }

        tmpUser.lastStatus.isOn = ars.getOn();

        //notify the interface about the change
        SMisc.notifyBroadcast(context, "ASSET_ARS", tmpUser);
        SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
    }

    private void onGPSReceivedHandler(Location currentLocation) {

        boolean isOnline = false;

        android.location.Location myLocation = LocationModule.sentLocation; // my last location

        if (AppParams.contacts == null)
            return;

        long from_user_id;

        try {
            from_user_id = currentLocation.getExtras().getLong("from_user_id");
        }
        catch (Exception e) {
            SDebug.Error(LOG_TAG, "OnGPSReceivedHandler EXCEPTION " + e.toString());
            return;
        }

        // Set new location for contact, which sent me location
        for (Asset c : AppParams.contacts) {
            if(c.assetType != AssetType.Contact || c.id !=  from_user_id){
                continue;
            }

            if(c.lastStatus == null){
                continue;
            }
            if(c.lastStatus.position == null) {
                continue;
            }
                //set his location
            if(currentLocation.getLatitude() != 0 || currentLocation.getLongitude() != 0){

                c.lastStatus.position.latitude = currentLocation.getLatitude();
                c.lastStatus.position.longitude = currentLocation.getLongitude();
                c.lastStatus.position.speed = currentLocation.getSpeed();
                c.lastStatus.position.positionTime = new Date(currentLocation.getTime());
                c.lastStatus.position.address = ""; // will be reset on get the new address
                isOnline = c.lastStatus.isOn;
            }
            break;
        }

        ArrayList<AlertDefinition> alerts =getDynamicLandmark();

        if(alerts == null)
            return;


        for (AlertDefinition alert:alerts) {

            if(alert == null) //no saved alert exit
                return;

            if (from_user_id != loggedUser.assetId && !alert.assetIds.contains(from_user_id)) //asset is not in alert
                return;



            if(!isOnline) //don't check out of range if contact is offline
                return;


            if(!areAssetsInsideLandmarkRadius(myLocation,currentLocation,alert.landmarkRangeInMiles))
            {
                //dynamic alert
                onAssetOutOfRange(from_user_id);
            }
        }
    }

    private boolean areAssetsInsideLandmarkRadius(android.location.Location myLocation, android.location.Location currentLocation,double radius) {
        double d = LocationHelper.distanceInMeters(myLocation,currentLocation) ;
        double r = (1.609344 * radius) * 1000.0; //meters

        return !(d > r);
    }

    private void onAssetOutOfRange(long from_user_id){

        Asset asset = AppParams.FindAssetFromId(from_user_id);
        if(getVocalNotificationModule() != null)
            getVocalNotificationModule().playText(String.format("%s has fallen behind",asset != null ? asset.name : "" + from_user_id));
    }


    private ArrayList<AlertDefinition> getDynamicLandmark() {
        if(loggedUser == null)
            return null;

        ArrayList<AlertDefinition> tempAlert = new ArrayList<>();
        for (AlertDefinition alert : loggedUser.alertDefinitions){
            if(!alert.isDeactivated && alert.isRunningOnDevice)
                if(alert.alertType.name.equals("dynamic_landmark")){
                    tempAlert.add(alert);
                }
        }
        return tempAlert.size() > 0 ? tempAlert : null;
    }

    private void OnVARSReceivedHandler(ARS ars){
        Asset tmpUser = AppParams.FindAssetFromId(ars.getUserId());
        if (tmpUser != null) {
            SDebug.Error(LOG_TAG, "OnVARSReceivedHandler :" + tmpUser.name + " is " + (ars.getOn() ? " ONLINE" : "OFFLINE"));
            tmpUser.voiceStatus = ars.getOn() ? VoiceStatus.ONLINE : VoiceStatus.OFFLINE;

            if(AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset.id == tmpUser.id)
                AppParams.selectedVoiceAsset.voiceStatus = tmpUser.voiceStatus;

            if(AppParams.selectedTextAsset != null && AppParams.selectedTextAsset.id == tmpUser.id)
                AppParams.selectedTextAsset.voiceStatus = tmpUser.voiceStatus;

            if(getVoIPModule() != null)
                getVoIPModule().updateAssetArs(tmpUser.id,tmpUser.sipId,ars.getOn());

            //notify the interface about the change
            SMisc.notifyBroadcast(context, "ASSET_ARS", tmpUser);
            SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
        }
    }


    private void OnTextMessageReceivedHandler(TextMessage textMessage) {

        if (AppParams.loggedUser.features.hasTextMessaging == false) {
            return;
        }

        if (AppParams.messagesDictionary == null) {
            AppParams.messagesDictionary = new HashMap<String, ArrayList<TextMessage>>();
        }

        sendTextMessageAck(textMessage, TextMessage.Status.RECEIVED);

        if (!isFile(Environment.getExternalStorageDirectory() + "/Linx/thumbnails/")) {
            File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/Linx/thumbnails/");
            imagesFolder.mkdirs();
        }
        textMessage.status = TextMessage.Status.UNREAD;

        NestedMessagesFragment nestedMessagesFragment = null;
        boolean textWindowVisible = false;

        boolean is_active_contact = false;

        if (!BackgroundService.APP_WAS_KILLED) {
            if (!AppParams.IS_APP_IN_BACKGROUND && mainActivity != null && mainActivity.isNestedMessagesFragmentVisible()) {
                nestedMessagesFragment = mainActivity.getNestedMessagesFragment();
                if (nestedMessagesFragment.GetActiveFragment() == 1) {
                    textWindowVisible = true;
                    Asset asset = nestedMessagesFragment.getSelectedContact();
                    Group group = nestedMessagesFragment.getSelectedGroup();

                    if ((asset != null && asset.id == textMessage.sender_asset_id && !textMessage.isGroup) ||
                            (group != null && group.id == textMessage.groupId && textMessage.isGroup)) {
                        is_active_contact = true;
                    }
                }
            }
        }

        if (textMessage.isFileMessage()) {
            textMessage.fileExtension = textMessage.file_server_path.substring(textMessage.file_server_path.lastIndexOf('.') + 1);
            Bundle downloadBundle = new Bundle();
            downloadBundle.putString("http_server_file", textMessage.thumb_server_path.replaceAll(" ", "%20"));
            downloadBundle.putString("fileName", textMessage.file_name);
            downloadBundle.putString("isThumb", "true");

            String needed_key;
            if (textMessage.isGroup) {
                needed_key = AppParams.GROUP + " " + String.valueOf(textMessage.groupId);
            } else {
                needed_key = AppParams.PRIVATE + " " + String.valueOf(textMessage.sender_asset_id);
            }

            ArrayList<TextMessage> mArrayList = new ArrayList<>();
            if (AppParams.messagesDictionary.get(needed_key) != null) {
                mArrayList = AppParams.messagesDictionary.get(needed_key);
            }

            mArrayList.add(textMessage);
            AppParams.messagesDictionary.remove(needed_key);
            AppParams.messagesDictionary.put(needed_key, mArrayList);

            boolean found = false;
            boolean found_individually = false;

            if (textMessage.isGroup) {
                for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                    if (AppParams.lastMessagesDictionary.get(i).isGroup && AppParams.lastMessagesDictionary.get(i).groupId == textMessage.groupId) {

                        int unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                        int unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                        if (textWindowVisible && AppParams.selectedTextGroup != null) {
                            if (!(AppParams.selectedTextGroup.id == textMessage.target_asset_id)) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                        } else {
                            textMessage.unreadMessagesCount = unreadCount + 1;
                        }
                        textMessage.unackedMessageCount = unackedCount;
                        AppParams.lastMessagesDictionary.set(i, textMessage);
                        found = true;
                    }
                }
            } else {
                for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                    if (!AppParams.lastMessagesDictionary.get(i).isGroup) {
                        long sender = AppParams.lastMessagesDictionary.get(i).sender_asset_id;
                        long target = AppParams.lastMessagesDictionary.get(i).target_asset_id;
                        int unreadCount;
                        int unackedCount;
                        if (sender == AppParams.loggedUser.assetId && (target == textMessage.sender_asset_id)) {
                            unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                            unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            if (!textWindowVisible) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                            textMessage.unackedMessageCount = unackedCount;
                            AppParams.lastMessagesDictionary.set(i, textMessage);
                            found_individually = true;
                        } else if (target == AppParams.loggedUser.assetId && (sender == textMessage.sender_asset_id)) {
                            unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                            unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            if (!is_active_contact) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                            textMessage.unackedMessageCount = unackedCount;
                            AppParams.lastMessagesDictionary.set(i, textMessage);
                            found_individually = true;
                        }
                    }
                }
            }
            if (!found && textMessage.isGroup) {
                AppParams.lastMessagesDictionary.add(textMessage);
            }
            if (!found_individually && !textMessage.isGroup) {
                AppParams.lastMessagesDictionary.add(textMessage);
            }

            sortLastMessages();

            //update the UI about the received message
            SMisc.notifyBroadcast(context, "TEXT_MESSAGE_RECEIVED", textMessage);
            //update UI about changes in file state
            if (PermissionsModule.isWriteToStorageAllowed(mainActivity) == PermissionsModule.PermissionResult.DENIED) {
                Toast.makeText(context, SMisc.getString(R.string.fileReceived), Toast.LENGTH_LONG).show();
                PermissionsModule.requestWriteToStoragePermission(mainActivity);
                return;
            } else {
                PermissionsModule.isWriteToStorageAllowed(mainActivity);
                AppParams.downloadingFilesToTextMessage.put("true" + "|" + textMessage.file_name, textMessage);
                SMisc.notifyBroadcast(context, FileTransferModule.DWN_FILE, downloadBundle);
                //notificari
                if (BackgroundService.APP_WAS_KILLED == true) {
                    SDebug.Error(LOG_TAG, "RECEIVED SMS WHILE APP KILLED");
                    displayNotificationForTextMessage(textMessage);
                }
            }
        } else {
            String needed_key;
            if (textMessage.isGroup) {
                needed_key = AppParams.GROUP + " " + String.valueOf(textMessage.groupId);
            } else {
                needed_key = AppParams.PRIVATE + " " + String.valueOf(textMessage.sender_asset_id);
            }

            ArrayList<TextMessage> mArrayList = new ArrayList<>();

            if (AppParams.messagesDictionary == null) {
                AppParams.messagesDictionary = new HashMap<String, ArrayList<TextMessage>>();
            }
            if (AppParams.messagesDictionary.get(needed_key) != null) {
                mArrayList = AppParams.messagesDictionary.get(needed_key);
            } else {
                AppParams.messagesDictionary.put(needed_key, new ArrayList<TextMessage>());
            }
            mArrayList.add(textMessage);
            AppParams.messagesDictionary.remove(needed_key);
            AppParams.messagesDictionary.put(needed_key, mArrayList);

            boolean found = false;
            boolean found_individually = false;

            if (textMessage.isGroup) {
                for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                    if (AppParams.lastMessagesDictionary.get(i).isGroup && AppParams.lastMessagesDictionary.get(i).groupId == textMessage.groupId) {
                        int unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                        int unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                        if (textWindowVisible) {
                            if (AppParams.selectedTextGroup != null) {
                                if (!(AppParams.selectedTextGroup.id == textMessage.target_asset_id)) {
                                    textMessage.unreadMessagesCount = unreadCount + 1;
                                }
                            } else {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                        } else {
                            textMessage.unreadMessagesCount = unreadCount + 1;
                        }
                        textMessage.unackedMessageCount = unackedCount;
                        AppParams.lastMessagesDictionary.set(i, textMessage);
                        found = true;
                    }
                }
            } else {
                for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                    if (!AppParams.lastMessagesDictionary.get(i).isGroup) {
                        if (AppParams.lastMessagesDictionary.get(i).sender_asset_id == AppParams.loggedUser.assetId && (AppParams.lastMessagesDictionary.get(i).target_asset_id == textMessage.sender_asset_id)) {
                            int unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                            int unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            if (!is_active_contact) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                            textMessage.unackedMessageCount = unackedCount;
                            AppParams.lastMessagesDictionary.set(i, textMessage);
                            found_individually = true;
                        } else if (AppParams.lastMessagesDictionary.get(i).target_asset_id == AppParams.loggedUser.assetId && (AppParams.lastMessagesDictionary.get(i).sender_asset_id == textMessage.sender_asset_id)) {
                            int unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                            int unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            if (!is_active_contact) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                            textMessage.unackedMessageCount = unackedCount;
                            AppParams.lastMessagesDictionary.set(i, textMessage);
                            found_individually = true;
                        }
                    }
                }
            }
            if (!found && textMessage.isGroup) {
                textMessage.unreadMessagesCount = 1;
                AppParams.lastMessagesDictionary.add(textMessage);
            }
            if (!found_individually && !textMessage.isGroup) {
                textMessage.unreadMessagesCount = 1;
                AppParams.lastMessagesDictionary.add(textMessage);

            }

            sortLastMessages();
            //update the UI about the received message
            SMisc.notifyBroadcast(context, "TEXT_MESSAGE_RECEIVED", textMessage);

            if (BackgroundService.APP_WAS_KILLED) {
                SDebug.Error("1");
                displayNotificationForTextMessage(textMessage);
            } else {
                if (!is_active_contact) {
                    SDebug.Error("2");
                    displayNotificationForTextMessage(textMessage);
                }
            }
        }
        if (vocalNotificationsModule != null) {
            vocalNotificationsModule.onTextReceived(textMessage);
        }
    }

    private void sendTextMessageAck(TextMessage textMessage, TextMessage.Status status) {
        SDebug.Error(LOG_TAG, "sendTextMessageAck : " + status.toString());
        if (status == TextMessage.Status.RECEIVED) {
            if (com.quabevel.helpers.PreferenceHelper.getSettingValue("in_chat_screen", "") != null) {
                if (com.quabevel.helpers.PreferenceHelper.getSettingValue("in_chat_screen", "").equals("yes")) {
                    getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset,
                            textMessage.sequence,
                            textMessage.messageId,
                            "received",
                            textMessage.sender_asset_id);
                } else {
                    getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset,
                            textMessage.sequence,
                            textMessage.messageId,
                            "received",
                            textMessage.sender_asset_id);
                }
            } else {
                getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset,
                        textMessage.sequence,
                        textMessage.messageId,
                        "received",
                        textMessage.sender_asset_id);
            }
        } else if (status == TextMessage.Status.SEEN) {
            getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset,
                    textMessage.sequence,
                    textMessage.messageId,
                    "seen",
                    textMessage.sender_asset_id);
            ArrayList<String> copy = new ArrayList<>(AppParams.unread_messages_ids);
            for (int i = 0; i < copy.size(); i++) {
                if (copy.get(i).contains("\"msg_id\":" + textMessage.messageId)) {
                    AppParams.unread_messages_ids.remove(i);
                }
            }
        }
    }

    private void sortLastMessages() {
        if (AppParams.lastMessagesDictionary == null) {
            AppParams.lastMessagesDictionary = new ArrayList<TextMessage>();
        }
        Collections.sort(AppParams.lastMessagesDictionary, new Comparator<TextMessage>() {
            public int compare(TextMessage o1, TextMessage o2) {
                if (o1.getTimeGMT() < o2.getTimeGMT()) {
                    return 1;
                }
                return -1;
            }
        });
    }

    private void displayNotificationForTextMessage(TextMessage textMessage) {
        SDebug.Error(LOG_TAG, "displayNotificationForTextMessage");
        if (AppParams.NOTIFICATION_NEW_MESSAGE) {
            ArrayList<Long> array_rec = new ArrayList<>();
            Set<Long> set_without_duplicates = new HashSet<>();
            if (com.quabevel.helpers.PreferenceHelper.getSettingValueLong("notification_users_ids", new ArrayList<Long>()) != null) {
                array_rec = com.quabevel.helpers.PreferenceHelper.getSettingValueLong("notification_users_ids", new ArrayList<Long>());
            }
            if (textMessage.isGroup) {
                array_rec.add(Long.valueOf(textMessage.target_asset_id));
            } else {
                array_rec.add(Long.valueOf(textMessage.sender_asset_id));
            }
            set_without_duplicates.addAll(array_rec);
            array_rec.clear();
            array_rec.addAll(set_without_duplicates);
            com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("notification_users_ids", array_rec);

            //forImagesNotifications
            storeUnreadCountPerSender(textMessage);
            DisplayTextNotification(textMessage);
        }
        if (AppParams.NOTIFICATION_NEW_MESSAGE_VIBRATE) {
            SMisc.vibrate(context, 250L);
        }
    }

    private boolean isFile(String some_file) {
        File image = new File(some_file);
        return image.exists();
    }

    private void OnFileDownloadedReceivedHandler(TextMessage textMessage) {
        if (textMessage.sender_asset_id == AppParams.loggedUser.assetId) {
            return;
        }

        if (AppParams.loggedUser.features.hasTextMessaging == false) {
            return;
        }

        //update the UI about the received message
        SMisc.notifyBroadcast(context, "TEXT_MESSAGE_RECEIVED", textMessage);

        boolean TextWindowVisible = false;
        if (com.quabevel.helpers.PreferenceHelper.getSettingValue("in_chat_screen", "") != null) {
            if (com.quabevel.helpers.PreferenceHelper.getSettingValue("in_chat_screen", "").equals("yes")) {
                TextWindowVisible = true;
            }
        }
        if (AppParams.selectedTextAsset != null) {
            if (AppParams.selectedTextAsset.id != textMessage.sender_asset_id) {
                TextWindowVisible = false;
            }
        } else if (AppParams.selectedTextGroup != null) {
            if (AppParams.selectedTextGroup.id != textMessage.groupId) {
                TextWindowVisible = false;
            }
        } else {
            TextWindowVisible = false;
        }
        if (!TextWindowVisible) {
            SDebug.Error(LOG_TAG, "4");
            displayNotificationForTextMessage(textMessage);
        }
    }

    private void OnContactsCallStatusChangedHandler(Call call) {
        boolean inCall = (call.pttState != PTTState.IDLE && call.pttState != PTTState.DEFAULT) ? true : false;

        long toSipId = call.getToSipId();
        long fromSipId = call.getFromSipId();
        long toGroupSipId = call.getToGroupSipId();

        synchronized (AppParams.contacts) {
            for (Asset asset : AppParams.contacts) {
                if (asset.sipId == toSipId || asset.sipId == fromSipId || asset.sipId == toGroupSipId) {
                    asset.inCall = inCall;
                    break;
                }
            }
        }
    }

    private void acknowledgeTextMessage(long sequence, String status) {
        acknowledgeTextMessage(sequence + "|" + status, 0L, TextMessage.Status.RECEIVED);
    }

    private void acknowledgeTextMessage(String hashcodeOrSequence, long messageId, TextMessage.Status status) {
        if (AppParams.toAckMessages.containsKey(hashcodeOrSequence)) {
            Object object = AppParams.toAckMessages.get(hashcodeOrSequence);

            if (object instanceof TextMessage && status != TextMessage.Status.SENT) {
                TextMessage textMessage = (TextMessage) object;
                // TODO: Shouldn't this be moved to the notification call and modified there?
                AppParams.TM_temp_for_ack.messageId = messageId; // set the correct msg_id

                SMisc.notifyBroadcast(context, "TEXT_MESSAGE_DELIVERED", textMessage);
                AppParams.toAckMessages.remove(textMessage);
            } else if (object instanceof String && object.toString().contains("#138#")) {
                Toast.makeText(context, SMisc.getString(R.string.emergencySent), Toast.LENGTH_SHORT).show();
                AppParams.toAckMessages.remove(object.toString());
            }
        }
    }

    @Override
    public void onContactSelected(DialogTabbed dialog, Asset asset) {
        AppParams.selectedTextGroup = null;
        AppParams.selectedTextAsset = asset;
    }

    @Override
    public void onGroupSelected(DialogTabbed dialog, Group group) {
        AppParams.selectedTextGroup = group;
        AppParams.selectedTextAsset = null;
    }

    private void onDefaultGroupChangedHandler(Group group) {
        if (!checkAudioPermission()) return;
        if (AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
            if (vocalNotificationsModule != null) {
                if (ShouldPlayChangedGroupSound() && currentGroup != null && !currentGroup.equals(group.name)) {
                    currentGroup = group.name;
                    vocalNotificationsModule.onGroupChanged(group);
                } else if (currentGroup == null){
                    currentGroup = group.name;
                }
            }
            SMisc.updateEstalkyScreen(context, SMisc.getString(org.protoojs.droid.R.string.app_name) + ": " + group.name);
            GroupMonitoring groupMonitoring = new GroupMonitoring();
            groupMonitoring.groupId = group.id;
            groupMonitoring.groupName = group.name;
            groupMonitoring.groupSipId = group.sipId;
            groupMonitoring.assetId = AppParams.loggedUser.assetId;
            groupMonitoring.assetName = AppParams.loggedUser.asset.name;
            groupMonitoring.assetSipId = AppParams.loggedUser.asset.sipId;
            AppParams.selectedGroupMonitoring = groupMonitoring;

            OnGroupMonitoringHandler(AppParams.selectedGroupMonitoring);
            if (getVoIPModule() != null) {
                Call call = getVoIPModule().getCall(groupMonitoring.groupSipId);
                getVoIPModule().updateMicAndSpeakerForCall(groupMonitoring.groupSipId);
                SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
            }
        }
    }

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

	private void findAndMonitorLastGroupOrFirstVoiceGroup(long monitoringAssetsId, ArrayList<Group> groupsForUpdate_) {

		SDebug.Error(LOG_TAG, "findAndMonitorLastGroupOrFirstVoiceGroup");

		Group firstVoiceGroup = null;
		for (Group group : groupsForUpdate_) {
			if (group.isVoiceGroup) {
				firstVoiceGroup = group;
				break;
			}
		}

		Group monitoringGroup = null;
		for (Group group : groupsForUpdate_) {
			// Unlike the voice group search above, this match does not require isVoiceGroup.
			if (group.monitoringAssetsIds.contains(monitoringAssetsId)) {
				monitoringGroup = group;
				break;
			}
		}

		SDebug.Error(LOG_TAG, "monitoringGroup " + (monitoringGroup != null ? monitoringGroup.toString() : "null"));
		SDebug.Error(LOG_TAG, "firstVoiceGroup " + (firstVoiceGroup != null ? firstVoiceGroup.toString() : "null"));

		// monitoringGroup takes priority over firstVoiceGroup for both the call lookup and the
		// broadcast; when neither exists nothing changes.
		if(firstVoiceGroup != null || monitoringGroup != null) {

			AppParams.currentGroupCall =
					getVoIPModule() != null ? getVoIPModule().getCall(monitoringGroup != null ? monitoringGroup.sipId : firstVoiceGroup.sipId) : null;

			SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", monitoringGroup != null ? monitoringGroup : firstVoiceGroup);

		}
	}
	
	public int handleGroupsResponseCallBack(ArrayList<Group> groups_, boolean shouldReloadLastMessages_) {
		
		if(AppParams.groups!=null && AppParams.loggedUser != null)
		{
			if (shouldReloadLastMessages_) {
				updateLastMessagesAfterGroupsChanged(groups_);
			}

			// The lock is on the shared list object, so it only excludes other code that
			// synchronizes on that same instance.
			synchronized(AppParams.groups)
			{
				boolean monitoringGroupFound = false;

				// find the group where i am the monitoring asset
				for(Group group : groups_) {
					if (group.isVoiceGroup) {
						for (long monitoringAssetsId_ : group.monitoringAssetsIds) {
							// No break, so when the asset monitors several voice groups the last
							// matching group in groups_ wins.
							if (monitoringAssetsId_ == AppParams.loggedUser.asset.id) {
								monitoringGroupFound = true;
								AppParams.selectedGroup = group;
							}
						}
					}
				}

				if (!monitoringGroupFound && groups_.size() > 0){

					// try to connect to the first voice group
					for(Group group : groups_) {
						// Fallback only takes voice groups with a positive sipId; if none qualify,
						// selectedGroup keeps its previous value.
						if(group.sipId > 0 && group.isVoiceGroup) {
							AppParams.selectedGroup =  group;
							break;
						}
					}
				}
			}
		}
		
		// Read outside the null check above, so a null AppParams.groups throws here even though
		// the block was skipped; the returned value is the cached list size, not the size of
		// groups_.
		return AppParams.groups.size();
	}

	private void updateLastMessagesAfterGroupsChanged(ArrayList<Group> groups_) {

		// An empty group list is treated as losing access: the result code is saved and a logout
		// is requested instead of pruning messages.
		if (groups_.size() == 0) {

			com.quabevel.helpers.PreferenceHelper.saveAppSetting("main_result", 10005);
			SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");

			return;
		}

		if (AppParams.lastMessagesDictionary == null) {
			AppParams.lastMessagesDictionary = new ArrayList<>();
		}

		ArrayList<Long> currentLastMessagesGroupsIds = new ArrayList<>();
		for (TextMessage tm : AppParams.lastMessagesDictionary) {
			if (tm.isGroup) {
				currentLastMessagesGroupsIds.add(tm.groupId);
			}
		}

		// remove(group.id) passes a long, so it resolves to remove(Object) after boxing and drops
		// the first equal id, not an index.
		for (Group group : groups_) {
			if (currentLastMessagesGroupsIds.contains(group.id)) {
				currentLastMessagesGroupsIds.remove(group.id);
			}
		}

		// Entries whose group id is still in the list belong to groups that no longer exist and
		// are dropped before the server refresh.
		ArrayList<TextMessage> itemsToBeRemoved = new ArrayList<>();
		for (TextMessage tm : AppParams.lastMessagesDictionary) {
			if (tm.isGroup) {
				if (currentLastMessagesGroupsIds.contains(tm.groupId)) {
					itemsToBeRemoved.add(tm);
				}
			}
		}

		if (itemsToBeRemoved.size() > 0) {
			AppParams.lastMessagesDictionary.removeAll(itemsToBeRemoved);
			SMisc.notifyBroadcast(context, "RELOAD_LAST_MESSAGES_DATA");
		}

		// get the new last messages
		if (AppParams.loggedUser != null) {
			getLastMessagesRequest(AppParams.loggedUser.asset.id);
		}
	}

	private void getLastMessagesRequest(long assetId_) {

		SDebug.Error(LOG_TAG, "getLastMessagesRequest");

		getRestService().getLastMessagesFromConversations(assetId_, new IRest.LastMessagesResponse() {

			@Override
			public void onSuccess(ArrayList<TextMessage> data) {

				// The callback can arrive after the user is cleared, so it returns without
				// touching the cache.
				if (loggedUser == null) {
					return;
				}

				// Rebuilds the list from the current cache, keeping group messages whose group is
				// still known and direct messages whose other party is still a known asset; the
				// response data itself is not merged here.
				ArrayList<TextMessage> newLastMessages = new ArrayList<>();
				for (TextMessage tm : AppParams.lastMessagesDictionary) {
					if (tm.isGroup) {
						if (AppParams.FindGroupFromId(tm.groupId) != null) {
							newLastMessages.add(tm);
						}
					} else {

						// The contact is whichever side of the conversation is not the logged
						// user; for a message sent by the user it is the target.
						long contactId = tm.sender_asset_id != loggedUser.assetId ? tm.sender_asset_id : tm.target_asset_id;

						if (AppParams.FindAssetFromId(contactId) != null) {
							newLastMessages.add(tm);
						}
					}
				}

				AppParams.lastMessagesDictionary = newLastMessages;

				SMisc.notifyBroadcast(context, "RELOAD_LAST_MESSAGES_DATA");
			}

			@Override
			public void onFailed(String reason) {

				SDebug.Error(LOG_TAG, "Failed to receive last messages : "+reason);
			}
		});
	}

	private void updateLastMessagesAfterAssetChanged(ArrayList<Asset> contacts) {

		if (AppParams.lastMessagesDictionary == null) {
			AppParams.lastMessagesDictionary = new ArrayList<>();
		}

		ArrayList<Long> currentLastMessagesContactsIds = new ArrayList<>();
		for (TextMessage tm : AppParams.lastMessagesDictionary) {
			if (!tm.isGroup) {
				currentLastMessagesContactsIds.add(tm.groupId);
			}
		}

		for (Asset contact : contacts) {
			if (currentLastMessagesContactsIds.contains(contact.id)) {
				currentLastMessagesContactsIds.remove(contact.id);
			}
		}

		ArrayList<TextMessage> itemsToBeRemoved = new ArrayList<TextMessage>();
		for (TextMessage tm : AppParams.lastMessagesDictionary) {
			if (!tm.isGroup) {
				// A direct message is dropped if either its sender or its target is among the ids
				// left over.
				if (currentLastMessagesContactsIds.contains(tm.sender_asset_id) || currentLastMessagesContactsIds.contains(tm.target_asset_id)) {
					itemsToBeRemoved.add(tm);
				}
			}
		}

		if (itemsToBeRemoved.size() > 0) {
			AppParams.lastMessagesDictionary.removeAll(itemsToBeRemoved);
			SMisc.notifyBroadcast(context, "RELOAD_LAST_MESSAGES_DATA");
		}

		// get the new last messages
		if (AppParams.loggedUser != null) {
			getLastMessagesRequest(AppParams.loggedUser.asset.id);
		}
	}
	
	public int handleAssetsResponseCallBack(ArrayList<Asset> contacts_, boolean shouldReloadLastMessages_) {

		SDebug.Error("BackgroundService","handleAssetsResponseCallBack");
		
		// On the first call the cache takes the incoming list itself, so the merge below compares
		// each item with itself and adds nothing new.
		if(AppParams.contacts == null)
			AppParams.contacts = contacts_;

		// check if must update last messages
		if (shouldReloadLastMessages_) {
			updateLastMessagesAfterAssetChanged(contacts_);
		}

		if(AppParams.contacts != null)
		{
			synchronized(AppParams.contacts)
			{
				int count = 0;
				boolean isFound;
				boolean isDefaultFound = false;

				for(Asset contact_:contacts_)
				{
					isFound = false;

					for(Asset contactOld_:AppParams.contacts)
					{
						// Matched entries are updated in place so existing references held
						// elsewhere keep seeing current values; unmatched ones are appended.
						if(contact_.id == contactOld_.id)
						{
							isFound=true;

							if (contact_.sipId == AppParams.defaultContactSipId) {
								isDefaultFound = true;
							}
							
							try {
								contactOld_.assetType = contact_.assetType;
								contactOld_.callPriority = contact_.callPriority;
								contactOld_.emailAddress = contact_.emailAddress;
								contactOld_.contactDetails = contact_.contactDetails;
								contactOld_.iconId = contact_.iconId;
								contactOld_.imei = contact_.imei;
								contactOld_.isDeactivated = contact_.isDeactivated;
								contactOld_.isDeleted = contact_.isDeleted;
								contactOld_.name = contact_.name;
								contactOld_.features = contact_.features;
							}
							catch(Exception ex)
							{
								SDebug.Error("ERROR CONTACTS RESPONSE ", ex.toString());
							}

							break;
						}
					}
					
					if(!isFound)
						AppParams.contacts.add(contact_);
				}
				
				// When the saved default contact's sipId is absent from a non-empty response, the
				// default is reset to -1 in both preferences and memory.
				if (!isDefaultFound && contacts_.size() > 0) {
					com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("default_contact_sip_id", -1L);
					AppParams.defaultContactSipId = -1L;
				}
				
				// Counts pairs with equal sipId, so duplicate sipIds in either list raise the
				// count above the number of contacts.
				for(Asset contactOld_:AppParams.contacts)
				{
					for(Asset contact_:contacts_)
					{
						if(contact_.sipId == contactOld_.sipId)
							count++;
					}
				}

				SDebug.Error("CONTACTS ASSIGNED "+count);

				return count;
			}
		}
		else
		{
			// Reached only when the cache is null, which the assignment near the top already rules
			// out, so this branch only runs if that changes.
			AppParams.contacts = contacts_;

			synchronized(AppParams.contacts)
			{
				for(Asset contactItem:AppParams.contacts)
				{
					contactItem.onMap = com.quabevel.helpers.PreferenceHelper.shouldUnitBeDisplayed(contactItem.sipId);

					contactItem.isFavorite = com.quabevel.helpers.PreferenceHelper.shouldUnitBeFavorite(contactItem.sipId);
				}
			}
			
			return AppParams.contacts.size();
		}
	}

	public static int handleLastStatuses(ArrayList<LastStatus> lastStatuses_) {

		SDebug.Error("BackgroundService","handleLastStatuses");
		
		if(AppParams.contacts != null) {

			synchronized (AppParams.contacts) {

				for (LastStatus status_ : lastStatuses_) {
					for (Asset asset_ : AppParams.contacts) {
						if (status_.assetId == asset_.id) {
							// A clone is stored so later changes to the incoming status objects do
							// not alter the cached asset.
							asset_.lastStatus = status_.clone();
						}
					}
				}
			}
		}
		
		return 1;
	}

	public static boolean isConfigurationValid(LinxConfiguration configuration){

		if(configuration == null){
			SDebug.Error("BackgroundService", "Null configuration");
			return false;
		}

		// Addresses shorter than 7 characters are rejected; the mumble or SIP address is checked
		// depending on isMumble, never both.
		if(configuration.hubAddress == null || configuration.hubAddress.length() < 7){
			SDebug.Error("BackgroundService", "Wrong hub address [" + configuration.hubAddress + "]");
			return false;
		}

		if(configuration.isMumble && (configuration.mumbleAddress == null || configuration.mumbleAddress.length() < 7)){
			SDebug.Error("BackgroundService", "Wrong mumble address [" + configuration.mumbleAddress + "]");
			return false;
		}

		if(!configuration.isMumble && (configuration.sipAddress == null || configuration.sipAddress.length() < 7)){
			SDebug.Error("BackgroundService", "Wrong SIP address [" + configuration.sipAddress + "]");
			return false;
		}

		return true;
	}

	public void initializeVocalNotificationsModule() {

		stopVocalNotificationsModule();

		vocalNotificationsModule = new VocalNotificationsModule(context);
		vocalNotificationsModule.initialized(AppParams.LANGUAGE);
	}

	private void stopVocalNotificationsModule() {

		SDebug.Error(LOG_TAG + "_stopVocalNotificationsModule", "insid function");
		if (vocalNotificationsModule != null) {

			vocalNotificationsModule.stop();
			vocalNotificationsModule = null;
		}
	}

	private void createLocationQueue(SocketIoModule socketIoModule) {
		try {
			// Created once; later calls leave an existing queue as is, and init failures are only
			// logged.
			if (locationQueue == null) {
				locationQueue = new LocationQueue(socketIoModule, AppParams.loggedUser);
				locationQueue.init();
				SDebug.Error(LOG_TAG, "create and init LocationQueue object");
			}
		} catch (Exception e) {
			SDebug.Error(LOG_TAG, "Unable to initialize LocationQueue: " + e.toString());
		}
	}
	
	public void setLoggedUser(User user) {

		if(user == null) {
			SDebug.Error(LOG_TAG, "setLoggedUser for null user");
			return;
		}

		SDebug.Error(LOG_TAG, "setLoggedUser: " + user.toString());

		// An invalid configuration aborts before any state changes, so the previous user and
		// modules stay active.
		if(!isConfigurationValid(user.configuration)) {
			SDebug.Error(LOG_TAG, "setLoggedUser called with wrong user.configuration ");
			return;
		}

		SMisc.setLocaleForContext(new Locale(AppParams.LANGUAGE), context);
		
		myNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		SDebug.Error(LOG_TAG, "CCCCCCCCCCCC setLoggedUser");
		// set the new logged user
		
		SDebug.Error(LOG_TAG,"Updating from alerts: "+user);
		
		loggedUser = user;

		// Called after loggedUser is set but before AppParams.loggedUser is, so the handler sees
		// the new user only through the field.
		onAlertDefinitionsChangedHandler();

		AppParams.loggedUser = loggedUser;

		lastReloadCheck = new Date();
		isFirstARSOn = true;

		// attach the user details to crash reports
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.setUserId("Account id: " + loggedUser.accountId + " | Asset id: " + loggedUser.asset.id);
		crashlytics.setCustomKey("userName", "Asset: " + loggedUser.asset.name + "  |  " + loggedUser.login);
		crashlytics.setCustomKey("userEmail", "HUB: " + loggedUser.configuration.hubAddress
				+ "   \nSIP: " + loggedUser.configuration.sipAddress
				+ "   \nAPI: " + loggedUser.configuration.apiAddress);
		crashlytics.setCustomKey("ip_address", SMisc.getIPAddress(context));
		crashlytics.setCustomKey("wifi", SMisc.getWiFiNetworkName(context));
		crashlytics.setCustomKey("user", loggedUser.toString());

		// unregister current intents
		unregisterReceivers(mReceiver);
		
		// register self broadcast intents
		registerBroadcastIntents();

		// register MainActivity broadcast intents
		registerBroadcastIntentsFromMain();

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();

		Intent gattServiceIntent = new Intent(this, BluetoothSppService.class);
		// Reset before binding so the flag reflects only the new connection.
		serviceBLEBound = false;

		SDebug.Error(LOG_TAG, "bind Ble Service ");
		bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);

		//voice notifications module
		initializeVocalNotificationsModule();

		//ptt module
		pttModule = new PTTModule(context);

		// emergency module
		emergencyModule = new EmergencyModule(context, loggedUser.assetId);

		emergencyListener = new EmergencyModule.EmergencyListener(){

			@Override
			public void onEmergencyRequest(EmergencyType emergencyType, boolean isAck) {
				if(isAck)
					sendEmergencyAckToHubWithCheck(emergencyType);
				else
					sendEmergencyToHubWithCheck(emergencyType);

			}

			@Override
			public void onFailed(int state) {
				SDebug.Error(LOG_TAG, "onFailed");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Failed to send " + (state == 0 ?  "emergency" : "emergency acknowledgement") + " to the system", Toast.LENGTH_SHORT).show();
					}
				});

				NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED", state == 0 ? EmergencyType.NO_EMERGENCY.getValue() : EmergencyType.REGULAR.getValue());
			}

			@Override
			public void onEmergencyAck(EmergencyAck ack) {
				SDebug.Error(LOG_TAG, "onEmergencyAck");
				OnEmergencyAckReceivedHandler(ack);
			}

			@Override
			public void onEmergency(Emergency emergency) {
				SDebug.Error(LOG_TAG, "onEmergency");
				OnEmergencyReceivedHandler(emergency);
			}
		};

		// The emergency listener and state are attached only when the asset has a last status;
		// otherwise the module has no listener.
		if (loggedUser != null && loggedUser.asset != null && loggedUser.asset.lastStatus != null) {
			if (loggedUser.features.hasIndoorPositioning) {
				createBeaconsModule(loggedUser.asset.lastStatus.isEmergency);
			}
			emergencyModule.setListener(emergencyListener);
			emergencyModule.setState(loggedUser.asset.lastStatus.isEmergency ? 1 : 0);
		}

		if (loggedUser != null && loggedUser.features != null && loggedUser.features.hasFileTransfer) {

			// The size limit is set only when the module is first created, so a later user with a
			// different limit keeps the old one.
			if (fileTransferModule == null) {
				fileTransferModule = new FileTransferModule(this);
				FileTransferModule.fileSizelimitBytes = loggedUser.configuration.fileTransferLimitBytes;
			}

			String baseServerLocationUrl = AppParams.EXTERNAL_WEB_SERVER_ADDRESS;

			// Everything from the last "#" on is removed from the server address; for example
			// "host/files#x" becomes "host/files".
			if (AppParams.EXTERNAL_WEB_SERVER_ADDRESS != null && AppParams.EXTERNAL_WEB_SERVER_ADDRESS.contains("#")) {
				baseServerLocationUrl = AppParams.EXTERNAL_WEB_SERVER_ADDRESS.substring(0, AppParams.EXTERNAL_WEB_SERVER_ADDRESS.lastIndexOf("#"));
			}

			fileTransferModule.Initialize(baseServerLocationUrl);
		}

		if (loggedUser != null && loggedUser.features != null){
			onFeaturesChangedHandler(loggedUser.features);
		}

		//check is already created the hub with the same assetId
		if(socketIoModule == null || loggedUser.assetId != socketIoModule.getId()){

			if(loggedUser == null || loggedUser.configuration == null || loggedUser.configuration.hubAddress == null){
				SDebug.Error(LOG_TAG, "NULL when starting hub module");
				return;
			}

			String urlTest = loggedUser.configuration.hubAddress;

			socketIoModule = new SocketIoModule(context, urlTest);
			socketIoModule.setId(loggedUser.asset.id);
			socketIoModule.setSipId(loggedUser.asset.sipId);
			socketIoModule.setConnectionListener(new SocketIoModule.SocketIoListener(){
				@Override
				public void onRegistrationStatusChanged(RegistrationStatus status) {
					onHubStatusChanged(status);
				}});

			socketIoModule.connect();
		}

		// A new location queue is created only when updating an existing one fails and the user
		// has GPS, emergency or CYRN.
		if(!updateLocationQueueData(AppParams.loggedUser, socketIoModule)) {
			if (AppParams.loggedUser.features.hasGPS || AppParams.loggedUser.features.hasEmergency || AppParams.loggedUser.features.hasCYRN) {
				createLocationQueue(socketIoModule);
			}
		}

		if (AppParams.loggedUser.features.hasMoveToPrivate)
			startMoveToGroupTimer();

		CreateLinxNotification(AppParams.loggedUser);

		// Posted to the handler so the media session setup runs on the handler's thread after this
		// method returns.
		mHandler.post(new Runnable(){

			public void run(){

				configureMediaSessionBrowser();
			}
		});

		RecordingsPlayerModule.removeOlderRecordings();

		SDebug.Error(LOG_TAG, "setLoggedUser | BS | \n AppParams.loggedUser: \n" + AppParams.loggedUser + "\n loggedUser: " + loggedUser);
	}

    /**
     * The browser is created once. Because it is non-null afterwards, the second block runs on
     * every call: it disconnects, reconnects and binds the audio service again.
     */
    private void configureMediaSessionBrowser(){
        if (mediaBrowserCompat == null) {
            mediaBrowserCompat = new MediaBrowserCompat(context,
                    new ComponentName(context, BackgroundAudioService.class), connectionCallback, null);
            mediaBrowserCompat.connect();
        }

        if (mediaBrowserCompat != null){
            mediaBrowserCompat.disconnect();
            mediaBrowserCompat.connect();
            bindBackgroundAudioService(null);
        }
    }

    public void startVoiceModule(User user) {
        SDebug.Error(LOG_TAG, "startVoiceModule ");

        if (user == null)
            return;

        // The static flag is overwritten from each user's configuration, so it always reflects the
        // last user passed in here.
        usesMumble = user.configuration.isMumble;
        String address;

        if (usesMumble) {
            address = user.configuration.mumbleAddress;
        } else {
            address = user.configuration.sipAddress;
        }

        // Only the Mumble path uses the configured RTP port. Otherwise the port is always 8080.
        String port = (usesMumble ? user.configuration.rtpPort + "" : "8080");

        try {
            address = address.replace("http://", "");
            address = address.replace("https://", "");
            address = address.replace("wss://", "");
            address = address.contains(":") ? address.split(":")[0] : address.split("/")[0];
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Unable to get SIP Address from " + user.configuration.sipAddress + "  : " + e.toString());
        }

        AudioModule.addFocusStateListener(audioFocusStateListener);
        AudioModule.initializeAudioManager(context);
        AudioModule.addSoundOutputListener(audioOutputListener);
        // A connected headset forces the earpiece route. Without a headset, AUTO_SPEAKER chooses
        // between speaker and earpiece.
        AudioModule.setSoundOutputDevice(AudioModule.IS_HEADSET_ON ? SoundOutput.EARPIECE :  (AppParams.AUTO_SPEAKER ? SoundOutput.SPEAKER : SoundOutput.EARPIECE));

        AudioModule.usesMumble = usesMumble;

        if (usesMumble) {
            // Listeners and server info are set up only when a new module is created. If a module
            // already exists, this method changes nothing on the voice side.
            if (mumbleModule == null) {
                    mumbleModule = new MumbleModule(getBaseContext());

                mumbleModule.setConnectionListener(new MumbleModule.MumbleListener() {
                    @Override
                    public void onConnecting() {
                        SDebug.Error(LOG_TAG, "Mumble onConnecting");
                    }

                    @Override
                    public void onConnected() {
                        SDebug.Error(LOG_TAG, "Mumble onConnected");
                        AppParams.ResetAccessPtt();
                         stopVoipReregisterTimer();
                        checkIfVoIPAndHubAreConnected();
                        if (mumbleModule != null) {
                            if (sppService != null && sppService.isBluetoothHeadsetConnected())
                                mumbleModule.setBluetoothSco(true);

                            boolean isOn = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
                            mumbleModule.setMicrophoneBlock(!isOn);
                        }
                        // A successful connection cancels any pending delayed re-enable posted
                        // after a kick.
                        if (timerHandler != null)
                            timerHandler.removeCallbacks(timerRunnable);
                    }

                    @Override
                    public void onDisconnected() {
                        SDebug.Error(LOG_TAG, "Mumble onDisconnected");
                        MumbleModule.SetLastMumbleDisconnectTimeToCurrent();
                    }

                    @Override
                    public void onConnectionDropped(String error) {
                        SDebug.Error(LOG_TAG, "Mumble onConnectionDropped: " + error);

                        // After a kick, re-registration is turned off and timerRunnable is
                        // scheduled 20 s later. While the flag stays false, startVoIPReregister
                        // returns without doing anything.
                        if ((error.contains("Kicked:"))){
                            SDebug.Error("BackgroundService", "Stopping registration for 20 sec due to KICK");
                            shouldReconnectToMumbleAfterKick = false;
                            timerHandler.postDelayed(timerRunnable, 20000);
                        }

                        MumbleModule.SetLastMumbleDisconnectTimeToCurrent();
                    }

                    @Override
                    public void onWrongCertificate() {
                        SDebug.Error(LOG_TAG, "Mumble onWrongCertificate");
                        MumbleModule.SetLastMumbleDisconnectTimeToCurrent();

                        if (user != null)
                            restService.audioUnRegister(user.asset.id + "");
                    }

                    @Override
                    public void onCertificateGenerated(long sessionId) {
                        SDebug.Error(LOG_TAG, "Mumble onCertificateGenerated");
                    }

                    @Override
                    public void onRegistrationStatusChanged(RegistrationStatus status) {
                        if (status == RegistrationStatus.REGISTRATION_UNSUCCESSFUL) {
                            // The re-register timer starts only when the "main_result" setting is
                            // not 10001. Any other status stops that timer.
                            if (com.quabevel.helpers.PreferenceHelper.getAppSetting("main_result", 10002) != 10001) {
                                startVoIPReregister();
                                onVoIPStatusChangedHandler(status);
                            }
                        } else {
                             stopVoipReregisterTimer();
                        }
                    }

                    @Override
                    public void onNoServerConfigurationProvided() {
                        if (mumbleModule == null)
                            return;

                        if (user != null &&  user.asset != null && user.configuration != null && user.configuration.mumblePassword == null) {
                            mumbleModule.updateServerInfo(user.asset.id + "", user.configuration.mumblePassword);
                        }
                    }

                    @Override
                    public void onAssetConnected(long assetId) {
                        ARS ars = new ARS();
                        ars.setUserId(assetId);
                        ars.setOn(true);
                        OnVARSReceivedHandler(ars);
                    }

                    @Override
                    public void onAssetDisconnected(long assetId) {
                        // Losing our own asset tears the voice module down and schedules a
                        // re-register. Every asset change is also passed on as an ARS on/off
                        // event.
                        if (AppParams.loggedUser != null && assetId == AppParams.loggedUser.assetId) {
                            stopVoiceModule();
                            startVoIPReregister();
                        }

                        ARS ars = new ARS();
                        ars.setUserId(assetId);
                        ars.setOn(false);
                        OnVARSReceivedHandler(ars);
                    }

                    @Override
                    public void onPTTEstablished(long to_asset_id) {
                        // If the established PTT belongs to the active group call from that asset,
                        // it is reported as a group PTT with the group press time. Otherwise it is
                        // reported as private, and only if a VoIP call exists for that asset's SIP
                        // id.
                        if(socketIoModule != null && AppParams.loggedUser != null && AppParams.currentGroupCall != null &&
                                AppParams.currentGroupCall.isInCall()&& AppParams.currentGroupCall.getFromAssetId() == to_asset_id){
                            socketIoModule.sendPTTEstablished(AppParams.loggedUser.asset, AppParams.currentGroupCall.fromUserId, AppParams.selectedGroup,
                                    new Date().getTime(), pttPressGroupReceivedTime, pttModule.getOpenSpeakerTime());
                        }else {
                            Asset targetAsset = AppParams.FindAssetFromAssetId(to_asset_id);
                            if (targetAsset != null) {
                                long assetSipId = targetAsset.sipId;
                                if ((getVoIPModule() != null ? getVoIPModule().getCall(assetSipId) : null) != null) {
                                    socketIoModule.sendPTTEstablished(AppParams.loggedUser.asset, to_asset_id, null,
                                            new Date().getTime(), pttPressPrivateReceivedTime,pttModule.getOpenSpeakerTime());
                                }
                            }
                        }
                    }

                    @Override
                    public void onRecordingException(final String exception) {
                        SDebug.Error(LOG_TAG, "onRecordingException: " + exception);

                        // The toast is posted through mHandler, so it runs on that handler's
                        // thread rather than on the thread that raised the callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, SMisc.getString(R.string.microphone_unavailable), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                mumbleModule.SetServerIPandPort(address, port);
                mumbleModule.setForceTCP(com.quabevel.helpers.PreferenceHelper.getSettingValue("force_mumble_tcp", false));
                mumbleModule.updateServerInfo(user.asset.id + "", user.configuration.mumblePassword);

                SDebug.Error("BackgroundService", "is mumbleModule null = " + (mumbleModule == null) + "\n" +
                        "loggedUser null? =" + (user == null) + "\n" +
                        "configuration null? =" + (user.configuration == null) + "\n" +
                        "asset null? =" + (user.asset == null) + "\n" +
                        "mumble password empty? =" + user.configuration.mumblePassword.isEmpty());

                // Mumble is initialised only when audio permission is granted and the password is
                // non-empty. An exception from initialisation is logged and does not stop the
                // service.
                if (mumbleModule != null && checkAudioPermission() &&
                        (user != null && user.configuration != null && user.asset != null &&
                        !user.configuration.mumblePassword.isEmpty())) {
                    try {
                        mumbleModule.initializeMumble(user.asset.id + "", user.configuration.mumblePassword);
                    } catch (Exception e) {
                        SDebug.Error("BackgroundService", "startVoiceModuleException: " + e.toString());
                    }
                }
            }
        }
    }

    public void stopVoiceModule() {
        if (usesMumble && mumbleModule != null) {
            cancelCurrentAudioEnterGroup();
            try {
                mumbleModule.stopMumbleService();
            } catch (Exception e) {
                SDebug.Error("BackgroundService", "stopVoiceModuleException: " + e.toString());
            }

            // On the first run the disconnect time is not recorded.
            if (!isFirstRun)
                MumbleModule.SetLastMumbleDisconnectTimeToCurrent();

            // Setting the module to null makes the next startVoiceModule build a new module and
            // listener.
            mumbleModule = null;
        }

    }

    private void startVoIPReregister() {
        if (!shouldReconnectToMumbleAfterKick) return;
        if (!isVoIPModuleInitiated()) return;
        // The timer starts only when the module is missing or not registered, and only while
        // re-registration after a kick is allowed.
        if (mumbleModule == null || (mumbleModule != null && mumbleModule.getRegistrationStatus() != RegistrationStatus.REGISTRATION_SUCCESSFUL))
            startVoipReregisterTimer();
    }

    private void startVoipReregisterTimer() {
        // At most one timer runs at a time. The first run is after 500 ms, then every 14 s.
        if (voipReregisterTimer == null) {
            voipReregisterTimer = new Timer();
            voipReregisterTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    SDebug.Error(LOG_TAG, "voipReregisterTimer Timer run %%%%%%%");
                    if (usesMumble && checkAudioPermission()) {
                        // An existing, unregistered module is restarted only if its last
                        // initialise was more than 7 s ago. This gives a connection attempt that
                        // is still in progress time to finish.
                        if ((mumbleModule == null) || (mumbleModule != null && mumbleModule.getRegistrationStatus() != RegistrationStatus.REGISTRATION_SUCCESSFUL && new Date().getTime() - mumbleModule.lastInitializeTime > 7000)) {
                            SDebug.Error(LOG_TAG, "%%%%%%% FORCE MUMBLE REREGISTER %%%%%%%");
                            stopVoiceModule();

                            // wait a short while, as long as the user stays logged in
                            for (int i = 0; i < 5; i++) {
                                try {
                                    if (AppParams.loggedUser != null) Thread.sleep(100);
                                    else break;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            // The conditions are checked again after the wait, because logout, a
                            // hub disconnect or a kick may have happened during it.
                            if (AppParams.loggedUser != null && isConnectedToHub() &&
                                    (mumbleModule == null || (mumbleModule != null && mumbleModule.getRegistrationStatus() != RegistrationStatus.REGISTRATION_SUCCESSFUL))
                                    && shouldReconnectToMumbleAfterKick) {
                                startVoiceModule(AppParams.loggedUser);
                            }

                            voipReregisterTime = new Date();
                        }
                    }
                }
            }, 500, 14000);
        }
    }

    private void stopVoipReregisterTimer() {
        if (voipReregisterTimer != null) voipReregisterTimer.cancel();
        // The field is cleared so that startVoipReregisterTimer creates a new timer. A cancelled
        // Timer cannot be scheduled again.
        voipReregisterTimer = null;
    }

    private void stopReloadTimer() {
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }
    }

    private void startReloadTimer(final boolean isFromAudioRegister) {
        stopReloadTimer();

        SDebug.Error(LOG_TAG, "startReloadTimer " + (isFromAudioRegister ? "audioRegister" : "reloadReceived"));

        // The delay is 3 s after an audio register and 100 ms after a reload message.
        long totalTime = isFromAudioRegister ? 3 * 1000 : 100;

        // A reload message that arrives within 1 s of the last ARS ON reloads at once, without a
        // timer.
        int millis = (int)(new Date().getTime() - lastArsOnTime.getTime());
        if(!isFromAudioRegister && millis < 1000) {
            SDebug.Error(LOG_TAG, "Force Reload due to ARS ON message");
            OnReloadDataReceivedHandler();
            return;
        }

        reloadTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                int millisFromLastReload = (int)(new Date().getTime() - lastReloadCheck.getTime());
                if (AppParams.loggedUser != null) {
                    // A reload triggered by audio register is skipped if the last reload check was
                    // between 3 s and 1 h ago. Outside that window, the reload goes ahead.
                    if(millisFromLastReload > 3000 && millisFromLastReload < 3600000 && isFromAudioRegister) {
                        SDebug.Error(LOG_TAG, "Prevent reload due to the fact that nothing changed" +
                                "on the server side and no Reload was received ");
                        return;
                    }
                    OnReloadDataReceivedHandler();
                }
            }
        };
        reloadTimer.start();
    }

    private void stopCountDownRetryRegistration() {
        if (countDownRetryRegistration != null) {
            countDownRetryRegistration.cancel();
            countDownRetryRegistration = null;
        }
    }

    private void onVoIPStatusChangedHandler(RegistrationStatus status) {
        // The previous status is recorded only on a real change, so repeating the same status
        // keeps prevVoipRegistrationStatus as it was. The notification and the combined check
        // still run every time.
        if (AppParams.voipRegistrationStatus != status) {
            AppParams.prevVoipRegistrationStatus = AppParams.voipRegistrationStatus;
            AppParams.voipRegistrationStatus = status;
            stopCountDownRetryRegistration();
        }

        CreateLinxNotification(AppParams.loggedUser);

        checkIfVoIPAndHubAreConnected();
    }

    private void checkIfVoIPAndHubAreConnected() {
        SDebug.Error(LOG_TAG, "checkIfVoIPAndHubAreConnected");
        if (socketIoModule != null)
            SDebug.Error(LOG_TAG, "socketIOStatus: " + socketIoModule.status.toString());
        if (getVoIPModule() != null)
            SDebug.Error(LOG_TAG, "voipStatus: " + getVoIPModule().getRegistrationStatus().toString());
        SDebug.Error(LOG_TAG, "AppParams VoipRegistrationStatus: " + AppParams.voipRegistrationStatus.toString());

        RegistrationStatus newRegistrationStatus = RegistrationStatus.REGISTRATION_UNSUCCESSFUL;

        // If the hub socket is missing while a user is logged in, setting the logged user again is
        // meant to rebuild it before the checks below.
        if (socketIoModule == null && AppParams.loggedUser != null) {
            SDebug.Error(LOG_TAG, "checkIfVoIPAndHubAreConnected with empty socketIO");
            setLoggedUser(AppParams.loggedUser);
        }

        // A user without the voice feature counts as registered once the hub is registered.
        // Otherwise both hub and VoIP must be registered.
        if (socketIoModule != null && socketIoModule.status == RegistrationStatus.REGISTRATION_SUCCESSFUL && (AppParams.loggedUser!= null && !AppParams.loggedUser.features.hasVoice)) {
            newRegistrationStatus = RegistrationStatus.REGISTRATION_SUCCESSFUL;
        } else {
            if (socketIoModule != null && AppParams.voipRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL && socketIoModule.status == RegistrationStatus.REGISTRATION_SUCCESSFUL)
                newRegistrationStatus = RegistrationStatus.REGISTRATION_SUCCESSFUL;
            else if (socketIoModule != null && socketIoModule.status == RegistrationStatus.REGISTRATION_SUCCESSFUL && AppParams.voipRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
                // When the hub is registered, the global VoIP status is not, but Mumble itself is
                // registered, the app identifies itself on the hub again for VOIP. The combined
                // status stays unsuccessful for this pass.
                if (mumbleModule != null && mumbleModule.getRegistrationStatus() == RegistrationStatus.REGISTRATION_SUCCESSFUL)
                    reIdentifyLinxOnHub(ReIdentifyReason.VOIP);
            }
        }

        SDebug.Error(LOG_TAG, "checkIfVoIPAndHubAreConnected [HUB] " + (socketIoModule != null ? socketIoModule.status : RegistrationStatus.UNKNOWN) + " [VOIP] " + AppParams.voipRegistrationStatus);

        registrationStatus = newRegistrationStatus;

        NotificationModule.broadcast(context, "REGISTRATION_STATUS_RECEIVED ", Integer.valueOf(RegistrationStatus.getValue(newRegistrationStatus)));

        // If a group call is active, the mic and speaker are updated for it, and the
        // group-confirmed sound plays unless DND is on or PTT call notifications are off.
        if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.isInCall()) {
            if (mumbleModule != null) {
                mumbleModule.updateMicAndSpeakerForCall(AppParams.currentGroupCall.getToGroupSipId(), false, false, 500L);
                if (!AppParams.isDnd() && AppParams.NOTIFICATION_PTT_CALLS) {

                    AudioModule.onCallDisconnected(context, AppParams.AUTO_SPEAKER,  R.raw.call_confirmed_group);
                }
            }
        }

        // Success stops the no-internet sound. Any other status hands it to the no-internet
        // handler.
        if (newRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL)
            stopNoInternetSoundTimer();
        else
            noInternetSoundHandler(newRegistrationStatus);
    }

    private void stopNoInternetSoundTimer() {
        if(noInternetSoundTimer != null)
            noInternetSoundTimer.cancel();

        noInternetSoundTimer = null;
    }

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

        if (sppService != null) {
            sppService.stop();
            sppService.stopSelf();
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
            activityRecognition.setGPSRequestFactor(com.quabevel.helpers.PreferenceHelper.getSettingValue("GPS_REQUEST_INTERVAL_SEC", Defaults.GPS_REQUEST_INTERVAL_SEC_FACTOR));
            activityRecognition.setDetectionIntervalSec(com.quabevel.helpers.PreferenceHelper.getSettingValue("ACTIVITY_DETECTION_INTERVAL_SEC", Defaults.ACTIVITY_DETECTION_INTERVAL_SEC));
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

    public void sendEmergencyToHub(EmergencyType emergencyType) {
        // Whichever of the two user references is set is copied into the other, so later code can
        // use either one. When both are null, no alerts are sent, but the sound and refresh below
        // still happen.
        if (AppParams.loggedUser == null && loggedUser != null) {
            AppParams.loggedUser = loggedUser;
        } else if (AppParams.loggedUser != null && loggedUser == null) {
            loggedUser = AppParams.loggedUser;
        } else if (AppParams.loggedUser == null && loggedUser == null) {
            Toast.makeText(context, "Both users were null", Toast.LENGTH_SHORT).show();
        }

        boolean emergencySaved = false;
        Location lastLocation = new Location("");
        if (this.getLocationModule() != null)
            lastLocation = this.getLocationModule().getLastLocation();
        // When getLocationModule() is null or returns a null fix while no user is logged in, this
        // condition dereferences the null location. With a user it falls back to a default
        // Position; a 0,0 fix is also treated as no fix.
        if ((AppParams.loggedUser != null && lastLocation == null) || (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0)) {
            Position position = new Position();
            lastLocation = new Location("");
            lastLocation.setLatitude(position.latitude);
            lastLocation.setLongitude(position.longitude);
            lastLocation.setSpeed((float) position.speed);
            lastLocation.setAccuracy(0);
        }

        if (AppParams.loggedUser != null) {
            for (AlertDefinition alertDefinition : AppParams.loggedUser.alertDefinitions) {

                if (!alertDefinition.isRunningOnDevice)
                    continue;

                if (alertDefinition.isDeactivated)
                    continue;

                // Alert types are matched by lowercase name. REGULAR and CYRN both map to the
                // "emergency" definition and differ only in the subtype string sent.
                if (((emergencyType == EmergencyType.REGULAR || emergencyType == EmergencyType.CYRN) && (alertDefinition.alertType.name.toLowerCase().equals("emergency")))) {

                    String subType = (emergencyType == EmergencyType.REGULAR) ? "REGULAR EMERGENCY" : "CYRN";
                    if (emergencyModule != null)
                        emergencyModule.sentEmergencyForAlertDefinition(alertDefinition);
                    this.getSocketIoPModule().sendRegularEmergencyEvent(AppParams.loggedUser.asset, alertDefinition, lastLocation, subType, getNearestBeacon());
                    emergencySaved = true;

                } else if (emergencyType == EmergencyType.LONE_WORKER && alertDefinition.alertType.name.toLowerCase().equals("lone-worker")) {

                    this.getSocketIoPModule().sendLoneWorkerEvent(AppParams.loggedUser.asset, alertDefinition, lastLocation, getNearestBeacon());

                    // Only the first emergency-flagged matching definition marks the asset as in
                    // emergency and notifies. Later matches still send their events.
                    if (!emergencySaved && alertDefinition.isEmergency) {
                        emergencySaved = true;
                        AppParams.loggedUser.asset.lastStatus.isEmergency = true;
                        CreateLinxNotification(AppParams.loggedUser);
                        if (vocalNotificationsModule != null)
                            vocalNotificationsModule.onLoneWorkerAlert();
                    }
                } else if (emergencyType == EmergencyType.MAN_DOWN && alertDefinition.alertType.name.toLowerCase().equals("man-down")) {

                    this.getSocketIoPModule().sendManDownEvent(AppParams.loggedUser.asset, alertDefinition, lastLocation, getNearestBeacon());

                    if (!emergencySaved && alertDefinition.isEmergency) {
                        emergencySaved = true;
                        AppParams.loggedUser.asset.lastStatus.isEmergency = true;
                        CreateLinxNotification(AppParams.loggedUser);
                        if (vocalNotificationsModule != null)
                            vocalNotificationsModule.onManDownAlert();
                    }
                } else if (emergencyType == EmergencyType.PHONE_DROPPED && alertDefinition.alertType.name.toLowerCase().equals("phone-dropped")) {

                    this.getSocketIoPModule().sendRegularEmergencyEvent(AppParams.loggedUser.asset, alertDefinition, lastLocation, "PHONE DROPPED", getNearestBeacon());

                    if (!emergencySaved && alertDefinition.isEmergency) {
                        emergencySaved = true;
                        AppParams.loggedUser.asset.lastStatus.isEmergency = true;
                        CreateLinxNotification(AppParams.loggedUser);
                    }
                }

            }
        }


        // The summary emergency is sent only when some definition marked it saved. For lone-worker,
        // man-down and phone-dropped, that requires a definition with isEmergency set.
        if (emergencySaved && AppParams.loggedUser != null && AppParams.loggedUser.asset != null)
            this.getSocketIoPModule().sendEmergency(AppParams.loggedUser.asset, emergencyType, true, lastLocation);

        boolean alertSoundIsOn = com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_alert_events", true);
        if (alertSoundIsOn)
            AudioModule.playNewSound(context, R.raw.alert_regular);
        SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
    }

    public void sendEmergencyAckToHub(EmergencyType emergencyType) {
        EmergencyAck emergencyAck = new EmergencyAck();
        // This line dereferences the logged user before the null checks below, so it needs a
        // logged-in user with an asset.
        emergencyAck.assetId = AppParams.loggedUser.asset.id;
        OnEmergencyAckReceivedHandler(emergencyAck);

        if (getSocketIoPModule() != null && AppParams.loggedUser != null && AppParams.loggedUser.asset != null)
            getSocketIoPModule().sendEmergencyAck(AppParams.loggedUser.asset);

        if (manDownModule != null && manDownModule.getManDownState() == ManDownState.TRIGGERED) {
            manDownModule.acknowledgeManDown();
        }

        if (AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
            if ((emergencyType == EmergencyType.MAN_DOWN || emergencyType == EmergencyType.LONE_WORKER)) {
                // The static loggedUser is dereferenced here without its own null check, so it
                // must be set whenever AppParams.loggedUser is.
                loggedUser.asset.lastStatus.isEmergency = false;
                AppParams.loggedUser.asset.lastStatus.isEmergency = false;
            }
        }
        CreateLinxNotification(AppParams.loggedUser);

        if (AppParams.loggedUser != null && loggedUser != null && AppParams.loggedUser.asset != null && loggedUser.features != null && loggedUser.features.hasLoneWorker) {
            // Acknowledging re-arms the lone-worker counter with the current profile values.
            StartLoneWorkerModule(AppParams.loggedUser.asset.profileSettings.loneWorkerIntervalSec, AppParams.loggedUser.asset.profileSettings.loneWorkerAlertAfterSec);
        }
        NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED", EmergencyType.NO_EMERGENCY.getValue());
        SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
    }

    // ************* LoneWorkerDetection

    private void StartLoneWorkerModule(int loneWorkerIntervalSeconds, int loneWorkerAlertAfterSeconds) {
        // Seconds are multiplied as int before the widening cast, so a setting above about
        // 2,147,483 seconds overflows before it becomes a long. For example, 600 s gives 600000
        // ms.
        StartLoneWorkerCounter((long) (loneWorkerIntervalSeconds * 1000), (long) (loneWorkerAlertAfterSeconds * 1000));
    }

    private void StartLoneWorkerCounter(final long interval, final long alertAfterMs) {
        SDebug.Error(LOG_TAG, "XXXXXXXXXXXXXXXXXXXX StartLoneWorkerCounter ");

        if (loneWorkerCounter != null) {
            // ONLY restore the LoneWorker running instance if detect different values
            boolean detectedDifferentValues = (loneWorkerInterval != interval);
            if (detectedDifferentValues && loneWorkerCounter != null) {
                StopLoneWorkerModule();
                SDebug.Error(LOG_TAG, "[LoneWorker] Detected that something changed for the running LoneWorker module. Will reinitializing it");
            } else if (loneWorkerCounter != null) {
                SDebug.Error(LOG_TAG, "[LoneWorker] Nothing changed for the running LoneWorker module");
                return;
            }
        }

        if (AppParams.loggedUser == null)
            return;

        if (AppParams.loggedUser.features == null)
            return;

        if (!AppParams.loggedUser.features.hasLoneWorker)
            return;

        SDebug.Error(LOG_TAG, "StartLoneWorkerCounter at " + interval + " seconds");

        loneWorkerInterval = interval;
        // The countdown interval equals the total length, so onFinish fires once after the whole
        // interval, for example 600000 ms for a 600 s setting. onTick runs at most once at the
        // start.
        loneWorkerCounter = new CountDownTimer(interval, interval) {

            public void onTick(long millisUntilFinished) {
                SDebug.Error(LOG_TAG, "millisUntilFinished: " + millisUntilFinished);
            }

            public void onFinish() {
                // The time is converted back to whole seconds for the dialog countdown, so 30000
                // ms gives 30.
                showLoneWorkerCountDownDialog((int) (alertAfterMs / 1000));
            }
        }.start();
    }

    private void StopLoneWorkerModule() {
        if (loneWorkerCounter != null) {
            loneWorkerCounter.cancel();
            loneWorkerCounter = null;
        }
        if (alertLoneWorkerDialog != null) {
            if (loneWorkerCountDownTimer != null) {
                loneWorkerCountDownTimer.cancel();
                loneWorkerCountDownTimer = null;
            }
            try {
                alertLoneWorkerDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private void showLoneWorkerCountDownDialog(int wait) {
        final int waitSeconds = wait;

        if (alertDialogManDown != null) {
            try {
                alertDialogManDown.dismiss();
            } catch (IllegalArgumentException ignored) {
                ignored.printStackTrace();
            }
            alertDialogManDown = null;
        }

        if (mainActivity != null && !APP_WAS_KILLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.SettingsTheme);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (loneWorkerCountDownTimer != null) {
                        loneWorkerCountDownTimer.cancel();
                        loneWorkerCountDownTimer = null;
                    }
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                        ignored.printStackTrace();
                    }
                    // A cancel press dismisses the dialog, so CancelCurrentLoneWorker can run
                    // twice: once from the button and once from this listener. It is idempotent
                    // because each field is nulled after it is cleared.
                    CancelCurrentLoneWorker();
                }
            });

            alertLoneWorkerDialog = builder
                    .setTitle(SMisc.getString(R.string.lone_worker))
                    .setMessage(SMisc.getString(R.string.sendingLoneWorker, 15))
                    .setNegativeButton(SMisc.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    CancelCurrentLoneWorker();
                                }

                            }).create();

            final DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        onKeyDown(keyCode, event);
                    } else if (action == KeyEvent.ACTION_UP) {
                        onKeyUp(keyCode, event);
                    }
                    // Returning false leaves the key event to the dialog's default handling. The
                    // service's key handlers only observe it.
                    return false;
                }
            };
            alertLoneWorkerDialog.setOnKeyListener(onKeyListener);
            alertLoneWorkerDialog.show();

        }

        // The notification and countdown run even when no dialog could be shown, for example when
        // no activity is attached or the app was killed. In that case the alert still fires when
        // time runs out.
        NotificationModule.showLoneWorkerNotification(context, waitSeconds);

        loneWorkerCountDownTimer = new CountDownTimer(waitSeconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinish) {
                SDebug.Error(LOG_TAG, "onTick: millisUntilFinish: " + millisUntilFinish);

                // Adding 1 makes the display count down from the full value instead of one less,
                // because the first tick arrives slightly under the total. For example, 29990 ms
                // shows 30.
                String message = SMisc.getString(R.string.sendingLoneWorker, (millisUntilFinish / 1000) + 1);

                if (alertLoneWorkerDialog != null) {
                    alertLoneWorkerDialog.setMessage(message);
                }

                SMisc.vibrate(context, 250);
                NotificationModule.showLoneWorkerNotification(context, (int) (millisUntilFinish / 1000) + 1);
            }

            @Override
            public void onFinish() {
                SDebug.Error(LOG_TAG, "LoneWorker onFinish...");
                // Canceling first clears the dialog and notification and re-arms the interval
                // counter. The lone-worker emergency is then sent.
                CancelCurrentLoneWorker();
                BackgroundService.this.emergencyModule.sendEmergency(EmergencyType.LONE_WORKER, false);
            }

        }.start();
    }

    private void CancelCurrentLoneWorker() {

        SDebug.Error(LOG_TAG, "cancelCurrentLoneWorker...");
        if (loneWorkerCountDownTimer != null) {
            loneWorkerCountDownTimer.cancel();
            loneWorkerCountDownTimer = null;
        }

        if (alertLoneWorkerDialog != null) {
            try {
                alertLoneWorkerDialog.dismiss();
            } catch (Exception ignored) {
            }
            alertLoneWorkerDialog = null;
        }

        if (loneWorkerCounter != null) {
            loneWorkerCounter.cancel();
            loneWorkerCounter = null;
        }
        NotificationModule.cancel(context, NotificationModule.NOTIFICATION_LONE_WORKER);

        // Need to start the loneWorker module again
        try {
            // The restart runs on every cancel and after every fired alert, so lone-worker checks
            // repeat. A missing user, asset or profile throws here and is swallowed.
            // StartLoneWorkerCounter also returns on its own when the feature is off.
            StartLoneWorkerModule(AppParams.loggedUser.asset.profileSettings.loneWorkerIntervalSec, AppParams.loggedUser.asset.profileSettings.loneWorkerAlertAfterSec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ************* ManDownDetection
    private void StartManDownModule(Features features) {
        SDebug.NewError(LOG_TAG, "XXXXXXXXXXXXXXXXXXXX StartManDownModule ");

        if (manDownModule != null) {
            // ONLY restore the ManDown running instance if detect different values
            boolean detectedDifferentValues = (!(manDownModule.getManDownDetectionSeconds() == AppParams.loggedUser.asset.profileSettings.manDownDetectionSec && manDownModule.getRaiseManDownAlarmAfterSeconds() == AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec));
            if (detectedDifferentValues && manDownModule != null) {
                manDownModule.stop();
                manDownModule = null;
                SDebug.Error(LOG_TAG, "[ManDown] Detected that something changed for the running mandown module. Will reinitializing it || detection: " + AppParams.loggedUser.asset.profileSettings.manDownDetectionSec + " | after: " + AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec);
            } else if (manDownModule != null) {
                SDebug.Error(LOG_TAG, "[ManDown] Nothing changed for the running mandown module");
                return;
            }
        }

        if (features == null)
            return;

        // The module is created and started even when neither hasManDown nor hasPhoneDropped is
        // set; it just has no listener.
        manDownModule = new ManDownModule(context);
        manDownModule.setManDownDetectionSeconds(AppParams.loggedUser.asset.profileSettings.manDownDetectionSec);
        manDownModule.setRaiseManDownAlarmAfterSeconds(AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec);

        if (features.hasManDown) {

            this.manDownListener = (new onManDownListener() {

                @Override
                public void onManDownStateChanged(ManDownState newState, ManDownState previousState) {
                    SDebug.Error("onManDownStateChanged: " + newState);
                    switch (newState) {

                        case TRIGGERED:
                            // TRIGGERED follows DETECTED once the module's own raise-after period
                            // elapses. This is where the man-down alert is actually sent.
                            emergencyModule.sendEmergency(EmergencyType.MAN_DOWN, false); // Send manDown alert type
                            break;

                        case DETECTED:
                            DisplayManDownTimedDialog();
                            break;

                        case IDLE:
                            StopManDownDialog();
                            // Going back to IDLE from TRIGGERED means an alert went out, so it
                            // must be acknowledged. Going to IDLE from DETECTED only needs the
                            // dialog closed.
                            if (previousState == ManDownState.TRIGGERED) {
                                // A man-down alert was already sent, so acknowledge it
                                emergencyModule.sendEmergencyAck(EmergencyType.MAN_DOWN, false);
                            }
                            break;

                        default:
                            break;
                    }
                }
            });

            manDownModule.setOnManDownListener(manDownListener);
        }

        if (features.hasPhoneDropped) {
            manDownModule.setOnPhoneDroppedListener(new onPhoneDroppedListener() {
                @Override
                public void onPhoneDropped() {
                    Toast.makeText(context, "PHONE DROPPED ", Toast.LENGTH_SHORT).show();
                    DisplayPhoneDroppedTimedDialog();
                }
            });
        }

        manDownModule.start();
    }

    private void StopManDownModule() {
        StopManDownDialog();
        if (manDownModule != null) {
            // The listener is detached before stop so that state changes raised while stopping do
            // not send alerts or acks.
            manDownListener = null;
            manDownModule.setOnManDownListener(manDownListener);
            manDownModule.stop();
            manDownModule = null;
        }
    }

    private void StopManDownDialog() {
        if (manDownCountDownTimer != null) {
            manDownCountDownTimer.cancel();
            manDownCountDownTimer = null;
        }
        if (alertDialogManDown != null) {
            try {
                alertDialogManDown.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Close notification
        if (myNotificationManager == null) {
            myNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // NOTIFICATION_MAN_DOWN is the man-down notification id. It is cleared here so the notification goes away
        // on cancel, on timeout and on state reset.
        myNotificationManager.cancel(NotificationModule.NOTIFICATION_MAN_DOWN);
    }

    private void StopPhoneDroppedDialog() {
        if (phoneDroppedCountDownTimer != null) {
            phoneDroppedCountDownTimer.cancel();
            phoneDroppedCountDownTimer = null;
        }
        if (alertDialogPhoneDropped != null) {
            try {
                alertDialogPhoneDropped.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Close notification
        if (myNotificationManager == null) {
            myNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        myNotificationManager.cancel(AppParams.NOTIFICATION_PHONE_DROPPED);
    }

    private void DisplayManDownTimedDialog() {

        if (alertDialogManDown != null) {
            try {
                alertDialogManDown.dismiss();
            } catch (IllegalArgumentException ignored) {
                ignored.printStackTrace();
            }
            alertDialogManDown = null;
        }

        // The notification is shown before and regardless of the dialog so the countdown is
        // visible when no activity is attached.
        NotificationModule.showManDownNotification(context, AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec);

        if (mainActivity != null && !APP_WAS_KILLED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.SettingsTheme);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing for any reason stops the local countdown and notification. It
                    // does not acknowledge man-down; only the cancel button does that.
                    StopManDownDialog();
                }
            });

            AlertDialog.Builder alertBuilder = builder
                    .setTitle(SMisc.getString(R.string.mandown))
                    .setMessage(SMisc.getString(R.string.sendingMandown, AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec))
                    .setNegativeButton(SMisc.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    StopManDownDialog();
                                    if (manDownModule != null) {
                                        // Acknowledging the module is what stops the pending
                                        // TRIGGERED transition. Stopping the dialog alone only
                                        // stops the visible countdown.
                                        manDownModule.acknowledgeManDown();
                                    }
                                }

                            });

            if (mainActivity != null && !BackgroundService.APP_WAS_KILLED)
                alertDialogManDown = alertBuilder.show();

        }

        // This timer only drives the display and vibration. The alert itself comes from the
        // module's TRIGGERED state, so onFinish only cleans up.
        manDownCountDownTimer = new CountDownTimer(AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinish) {
                // Adding 1 keeps the shown seconds equal to the full value on the first tick. For
                // example, 9995 ms shows 10.
                int secondsUntilActivation = (int) ((millisUntilFinish / 1000) + 1);
                String message = SMisc.getString(R.string.sendingMandown, secondsUntilActivation);

                if (alertDialogManDown != null) {
                    alertDialogManDown.setMessage(message);
                }

                SMisc.vibrate(context, 250);
                NotificationModule.showManDownNotification(context, secondsUntilActivation);
            }

            @Override
            public void onFinish() {
                StopManDownDialog();
            }

        }.start();
    }

    // region generic sending logs to slack webhook
    private class SlackWebhook {
        public String response_type;
        public String text;
        public ArrayList<SlackAttachment> attachments;
    }

    private class SlackAttachment {
        public String text;
    }
    // endregion

    /**
     * Any earlier dialog is dismissed first so at most one phone-dropped dialog exists.
     * IllegalArgumentException is ignored because the dialog's window may already be detached.
     */
    private void DisplayPhoneDroppedTimedDialog() {
        if (alertDialogPhoneDropped != null) {
            try {
                alertDialogPhoneDropped.dismiss();
            } catch (IllegalArgumentException e) {
            }
            alertDialogPhoneDropped = null;
        }

        // Create notification first
        CreatePhoneDroppedNotificationAndDisplayIt();

        // Display dialog only if main activity
        if (mainActivity != null && !APP_WAS_KILLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.SettingsTheme);

            // Not cancelable, so the dialog closes only through the Cancel button, the timer
            // finishing, or StopPhoneDroppedDialog.
            builder.setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    BackgroundService.this.StopManDownDialog();
                }
            });
            final AlertDialog alertDialog = builder.setTitle(SMisc.getString(R.string.phoneDropped))
                    .setMessage(SMisc.getString(R.string.sendingPhoneDropped, AppParams.PHONE_DROPPED_BEFORE_SENDING))
                    .setNegativeButton(SMisc.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling stops the dialog and acknowledges the drop, so no
                            // emergency is sent for it.
                            StopPhoneDroppedDialog();
                            if (manDownModule != null) {
                                manDownModule.acknowledgePhoneDropped();
                            }
                        }
                    })
                    .show();

            this.alertDialogPhoneDropped = alertDialog;
        }

        // Total length is the configured seconds times 1000 ms, ticking once a second; for 15 s
        // that is 15000 ms with about 15 ticks. The remaining time shown is millis/1000,
        // truncated, so it reads 14 just after the start.
        phoneDroppedCountDownTimer = new CountDownTimer(AppParams.PHONE_DROPPED_BEFORE_SENDING * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String timeLeft = SMisc.getString(R.string.sendingPhoneDropped, millisUntilFinished / 1000);

                // Update the Alert message
                if (BackgroundService.this.alertDialogPhoneDropped != null) {
                    BackgroundService.this.alertDialogPhoneDropped.setMessage(timeLeft);
                }

                // Update notification message
                builderPhoneDroppedNotification.setContentText(timeLeft);
                builderPhoneDroppedNotification.setTicker(timeLeft);

                // The manager is fetched lazily in case the timer ticks before it was set.
                if (myNotificationManager == null) {
                    myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }

                myNotificationManager.notify(AppParams.NOTIFICATION_PHONE_DROPPED, builderPhoneDroppedNotification.build());
            }

            @Override
            public void onFinish() {
                // The emergency is sent before the dialog is stopped and the alert acknowledged.
                BackgroundService.this.sendEmergencyToHub(EmergencyType.PHONE_DROPPED);

                StopPhoneDroppedDialog();
                manDownModule.acknowledgePhoneDropped();
            }
        }.start();
    }

    /**
     * Private method to create and show alert notification
     */
    private void CreatePhoneDroppedNotificationAndDisplayIt() {
        // Init builder
        builderPhoneDroppedNotification = new NotificationCompat.Builder(this);

        // Set title
        builderPhoneDroppedNotification.setContentTitle("Linx - Phone Dropped");

        // Set message and ticker
        builderPhoneDroppedNotification.setContentText(SMisc.getString(R.string.sendingPhoneDropped, AppParams.PHONE_DROPPED_BEFORE_SENDING));
        builderPhoneDroppedNotification.setTicker(SMisc.getString(R.string.sendingPhoneDropped, AppParams.PHONE_DROPPED_BEFORE_SENDING));

        // Create Pending Intents.
        // This intent opens the notification activity when clicked
        Intent openMainAlertIntent = new Intent(this, NotificationActivity.class);
        openMainAlertIntent.putExtra("type", "notification_alert_phonedropped_clicked_intent");
        openMainAlertIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // This intent acknowledges the alert
        Intent openMainAlertAcknowledgeIntent = new Intent(this, NotificationActivity.class);
        openMainAlertAcknowledgeIntent.putExtra("type", "notification_alert_phonedropped_acknowleged_intent");

        // Keep the notification and vibrate
        builderPhoneDroppedNotification.setAutoCancel(false);
        builderPhoneDroppedNotification.setVibrate(new long[]{200, 300, 200, 0});

        // Create the pending Intents, with distinct request codes so their extras stay apart
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openMainAlertIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent acknowledgeIntent = PendingIntent.getActivity(this, 1, openMainAlertAcknowledgeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builderPhoneDroppedNotification.setContentIntent(contentIntent).setAutoCancel(false);

        // Show "Cancel alert" as an action
        builderPhoneDroppedNotification.addAction(R.drawable.c_answer, SMisc.getString(R.string.cancelAlert), acknowledgeIntent);
        builderPhoneDroppedNotification.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification));
        builderPhoneDroppedNotification.setSmallIcon(R.drawable.ic_notification);

        // Category and priority are set only on the API levels that support them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builderPhoneDroppedNotification.setCategory(NotificationCompat.CATEGORY_ALARM);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builderPhoneDroppedNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Build and issue notification
        myNotificationManager.notify(AppParams.NOTIFICATION_PHONE_DROPPED, builderPhoneDroppedNotification.build());
    }

    public void postOnSlack() {
        try {
            SlackWebhook webhook = new SlackWebhook();
            webhook.response_type = "ephemeral";
            webhook.text = "Account id: " + BackgroundService.loggedUser.accountId + " | Asset id: " + BackgroundService.loggedUser.asset.id + "\nAsset: " + BackgroundService.loggedUser.asset.name + "  |  " + BackgroundService.loggedUser.login;

            webhook.attachments = new ArrayList<>();

            SlackAttachment usefulStuff = new SlackAttachment();
            usefulStuff.text = "HUB: " + loggedUser.configuration.hubAddress + "   " +
                    "\nSIP: " + loggedUser.configuration.sipAddress + "   " +
                    "\nAPI: " + loggedUser.configuration.apiAddress;
            webhook.attachments.add(usefulStuff);


            StringBuilder messageText = new StringBuilder();

            // Locking the shared log list while copying and clearing it means each entry is posted
            // once and none added meanwhile are lost.
            synchronized (SDebug.logs) {
                for (String logEntry : SDebug.logs) {
                    SlackAttachment attachment = new SlackAttachment();
                    attachment.text = logEntry;
                    webhook.attachments.add(attachment);
                    messageText.append(logEntry);
                }
                SDebug.logs.clear();
            }

            HashMap options = new HashMap<>();
            options.put("response_type", "ephemeral");
            // The posted text is a separator, the account and asset header, then all log entries
            // joined with no separator.
            options.put("text", "\n\n############################################\n\n" + webhook.text + "\n" + messageText.toString());

            restService.postOnSlack(" https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER", options);

        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Unable to post on slack exception " + e.toString());

        }

    }

      private void startLinxConnectingTask(String username, String password) {
        SDebug.Error(LOG_TAG, "startLinxConnectingTask " + username);
        CreateLinxNotification(null);
        createLoginAtBootTimer(username, password);
        loginTask(username, password);
    }

     private void createLoginAtBootTimer(String username, String password) {
        // Cancel any pending watchdog first, so re-arming never leaves two timers retrying in
        // parallel.
        stopLoginAtBootTimer();

        isTimerFinished = false;
        SDebug.Error(LOG_TAG, "START createLoginAtBootTimer " + username);
        // One-shot 5 s watchdog: the interval equals the total, so onTick never does work and only
        // onFinish matters. On finish it either restarts the whole connecting task or re-arms
        // itself, so it keeps firing until stopLoginAtBootTimer is called.
        loginAtBootTimer = new CountDownTimer(5 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                SDebug.Error(LOG_TAG, "FINISH createLoginAtBootTimer " + username);

                isTimerFinished = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "XXXXXXXXXXXXXXXXXXXXXXXX", Toast.LENGTH_SHORT).show();
                    }
                });

                // A new connecting attempt starts only when no user is logged in and the current
                // task has finished. Otherwise the timer waits another 5 s, so a running login is
                // never replaced mid-flight from here.
                if (AppParams.loggedUser == null && loginTask.isLoginFinished()) {
                    SDebug.Error(LOG_TAG, "login task is " + loginTask.isLoginFinished() + " | loggedUsername is " + AppParams.loggedUser);
                    startLinxConnectingTask(username, password);
                } else {
                    createLoginAtBootTimer(username, password);
                }
            }
        }.start();
     }

    private void stopLoginAtBootTimer() {
        if (loginAtBootTimer != null) {
            loginAtBootTimer.cancel();
            loginAtBootTimer = null;
        }
    }

    /**
     * Starts one login attempt. Any earlier task is stopped and cancelled first, so only the
     * newest task's listener drives notifications and retries.
     */
    private void loginTask(String username, String password) {
        final String loginUsername = username;
        final String loginPassword = password;
        shouldReconnect = false;

        if (loginTask != null) {
            loginTask.stopEverything();
            loginTask.cancel(true);
        }

        // Create a new task for each login attempt
        loginTask = new LoginTask();

        LoginTask.checkForVersion = false;
        loginTask.setOnLoginListener(new LoginTask.LoginListener() {
            @Override
            public void onWrongServerVersion(String serverName) {
                SDebug.Error(LOG_TAG, "[loginTask] onWrongServerVersion");
                // Retries at once with the same credentials; each retry replaces the current task.
                loginTask(loginUsername, loginPassword);
            }

            @Override
            public void onFailed(int errorCode) {
                SDebug.Error(LOG_TAG, "[loginTask] onFailed " + errorCode);

                switch (errorCode) {
                    // Error code 11 stops the watchdog, so no further timed retries happen after
                    // it; other codes leave the timer running.
                    case 11:
                        stopLoginAtBootTimer();
                        break;
                }

                // Only on this device type is the connecting task restarted immediately after a
                // failure, alongside the watchdog.
                if (AppParams.isTalkPodN56N57) {
                    shouldReconnect = true;
                }

                createLinxNotification(null, SMisc.getString(R.string.failed_connecting_with, AppParams.USERNAME));
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                if (loginAtBootTimer == null) {
                    SDebug.Error(LOG_TAG, "[loginTask] loginAtBootTimer is null");
                } else if (isTimerFinished) {
                    SDebug.Error(LOG_TAG, "[loginTask] loginAtBootTimer is finished");
                }

                if (shouldReconnect) {
                    startLinxConnectingTask(loginUsername, loginPassword);
                }
            }

            @Override
            public void onUserDeleted() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.userDeleted));
                SDebug.Error(LOG_TAG, "[loginTask] onUserDeleted");
            }

            @Override
            public void onUserStolen() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.userStolen));
                SDebug.Error(LOG_TAG, "[loginTask] onUserStolen");
            }

            @Override
            public void onUserDisabled() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.userDisabled));
                SDebug.Error(LOG_TAG, "[loginTask] onUserDisabled");
            }

            @Override
            public void onUserDeactivated() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.userDeactivated));
                SDebug.Error(LOG_TAG, "[loginTask] onUserDeactivated");
            }

            @Override
            public void onInvalidAssetType() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.failed_connecting_with, AppParams.USERNAME));
                SDebug.Error(LOG_TAG, "[loginTask] onInvalidAssetType");
            }

            @Override
            public void onInvalidCredentials() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.invalidUsernameOrPassword));
                SDebug.Error(LOG_TAG, "[loginTask] onInvalidCredentials");
            }

            @Override
            public void onCredentialsChanged() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.credentialsChanged));
                SDebug.Error(LOG_TAG, "[loginTask] onCredentialsChanged");
            }

            @Override
            public void onLoginDone(final User user, final ArrayList<Group> groups, final ArrayList<Asset> contacts) {
                SDebug.Error(LOG_TAG, "[loginTask] onLoginDone");

                SDebug.Error(LOG_TAG, "ServerVersion is: " + PreferenceHelper.getAppSetting("server_version", "0.0"));

                BOOT_UP = false;
                if (locationModule != null) {
                    locationModule.stopLocationUpdates();
                }
                // Login succeeded, so the watchdog must stop or it would start another connecting
                // attempt.
                stopLoginAtBootTimer();

                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                if (loginTask != null) {
                    loginTask.cancel(true);
                }

                // Shared state is filled before the per-user settings, message, contact and group
                // steps below, which run after the logged user is set.
                AppParams.groups = groups;
                AppParams.loggedUser = user;
                AppParams.contacts = contacts;

                // Store logged user id
                PreferenceHelper.saveAppSetting("last_user_id", AppParams.loggedUser.asset.id);
                AppParams.LAST_USER_ASSET_ID = AppParams.loggedUser.asset.id;

                // Load settings for this user
                AppParams.loadSettingsForLoggedUser(context);

                // Prepare last messages
                sortLastMessages();

                // Process all assets (Contacts)
                handleAssetsResponseCallBack(contacts, false);

                // Process all groups
                handleGroupsResponseCallBack(groups, false);

                // Ensure that selectedTab is not null
                if (AppParams.selectedTab == null) {
                    // Falls back to the group tab when none was chosen before.
                    AppParams.selectedTab = "GROUP";
                }

                // Update the current user in BackgroundService
                setLoggedUser(AppParams.loggedUser);

                PreferenceHelper.saveAppSetting("main_result", 10002);

                findAndMonitorLastGroupOrFirstVoiceGroup(AppParams.loggedUser.assetId, groups);

                // If is Mumble, un-register from Rest
                if (user.configuration.isMumble) {
                    // For Mumble audio the asset is unregistered from the REST audio path.
                    getRestService().audioUnRegister("" + user.asset.id);
                }
            }

            @Override
            public void onVoiceEnabled(User user) {

            }

            @Override
            public void onSessionExpired() {
                SDebug.Error(LOG_TAG, "[loginTask] onWrongServerVersion");
                // Session expiry is handled like a wrong server version: a fresh login with the
                // stored credentials.
                loginTask(loginUsername, loginPassword);
            }
        });

        SDebug.Error(LOG_TAG, "[loginTask] login with " + username);

        String phoneIMEI = AppParams.getPhoneIMEI(context);
        String imei = null;
        // The IMEI is sent only when it can be read and IMEI authentication is enabled in
        // settings; otherwise the task gets just username and password.
        if (phoneIMEI != null && PreferenceHelper.getAppSetting("imei_authentication", false)) {
            imei = phoneIMEI;
        }

        if (imei == null) {
            loginTask.execute(loginUsername, loginPassword);
        } else {
            loginTask.execute(loginUsername, loginPassword, imei);
        }
    }

    // region AUTO UPDATES
    public void checkForNewVersion() {
        final String LOG_TAG = BackgroundService.this.LOG_TAG + "_checkForNewVersion";

        try {
            boolean isPhoneWithUpdater = SMisc.isPhoneWithUpdater(context);
                boolean settingsUpdates = PreferenceHelper.getAppSetting("auto_updates", true);
                boolean hasWiFiUpdates = PreferenceHelper.getAppSetting("auto_updates_wifi", true);
                boolean hasMobileUpdates = PreferenceHelper.getAppSetting("auto_updates_mobile", true);

                // Nothing happens unless the device has the updater and auto-updates are enabled.
                if (!isPhoneWithUpdater || !settingsUpdates) {
                    return;
                }

                Toast.makeText(context, "Prep...", Toast.LENGTH_SHORT).show();
                AppParams.InternetStatus settingsInternetStatus = SMisc.getInternetStatus(context);
                // Updates run only when the current network type matches an enabled setting; any
                // other status goes to the else branch and is only logged.
                if ((settingsInternetStatus == AppParams.InternetStatus.WIFI && hasWiFiUpdates) ||
                        (settingsInternetStatus == AppParams.InternetStatus.MOBILE && hasMobileUpdates)) {

                    Date now = new Date();
                    long diff = now.getTime() - lastUpdatesCheck.getTime();

                    Toast.makeText(context, "Checking for new version... ", Toast.LENGTH_SHORT).show();

                    String server = AppParams.EXTERNAL_WEB_SERVER_ADDRESS;
                    if (AppParams.EXTERNAL_WEB_SERVER_ADDRESS != null &&
                            AppParams.EXTERNAL_WEB_SERVER_ADDRESS.contains("#")) {
                        // Everything from the last '#' on is dropped; for example "host:80#abc"
                        // becomes "host:80".
                        server = AppParams.EXTERNAL_WEB_SERVER_ADDRESS.substring(0, AppParams.EXTERNAL_WEB_SERVER_ADDRESS.lastIndexOf("#"));
                    }

                    // The time of this check is recorded before the updater is contacted.
                    lastUpdatesCheck = new Date();

                    // Stop the updater service first
                    Intent svc = new Intent();
                    svc.setComponent(new ComponentName("com.quabevel.linxupdater", "com.quabevel.linxupdater.UpdateService"));
                    stopService(svc);

                    svc = new Intent();
                    svc.setComponent(new ComponentName("com.quabevel.linxupdater", "com.quabevel.linxupdater.UpdateService"));
                    svc.putExtra("server", server);
                    svc.putExtra("version", SMisc.getAppVersion(context));
                    // Home-app builds are recognised by "-HomeApp" in the version name.
                    svc.putExtra("isHomeApp", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.contains("-HomeApp"));

                    if (!SMisc.isMyServiceRunning(context, BackgroundService.class)) {
                        Toast.makeText(context, "Start updater... ", Toast.LENGTH_SHORT).show();

                        // Before Android O a plain startService is used; from O on the service
                        // must be started as a foreground service, and a failure there is only
                        // logged.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            SDebug.Error(LOG_TAG, "checkForNewVersion: Running on Android N or lower");
                            context.startService(svc);
                        } else {
                            SDebug.Error(LOG_TAG, "checkForNewVersion: Running on Android O");
                            try {
                                context.startForegroundService(svc);
                            } catch (Exception e) {
                                SDebug.Error(LOG_TAG, "checkForNewVersion BS: Service took to long to start");
                            }
                        }
                    }
                } else {
                    SDebug.Error(LOG_TAG, "Not doing updates to wrong internet and settingsInternetStatus: " + settingsInternetStatus.toString() + "  |  hasWiFiUpdates: " + hasWiFiUpdates + "  |  hasMobileUpdates: " + hasMobileUpdates);
                }
            } catch(Exception e){
                SDebug.Error(LOG_TAG, "Exception on checkForNewVersion: " + e.toString());
            }
        }
        // endregion

        public void CreateLinxNotification(final User user) {
            createLinxNotification(user, null);
        }

	public interface TokenRequestReconnect {
		void onSuccess();
	}

	/**
	 * Builds the foreground-service notification from the connection state and the logged-in user.
	 * A null phoneCallText falls back to the "connecting" text, and once the user's features are
	 * known, the state-based text replaces whatever was passed in.
	 */
	public void createLinxNotification (User loggedUser, String phoneCallText) {
		SDebug.Error(LOG_TAG, "CreateLinxNotification");
		if (phoneCallText == null)
			phoneCallText = SMisc.getString(R.string.connecting_with, AppParams.USERNAME);
		
		if (loggedUser != null && loggedUser.features != null) {
			if ((loggedUser.features.hasVoice && isConnectedToVoiceAndHub()) || (!loggedUser.features.hasVoice && isConnectedToHub()))
				phoneCallText = String.format(SMisc.getString(R.string.connected), loggedUser.asset.name);
			else if (loggedUser.features.hasVoice && isConnectedToHub())
				phoneCallText = String.format(SMisc.getString(R.string.connected_without_voice), loggedUser.asset.name);
			else
				phoneCallText = SMisc.getString(R.string.notConnected);
		}

		Spannable contentTitle = new SpannableString(SMisc.getString(org.protoojs.droid.R.string.app_name));
		int contentTitleColor = R.color.dark_gray;

		// The bold span covers only the app name; its length is measured before the asset name is
		// appended.
		if (loggedUser != null) {
			int length = contentTitle.length();
			// This reads loggedUser.asset before the null check below, so a user without an asset
			// fails here.
			contentTitle = new SpannableString(SMisc.getString(org.protoojs.droid.R.string.app_name) + " • " + loggedUser.asset.name);
			contentTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (loggedUser.asset != null) {
				int color;
				if (!isConnectedToHub())
					color = Color.GRAY;
				else
					color = loggedUser.asset.lastStatus.isEmergency ? Color.RED : Color.GREEN;
				contentTitle.setSpan(new ForegroundColorSpan(color), 0, contentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (!isConnectedToHub())
				contentTitleColor = Color.GRAY;
			else
				contentTitleColor = loggedUser.asset.lastStatus.isEmergency ? Color.RED : Color.GREEN;
		}

		Spannable contentInfo = null;
		if (loggedUser != null && loggedUser.features != null && loggedUser.features.hasVoice && isConnectedToVoiceAndHub()) {
			if (AppParams.selectedGroup != null) {
				String whole = SMisc.getString(R.string.listeningOnGroup, AppParams.selectedGroup.name);
				String server = AppParams.selectedGroup.name;

				contentInfo = new SpannableString(whole);
				// The group name is assumed to sit at the end of the formatted string, so the last
				// server.length() characters are made bold.
				contentInfo.setSpan(new StyleSpan(Typeface.NORMAL), 0, whole.length() - server.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentInfo.setSpan(new StyleSpan(Typeface.BOLD), whole.length() - server.length(), contentInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		Spannable carrier = new SpannableString(phoneCallText);
		if (loggedUser != null && loggedUser.asset.lastStatus.isEmergency)
			carrier.setSpan(new ForegroundColorSpan(Color.RED), 0, phoneCallText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		try {
			linxNotification = NotificationModule.createLinxNotification(context, loggedUser, contentTitle, carrier, contentInfo, contentTitleColor);
		} catch (Exception e) {
			SDebug.Error(LOG_TAG, "Error creating linxNotification: " + e.toString());
		}
		// The service is promoted to the foreground only when a notification was actually built;
		// if creation throws, the previous static value is used.
		if (linxNotification != null)
			startForeground(AppParams.NOTIFICATION_LINX, linxNotification);
	}

	private void DisplayTextNotification(TextMessage message) {
		if (!AppParams.NOTIFICATION_NEW_MESSAGE)
			return;
		CreateTextNotificationAndDisplayIt(message, true);
	}

	private void CreateTextNotificationAndDisplayIt (TextMessage message, boolean displayIt) {
		ArrayList<String> list = new ArrayList<>();
		Group group = AppParams.FindGroupFromAssetId(message.groupId);
		Asset asset = AppParams.FindAssetFromAssetId(message.sender_asset_id);
		// Unknown senders of direct messages get a placeholder asset so the title and id lookups
		// below have a name to show.
		if (asset == null && !message.isGroup) {
			asset = new Asset(0);
			asset.name = "Radio id " + message.sender_asset_id;
		}
		String contentNotificationText = message.message;
		String typeOfNotification = SMisc.getString(R.string.title_activity_messages);
		final NotificationCompat.Builder notificationBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder = new NotificationCompat.Builder(context, SMisc.getString(R.string.ad_hoc));
		} else {
			notificationBuilder = new NotificationCompat.Builder(context);
		}
		final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(notificationBuilder);

		ArrayList<String> messageInfoTemp = PreferenceHelper.getSettingValue("unread_message_notif", new ArrayList<String>());
		if (messageInfoTemp.size() == 0) {
			notificationCount = 0;
		}
		// The count is always reloaded from preferences right after the reset above, so the reset
		// has no lasting effect; a count of 1 means this is the first unread message since the
		// stored state was cleared.
		notificationCount = PreferenceHelper.getSettingValue("unread_message_notif_count", 0);
		notificationCount++;
		PreferenceHelper.saveLoggerUserSetting("unread_message_notif_count", notificationCount);

		Intent intent = new Intent(this, NotificationActivity.class);
		intent.putExtra("type", APP_WAS_KILLED ? "notification_message_clicked_intent_external" : "notification_message_clicked_intent");
		// For group messages the target is the group id, otherwise the sender asset id; group must
		// be non-null when isGroup is set.
		intent.putExtra("assetId", (((message.isGroup) ? group.id : asset.id) + ""));
		intent.putExtra("isGroup", message.isGroup);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tapOnNotif", "yes");

		// Request code 0 with FLAG_UPDATE_CURRENT means every message notification shares one
		// PendingIntent, whose extras are replaced by the latest message.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notificationBuilder.setContentIntent(pIntent).setAutoCancel(true);

		notificationBuilder.setTicker(((message.isGroup) ? group.name : asset.name) + ": " + ((message.isFileMessage()) ? SMisc.getString(R.string.file) : contentNotificationText));
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification));
		notificationBuilder.setSmallIcon(R.drawable.ic_notification_msg);

		Uri dropdownSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getApplicationContext().getPackageName() + "/2131755042");
		notificationBuilder.setSound(dropdownSound);
		notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notificationBuilder.setPriority(2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notificationBuilder.setStyle(inboxStyle);

		if (AppParams.NOTIFICATION_NEW_MESSAGE_VIBRATE)
			notificationBuilder.setVibrate(new long[]{0, 100, 200, 100});

		if (message.isGroup) {
			notificationBuilder.setContentTitle(Html.fromHtml(SMisc.getString(R.string.linxNewMessage) + " <b>" + group.name + "</b>"));
		} else {
			if (asset.id == message.target_asset_id)
				notificationBuilder.setContentTitle(Html.fromHtml(SMisc.getString(R.string.linxNewMessage) + " <b>" + asset.name + "</b>"));
		}

		HashMap<Long, String> senderNames = new HashMap<Long, String>();
		HashMap<Long, String> unreadMessageBySender = new HashMap<Long, String>();
		Gson gson = new GsonBuilder()
				.disableHtmlEscaping()
				.enableComplexMapKeySerialization()
				.setPrettyPrinting()
				.create();
		Type typeOfHashMap = new TypeToken<HashMap<Long, String>>() {}.getType();
		ArrayList<String> info = null;

		String jsonIds = PreferenceHelper.getSettingValue("user_json", "");

		// Both branches build the same single-entry map keyed by sender id and append it as JSON
		// to the unread list; they differ only in the spacing of the group separator.
		if (notificationCount == 1) {
			info = PreferenceHelper.getSettingValue("unread_message_notif", new ArrayList<String>());
				if (message.isGroup) {
					Group gr = AppParams.FindGroupFromAssetId(message.groupId);
					 unreadMessageBySender.put(message.sender_asset_id, " @ " + gr.name +  " : " + message.message);
				} else {
					unreadMessageBySender.put(message.sender_asset_id, ": " + message.message);
				}
				info.add(gson.toJson(unreadMessageBySender, typeOfHashMap));
				PreferenceHelper.saveLoggerUserSetting("unread_message_notif", info);
		} else {
			info = PreferenceHelper.getSettingValue("unread_message_notif", new ArrayList<String>());
				if (message.isGroup) {
					Group gr = AppParams.FindGroupFromAssetId(message.groupId);
					unreadMessageBySender.put(message.sender_asset_id, " @ "+ gr.name + ": " + message.message);
				} else {
					unreadMessageBySender.put(message.sender_asset_id, ": " + message.message);
				}
				info.add(gson.toJson(unreadMessageBySender, typeOfHashMap));

				PreferenceHelper.saveLoggerUserSetting("unread_message_notif", info);
		}

		// The list grows by one per message, so trimming at exactly seven keeps it at six once
		// full.
		if (info.size() == 7) {
			info = refactorList(info);
		}

		ArrayList<Long> notifiedUserIds = PreferenceHelper.getSettingValueLong("notification_users_ids", new ArrayList<Long>());
		if (message.isGroup) {
			if (jsonIds.equals("")) {
				senderNames.put(asset.id, asset.name);
				PreferenceHelper.saveLoggerUserSetting("user_json", gson.toJson(senderNames, typeOfHashMap));
			} else {
				senderNames = new Gson().fromJson(jsonIds, typeOfHashMap);
				// The stored map is keyed by Long, so looking it up with an int key never matches;
				// the guarded put then simply replaces any existing entry with the same id.
				if (!senderNames.containsKey((int) asset.id)) {
					senderNames.put(asset.id, asset.name);
					PreferenceHelper.saveLoggerUserSetting("user_json", gson.toJson(senderNames, typeOfHashMap));
				}
			}
		} else {
			if (jsonIds.equals("")) {
				senderNames.put(asset.id, asset.name);
				PreferenceHelper.saveLoggerUserSetting("user_json", gson.toJson(senderNames, typeOfHashMap));
			} else {
				senderNames = new Gson().fromJson(jsonIds, typeOfHashMap);
				if (!senderNames.containsKey((int) asset.id)) {
					senderNames.put(asset.id, asset.name);
					PreferenceHelper.saveLoggerUserSetting("user_json", gson.toJson(senderNames, typeOfHashMap));
				}
			}
		}

		// For group messages this selects the path that checks whether all stored messages belong
		// to the current group.
		boolean isGroupMessage = message.isGroup;
		if (notificationCount == 1) {			/* First notification arrived, we show a HEADsUP */
			notificationBuilder.setContentText((message.isFileMessage()) ? SMisc.getString(R.string.file) : message.message);
		} else {									/* More notifications arrived, showing compact view */
			if (senderNames.size() == 1) {
				notificationBuilder.setContentText(String.format(SMisc.getString(R.string.newMessages), notificationCount));
			} else {
				notificationBuilder.setContentText(String.format(SMisc.getString(R.string.newMessagesFrom), notificationCount, senderNames.size()));
			}
		}

		ArrayList<String> messages = PreferenceHelper.getSettingValue("unread_message_notif", new ArrayList<String>());
		// With two or more distinct notifying users, the tabbed inbox layout lists every sender;
		// otherwise the compact single-sender layout is used.
		if (notifiedUserIds.size() >= 2) {
			 	/*Tab View*/
			notificationBuilder.setContentTitle(Html.fromHtml(" <b>" + "Linx" + "</b>"));
			// true when every stored message belongs to this group
			boolean isGroup = true;
			if (isGroupMessage) {
				Group group2 = AppParams.FindGroupFromAssetId(message.groupId);
				for (int i = 0; i < messages.size(); i++) {
					// Membership is decided by a substring match on the group name inside each
					// stored JSON entry.
					if (!messages.get(i).contains(group2.name)) {
						isGroup = false;
					}
				}
				if (isGroup) {
					notificationBuilder.setContentTitle(Html.fromHtml(" <b>" + group2.name + "</b>"));
				}
			} else {
				if (group == null)
					group = new Group();
			}
			showNotificationsMultipleUsers(inboxStyle, senderNames, unreadMessageBySender, messages, typeOfHashMap, isGroup, group.name, notifiedUserIds);
		} else {				/*Compact View*/
			notificationBuilder.setContentTitle(Html.fromHtml(SMisc.getString(R.string.linxNewMessage) + " <b>" + ((message.isGroup) ? group.name : asset.name) + "</b>"));
			boolean isGroup = false;
			if (isGroupMessage) {
				for (int i = 0; i < messages.size(); i++) {
					// Group entries are stored with an " @ " separator, so any "@" marks at least
					// one stored group message.
					if (messages.get(i).contains("@")) {
						isGroup = true;
					}
				}
				if (isGroup) {
					notificationBuilder.setContentTitle(Html.fromHtml(" <b>" + group.name + "</b>"));
				}
			} else {
				if (group == null)
					group = new Group();
			}
			showNotificationSingleUser(inboxStyle, unreadMessageBySender, messages, typeOfHashMap, asset, message.isGroup, isGroup, group.name);
		}

		if (AppParams.NOTIFICATION_NEW_MESSAGE_VIBRATE)
			SMisc.vibrate(context, 120);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the AudioAttributes instance with the desired settings
			AudioAttributes audioAttrib = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();

			int importance = NotificationManager.IMPORTANCE_HIGH;

			// The channel is recreated on every message; Android keeps the first settings of an
			// existing channel id, so sound or importance changes need a new id.
			NotificationChannel channel = new NotificationChannel("linx_notifications5", typeOfNotification, importance);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			// The sound is set after the channel was already registered, so this call does not
			// change the registered channel.
			channel.setSound(dropdownSound, audioAttrib);
			notificationBuilder.setChannelId("linx_notifications5");
		}
        // All message notifications reuse one id, so each new one replaces the previous one
        // instead of stacking.
        myNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
	}

	/**
	 * Drops the oldest entry by shifting every later entry one slot toward the front, then
	 * removing the now-duplicated tail, and saves the result. For [a,b,c,d,e,f,g] this gives
	 * [b,c,d,e,f,g]. It expects a non-empty list; an empty one would fail on the final remove.
	 */
	private ArrayList<String> refactorList (ArrayList<String> notifications) {
		int index = 0;
		for (int i = 0; i < notifications.size() - 1; i++) {
			index = i + 1;
			notifications.set(i, notifications.get(index));
		}
		notifications.remove(notifications.size() - 1);
		PreferenceHelper.saveLoggerUserSetting("unread_message_notif", notifications);
		return notifications;
	}

	private void showNotificationsMultipleUsers (NotificationCompat.InboxStyle inboxStyle, HashMap<Long, String> senderNames, HashMap<Long, String> unreadMessageBySender, ArrayList<String> messages, Type entryType, boolean isGroup, String nombreGrupo, ArrayList<Long> notifiedUserIds) {
		for (int j = 0; j < messages.size(); j++) {
			HashMap<Long, String> auxMessage = new Gson().fromJson(messages.get(j), entryType);
			for (HashMap.Entry<Long, String> entry2 : auxMessage.entrySet()) {
				for (HashMap.Entry<Long, String> entry : senderNames.entrySet()) {
					// Entries past the seventh stored message are skipped; the stored list is
					// trimmed to six once it reaches seven.
					if (entry2.getKey().equals(entry.getKey()) && j < 7) {
						if (isGroup) {
							String aux = entry2.getValue().toString();
							aux = aux.replace(" @ " + nombreGrupo, "");
							inboxStyle.addLine(entry.getValue() + aux);
						} else {
							inboxStyle.addLine(entry.getValue() + entry2.getValue());
						}
					}
				}
			}
			if (notifiedUserIds != null) {
				inboxStyle.setSummaryText(String.format(SMisc.getString(R.string.newMessagesFrom), notificationCount, notifiedUserIds.size()));
			} else {
				inboxStyle.setSummaryText(String.format(SMisc.getString(R.string.newMessagesFrom), notificationCount, senderNames.size()));
			}
		}
	}

	private void showNotificationUserState (String title, String message, int id) {
		String TAG = LOG_TAG + "_showNotificationUserState";
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		Intent resultIntent = new Intent(context, LoginActivity.class);

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setFlags replaces the flags set on the line above, so only BROUGHT_TO_FRONT remains.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// A random action makes each intent distinct, so PendingIntents built with the same
		// request code are not merged.
		resultIntent.setAction(String.valueOf(Math.random()));
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/2131755042");
		mBuilder.setSmallIcon(R.drawable.ic_notification)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentTitle(title).setContentText(message).setContentIntent(resultPendingIntent)
				.setSound(Uri.parse(defaultSoundUri.toString()))
				.setAutoCancel(true);

		Notification notif = mBuilder.build();
		// Assigning flags replaces those set by the builder, including the auto-cancel flag.
		notif.flags = Notification.FLAG_SHOW_LIGHTS;
		notif.ledARGB = Color.RED;
		notif.ledOnMS = 500;
		notif.ledOffMS = 500;

		if (null != notificationManager) {
			SDebug.Error(TAG, message);
			notificationManager.notify(id, notif);
		}
	}

	private void showNotificationSingleUser (NotificationCompat.InboxStyle inboxStyle, HashMap<Long, String> unreadMessageBySender, ArrayList<String> messages, Type entryType, Asset asset, boolean isGroup, boolean otherGroup, String nombreGrupo) {
		Spanned htmlAsSpanned = Html.fromHtml("");
		for (int j = 0; j < messages.size(); j++) {
			HashMap<Long, String> auxMessage = new Gson().fromJson(messages.get(j), entryType);
			for (HashMap.Entry<Long, String> entry2 : auxMessage.entrySet()) {
				String s = entry2.getValue().toString();
				if (j < 7) {
					// File messages are stored with a "file:files/" path prefix; below, the prefix
					// is stripped and the last two underscore-separated suffixes are cut, keeping
					// the extension.
					if (entry2.getValue().toString().startsWith(": file") || entry2.getValue().toString().startsWith("file:")) {
						try {
							s = entry2.getValue().toString();
							s = s.replace(": file:files/", "");
							s = s.replace("file:files/", "");
							if (s.startsWith("/usr/")) {
								s = s.substring(s.lastIndexOf("/"));
							}
							int indexOfDot = s.lastIndexOf(".");
							String extension = "";
							// lastIndexOf returns -1 when there is no match, which always passes
							// these checks. A missing "." then makes substring throw, and that is
							// caught below.
							if (indexOfDot < s.length()) {
								extension = s.substring(indexOfDot);
							}
							int indexOfFirstUnder = s.lastIndexOf("_");
							if (indexOfFirstUnder < s.length()) {
								s = s.substring(0, indexOfFirstUnder);
							}
							int indexOfLastUnder = s.lastIndexOf("_");
							if (indexOfLastUnder < s.length()) {
								s = s.substring(0, indexOfLastUnder);
							}
							inboxStyle.addLine(SMisc.getString(R.string.file) + ": " + s + extension + htmlAsSpanned);
						} catch (Exception e) {
							SDebug.Error(LOG_TAG, "Exception when parsing file name for notification " + e.toString());
						}
					} else {
						if (isGroup) {
							String aux = entry2.getValue().toString();
							aux = aux.replace(" @ " + nombreGrupo, "");
							inboxStyle.addLine(asset.name + aux);
						} else if (otherGroup) {
							inboxStyle.addLine(asset.name + entry2.getValue().toString());
						} else {
							// Drops the leading ':' of the ": text" form used for direct messages.
							inboxStyle.addLine(entry2.getValue().toString().substring(1));
						}
					}
				}
			}
		}
		inboxStyle.setSummaryText(SMisc.getString(R.string.countMessages, notificationCount));
	}

	/**
	 * Hands the current user and hub connection to the location queue. Returns false without
	 * changes when there is no queue, or when the user has neither GPS, CYRN nor emergency
	 * features; null arguments are logged but still passed on.
	 */
	private boolean updateLocationQueueData(User loggedUser, SocketIoModule socketIoModule) {
		if (locationQueue == null) {
			SDebug.Error(LOG_TAG, "Can't update LocationQueue as locationQueue is null");
			return false;
		}
		if (AppParams.loggedUser != null && AppParams.loggedUser.features != null && !AppParams.loggedUser.features.hasGPS && !AppParams.loggedUser.features.hasCYRN && !AppParams.loggedUser.features.hasEmergency) {
			SDebug.Error(LOG_TAG, "Can't update LocationQueue as user doesn't have location features");
			return false;
		}

		if (loggedUser == null)
			SDebug.Error(LOG_TAG, "updateLocationQueueData loggedUser is null");
		if (socketIoModule == null)
			SDebug.Error(LOG_TAG, "updateLocationQueueData socketIoModule is null");

		locationQueue.setLoggedUser(loggedUser);	// Update User
		locationQueue.setSocketIoModule(socketIoModule);	// Update Hub
		// The log line reads loggedUser.asset, so it is guarded against a null user or asset.
		try {
			SDebug.Error(LOG_TAG, "LocationQueue updated for user: " + loggedUser.asset.name + " with hub: " + socketIoModule);
		} catch (Exception e) {
			SDebug.Error(LOG_TAG, e.getMessage());
		}
		return true;
	}

	@Override
	public void onDialogSaveClick(DialogTabbed dialog, Asset asset) {}
}
