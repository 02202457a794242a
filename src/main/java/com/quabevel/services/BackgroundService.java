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
import com.quabevel.linx.accessories.utils.PreferenceHelper;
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

/**
 * Long-lived Android Service that also receives phone call state changes, audio group-entry
 * responses, tabbed dialog events and file transfer events through the interfaces it implements.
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
    public static User loggedUser;
    /**
     * Static reference to the running service, shared across the process.
     */
    private static BackgroundService bsInstance;
    public static Notification linxNotification;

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

    private final String LOG_TAG = BackgroundService.class.getName();
    /**
     * This final field has no initializer, so every constructor must assign it or the class will
     * not compile. The same holds for reloadTimerMs, PHONE_TAG, lastHubReregisterTime,
     * timerHandler, timerRunnable and mHandler.
     */
    private final String SERVICE_STOPPED;
    /**
     * Static, so the count is shared by all instances and persists across service restarts within
     * the same process.
     */
    private static int notificationCount = 0;
    private int[] startModes;
    private int mStartMode;
    private IBinder mBinder;

    private int NOTIFICATION_ID;
    public int MAX_TIME_INTERVAL;
    private PreferenceHelper prefs;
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
    private LocationQueue locationQueue;
    private BeaconsModule beaconsModule;
    private boolean isFirstRun;
    private boolean isBatteryStateUsedForLocation;
    private boolean shouldReconnect;

    private RegistrationStatus registrationStatus;
    private RESTService restService;
    private Date serverTime;
    private String currentGroup;

    /**
     * Public, static and mutable, so any code can switch the voice backend choice for the whole
     * process.
     */
    public static boolean usesMumble = true;

    public MumbleModule mumbleModule;
    public SIPModule sipModule;

    private boolean shouldReconnectToMumbleAfterKick;
    public BluetoothTether bluetoothTether;
    private final Handler timerHandler;
    private final Runnable timerRunnable;

    public BluetoothSppService bleService;

    private long serverPhoneTimeDifference;

    /**
     * Boxed Boolean, so it stays null until assigned, and unboxing it before then throws
     * NullPointerException.
     */
    private Boolean isCYRNServiceBound;

    private boolean serviceBLEBound;

    private Timer moveToGroupTimer;
    private boolean isStarted;

    /**
     * The deprecated Date constructor adds 1900 to the year and counts months from zero, so this
     * starts as 1 March 3870.
     */
    private static Date lastUpdatesCheck = new Date(1970, 1, 1);

    private EmergencyModule.EmergencyListener emergencyListener;
    private ServiceConnection audioServiceConnection;

    private ExternalAccessoriesModule.ExternalPTTListener externalPttListener;

    public MainActivity mainActivity;
    public ServiceConnection mLocationConnection;
    private Bundle previous3rdPartyBundle;
    private ActivityRecognitionLocationProvider.ActivityChangedListener activityChangedListener;
    public CYRNBluetoothLeService mCYRNBluetoothLeService;
    public ServiceConnection mCYRNServiceConnection;
    private Gson gson;
    private ActivityRecognitionLocationProvider activityRecognition;
    private Location lastLocation;
    private Date lastLocationTime;

    /**
     * Boxed like isCYRNServiceBound, so it is null until first set and cannot be tested as a plain
     * boolean before that.
     */
    private Boolean volumePressed;

    private boolean toggled;
    private boolean pushed;

    private boolean emergencyOn;
    /**
     * Press and release times are kept in pairs, so the time a key was held can be taken as
     * release minus press.
     */
    private long pressTimeSelector, releaseTimeSelector;
    private long pressTimeEmergency, releaseTimeEmergency;

    private ArrayList<KeyEvent> upEvents;

    private BluetoothProfile bluetoothProxy;
    private BluetoothAdapter bluetoothAdapter;
    private int bluetoothProfile;
    public BluetoothDevice connectedDevice;

    private MediaBrowserCompat mediaBrowserCompat;
    private MediaControllerCompat mediaController;

    private PTTModule pttModule;
    private boolean refreshing;

    private String receivedAction;

    private Date receivedActionTime;
    private PowerManager.WakeLock mServiceLock;
    /**
     * The last key codes and their times are kept separately for down and up events, so each new
     * event can be compared with the previous one of the same kind.
     */
    private long previousDownKeyCode, previousUpKeyCode;
    private long previousDownKeyMsTime, previousUpKeyMsTime;

    private final Handler mHandler;

    private BluetoothProfile.ServiceListener mProfileListener;
    private ServiceConnection bleServiceConnection;
    boolean shouldPlaySoundChangedGroup;
    public final BroadcastReceiver mReceiver;
    private CountDownTimer reloadTimer;
    private CountDownTimer countDownChangeGPSRequestInterval;
    private Date lastReloadCheck;
    private boolean isFirstARSOn;
    private Date lastArsOnTime;
    BackgroundAudioService.AudioEvents audioEventsListeners;
    private CountDownTimer loginAtBootTimer;
    public boolean isWaitingForEnterGroupResponse;
    private long toChangeGroupSipId;
    private AlertDialog alertDialogManDown;
    private AlertDialog alertDialogPhoneDropped;
    private NotificationCompat.Builder builderPhoneDroppedNotification;
    private CountDownTimer manDownCountDownTimer;
    public ManDownModule manDownModule;
    private onManDownListener manDownListener;
    private CountDownTimer phoneDroppedCountDownTimer;
    private long pttPressGroupReceivedTime;
    private long pttPressPrivateReceivedTime;
    private CountDownTimer countDownRetryRegistration;
    private CountDownTimer loneWorkerCountDownTimer;
    private Intent deepLinkIntent;
    private BeaconsModule.BeaconsListener beaconsModuleListener;
    private MediaBrowserCompat.ConnectionCallback connectionCallback;
    private AudioModule.AudioOutputListener audioOutputListener;
    private AudioModule.FocusStateListener audioFocusStateListener;
    private Timer voipReregisterTimer;
    private Date voipReregisterTime;
    private final int reloadTimerMs;
    private IRest.AudioRegisterResponseListener audioRegisterResponseListener;
    private Timer noInternetSoundTimer;
    private Timer hubReregisterTimer;
    /**
     * Only the reference is final; the Date object itself can still be changed in place with
     * setTime.
     */
    private final Date lastHubReregisterTime;
    private final String PHONE_TAG;
    private CountDownTimer loneWorkerCounter;
    private long loneWorkerInterval;
    private long lastManDownTime;
    boolean isTimerFinished;
}
