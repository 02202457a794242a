package com.quabevel.linx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.service.media.MediaBrowserService;

import com.quabevel.services.BackgroundAudioService;
import com.quabevel.services.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import java.time.Duration;

/**
 * The part of Android that Robolectric leaves to the test: services that the app starts are
 * created and given their start commands, their binders are handed to whoever binds them, and
 * the main looper runs while the app waits on the server stand-in.
 */
public class Host {

    /** The server stand-in's address, in the form the app's settings dialog takes. */
    public static final String SERVER = System.getProperty("stub.server", "127.0.0.1:8085");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Starts the content providers of the manifest, as Android does when the process starts, and
     * holds the battery state the system keeps as a sticky broadcast.
     */
    public Host() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // a media browser binds this service by its action, which creates it
        bind(new Intent(MediaBrowserService.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app, BackgroundAudioService.class)));
    }

    /** Creates (once) the service an intent names and hands its binder to whoever binds it so. */
    public Service bind(Intent intent) {
        ComponentName name = intent.getComponent();
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        if (controller == null) {
            try {
                controller = Robolectric.buildService(
                        Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name.getClassName(), controller);
        }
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
        boolean created = services.containsKey(intent.getComponent().getClassName());
        Service service = created ? services.get(intent.getComponent().getClassName()).get()
                : bind(new Intent().setComponent(intent.getComponent()));
        services.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
        return service;
    }

    /** Runs the main looper, starting the services the app asks for, until done or timeout. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(started);
                }
            }
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return done.getAsBoolean();
    }

    /** The activity that the given one started, built and brought to the front. */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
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
            parcel.setDataPosition(0);
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            received.setExtrasClassLoader(Host.class.getClassLoader());
            return received;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Lets the app's clock move on by the given time, running what the app scheduled meanwhile
     * (its timers, and the next frames: Android lays out views changed since the last frame, such
     * as new rows of a list, only then). Robolectric's paused clock stands still otherwise.
     */
    public void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
}
