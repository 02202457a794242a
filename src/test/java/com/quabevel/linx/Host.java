package com.quabevel.linx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.service.media.MediaBrowserService;

import com.quabevel.services.BackgroundAudioService;
import com.quabevel.services.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import android.bluetooth.BluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import android.hardware.SensorManager;
import com.callator.mumbleclient.service.PlumbleService;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The part of Android that Robolectric leaves to the test: services that the app starts are
 * created and given their start commands, their binders are handed to whoever binds them, and
 * the main looper runs while the app waits on the server stand-in.
 */
public class Host {

    /** The server stand-in's address, in the form the app's settings dialog takes. */
    public static final String SERVER = System.getProperty("stub.server", "127.0.0.1:8085");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, keyed by class name, so a second bind or start reaches the
     * same instance. Removing an entry makes the next bind or start build the service anew.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Starts the content providers of the manifest, as Android does when the process starts, and
     * holds the battery state the system keeps as a sticky broadcast.
     */
    public Host() {
        // Sent before any provider or service is created, so whatever registers for
        // ACTION_BATTERY_CHANGED as they start gets this sticky state at once.
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        try {
            // on a phone Retrofit, which tells Android by the VM's name, answers its callbacks on the main thread
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            // Class.forName initializes the class, so Retrofit settles its platform here while the
            // name reads Dalvik.
            Class.forName("retrofit2.Platform");
            // The real name is put back so nothing else takes the JVM for Android.
            System.setProperty("java.vm.name", vm);
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                // Passing the ProviderInfo gives the provider the authority the manifest declares
                // for it.
                Robolectric.buildContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // a media browser binds this service by its action, which creates it
        bind(new Intent(MediaBrowserService.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app, BackgroundAudioService.class)));
        // the voice module binds the voice service without BIND_AUTO_CREATE and starts it right
        // after; the system connects such a binding once the service runs
        bind(new Intent().setComponent(new ComponentName(app, PlumbleService.class)));
        // Robolectric registers the manifest's receivers like run-time ones, but since Android 7 the
        // system gives CONNECTIVITY_ACTION only to receivers registered at run time
        try {
            for (ActivityInfo declared : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
                    // Only receivers of a class the manifest declares and with a
                    // CONNECTIVITY_ACTION filter are dropped. Others of the same class stay
                    // registered.
                    if (registered.broadcastReceiver.getClass().getName().equals(declared.name)
                            && registered.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        app.unregisterReceiver(registered.broadcastReceiver);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the location library (LOST) binds its own provider service, which takes its fixes from LocationManager
        bind(new Intent().setComponent(new ComponentName(app, "com.mapzen.android.lost.internal.FusedLocationProviderService")));
        // the service binds the CYRN tracker's service for users with the CYRN feature
        bind(new Intent(app, CYRNBluetoothLeService.class));
    }

    /** The battery state the system keeps as a sticky broadcast and sends when it changes. */
    public void battery(int percent, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** The phone joins (true) or loses (false) its Wi-Fi network, and the system tells the apps. */
    public void wifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null active network info the app sees no network at all.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (connected) {
            // Capabilities with the Wi-Fi transport, for code that asks NetworkCapabilities
            // instead of NetworkInfo. They are set only when connected.
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        }
        // Sent after the state is set, so receivers read the new state when they query the
        // manager.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Creates (once) the service an intent names and hands its binder to whoever binds it so. */
    public Service bind(Intent intent) {
        ComponentName name = intent.getComponent();
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        if (controller == null) {
            try {
                // create() runs onCreate once, with this intent as the service's own.
                controller = Robolectric.buildService(
                        Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name.getClassName(), controller);
        }
        // Robolectric connects a later bindService with an equal intent to this binder. onBind
        // runs again on each call, even for a service already created.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, name, controller.get().onBind(intent));
        return controller.get();
    }

    /** Starts BackgroundService as the system does when the app asks for it. */
    public BackgroundService startBackgroundService() {
        return (BackgroundService) start(new Intent(app, BackgroundService.class));
    }

    /** Creates (once) and starts the service an intent names, and lets it be bound. */
    public Service start(Intent intent) {
        // A service not yet created is created through bind with a component-only intent, so a
        // plain bind by component later gets its binder.
        boolean created = services.containsKey(intent.getComponent().getClassName());
        Service service = created ? services.get(intent.getComponent().getClassName()).get()
                : bind(new Intent().setComponent(intent.getComponent()));
        // Every start is delivered with flags 0 and start id 1, whatever the earlier starts were.
        services.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
        return service;
    }

    /** Stops a service as the system does when it ends it: it is destroyed and a later start creates it anew. */
    public void stop(Class<? extends Service> type) {
        // Removed before destroy, so a start or bind that follows builds a new instance.
        ServiceController<? extends Service> controller = services.remove(type.getName());
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Sends the broadcast the system sends once the phone has started, to the receivers the manifest declares. */
    public void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /** The user allows the given permissions, as in the system's permission dialog. */
    public void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Makes the phone's settings app answer an intent action, as it does on a real phone. */
    public void systemHandles(String action) {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), settings);
    }

    /** Lets time pass on the main looper: the work the app posted for later (CountDownTimer, postDelayed) runs when due. */
    public void passTime(long ms) {
        // idleFor moves the looper's clock forward and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, starting the services the app asks for, until done or timeout. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // A do-while loop, so a timeout of 0 still runs one pass. The tests use that to run
        // pending work without waiting.
        do {
            // idle() runs only what is due now. It does not move the looper's clock, so delayed
            // work waits for passTime.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Drains every start the app asked for. Intents without a component or for another
            // package are dropped unhandled.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    // A started service may ask for further starts; the inner loop picks them up
                    // in the same pass.
                    start(started);
                }
            }
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt is restored for the caller and the wait ends as not done.
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        // A last check after the deadline, so work finished during the final sleep still counts.
        return done.getAsBoolean();
    }

    /** The activity that the given one started, built and brought to the front. */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing start shows in the message as "got null".
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The intent as a receiver gets it: Android carries a broadcast through the system as a
     * Parcel, and gives its extras the receiver's class loader.
     */
    public static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        try {
            sent.writeToParcel(parcel, 0);
            // Rewound to the start, or reading would begin at the end of what was just written.
            parcel.setDataPosition(0);
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            received.setExtrasClassLoader(Host.class.getClassLoader());
            return received;
        } finally {
            // Recycled in finally, also when writing or reading throws.
            parcel.recycle();
        }
    }

    /**
     * Android's own TabHost, for tests that open a tabbed dialog (@Config(shadows = ...)):
     * Robolectric's legacy shadow keeps tabs of its own and looks the TabWidget up in the
     * activity's content only, so a TabHost in a dialog has none.
     */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    /** Android's own TabSpec, to go with AndroidTabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }

    /**
     * Android hands a broadcast to a registered receiver once, however many of its filters match
     * (ActivityManagerService's resolver drops a second filter of the same receiver); Robolectric
     * delivers it once per matching registration. All deliveries of one broadcast share Robolectric's
     * abort flag, so a second one with the same flag goes on as aborted and skips the receiver.
     * Named in robolectric.properties.
     */
    @Implements(BroadcastReceiver.class)
    public static class OneDeliveryPerReceiver extends ShadowBroadcastReceiver {
        /**
         * The abort flag of the last broadcast this receiver got. Each receiver object has its own
         * shadow.
         */
        private AtomicBoolean broadcast;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            // A second delivery with the same flag is given a fresh flag already set, so it is
            // skipped without touching the shared one. Otherwise the flag is remembered and the
            // receiver runs.
            super.onReceive(context, intent, abort == broadcast ? new AtomicBoolean(true) : (broadcast = abort));
        }
    }

    /** Turns the phone's Bluetooth on or off, as the user does in the system settings. */
    public void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Lets the media player open the app's sounds (ringtones of raw resources), one second long each. */
    public void playableSounds() {
        // Every data source reports a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The phone has a sensor of that type, for the app to find when it looks for one. */
    public void addSensor(int type) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }

    /** The phone's sensor of that type reads the values: its listeners get the event. */
    public void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor finds only a sensor added with addSensor, so that must come first for
        // this type.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }
}
