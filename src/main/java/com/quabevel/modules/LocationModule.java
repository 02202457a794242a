/*
 * Runs as a bound Android service that registers for location fixes from Google Play services'
 * fused provider or from the LOST library together with the platform LocationManager, filters each
 * fix, and periodically broadcasts the current one. startLocationUpdates and updateActivity derive
 * reporting and requesting intervals from the detected activity, createLocationRequest builds the
 * request for the backend that apiServiceModule selects, startRequesting registers listeners, and
 * startSendingGPSTimer schedules gpsSendingTask. Every fix passes through onLocationChanged, which
 * checks speed, recency and accuracy and stores accepted fixes in myLastValidLocation. The timer
 * task then copies that fix into sentLocation and lastValidLocation and broadcasts it. The static
 * fields rawLocation, sentLocation, lastValidLocation and sendingGPSTimer are shared by every
 * instance, and a context must come from the Context constructor or setLoggedUser before any
 * requesting method runs.
 */
package com.quabevel.modules;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.mapzen.android.lost.api.LocationListener;
import com.mapzen.android.lost.api.LocationServices;
import com.mapzen.android.lost.api.LostApiClient;
import com.quabevel.classes.User;
import com.quabevel.enums.GPSLocationMode;
import com.quabevel.enums.GPSProviders;
import com.quabevel.helpers.LocationHelper;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.services.ActivityRecognitionLocationProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LocationModule
 * Service that collects the position of the phone.
 */
public class LocationModule extends Service implements LocationListener, com.google.android.gms.location.LocationListener, android.location.LocationListener {

    private static final String LOG_TAG = LocationModule.class.getSimpleName();

    /** LocationReceiver intent specific keys and commands */
    public static final String POLL_RESPONSE = "POLL_RESPONSE";
    public static final String REVERSE_GEOCODING = "REVERSE_GEOCODING";
    /**
     * Bundle extra key set to true whenever a location's time was replaced by the phone clock: on
     * the first placeholder fix, on fixes dated before 2000, and on empty results from
     * getLastLocation.
     */
    public static final String HAS_PHONE_TIME = "hasPhoneTime";
    /**
     * Broadcast by onLocationChanged for every fix that passes the accuracy check and is not at
     * 0,0, independently of the sending timer.
     */
    public static final String INTERMEDIARY_POSITION = "INTERMEDIAR_POSITION";
    /**
     * Broadcast by sendGpsToSystem on a timer tick, carrying myLastValidLocation.
     */
    public static final String LOCATION_CHANGED = "LOCATION_CHANGED";
    /**
     * Used here only as a log message when neither fine nor coarse location permission is granted.
     */
    public static final String LOCATION_PERMISSION_NOT_GRANTED = "LOCATION PERMISSION NOT GRANTED";
    /**
     * Broadcast by LocationProviderChangedReceiver when the system reports a change in location
     * providers.
     */
    public static final String LOCATION_PROVIDER_CHANGED = "LOCATION_PROVIDER_CHANGED";
    public static final String TO_SEND_LOCATION = "TO_SEND_LOCATION";

    /** last raw location received from any provider */
    public static Location rawLocation = new Location("");

    /** last valid location sent to the locationReceiver */
    public static Location sentLocation = new Location("");

    /** last valid location that was sent to the system */
    public static Location lastValidLocation = null;

    /**
     * Chooses between startAGPSLocationUpdates and startGPSLocationUpdates. AGPS is selected only
     * explicitly, and every other value, including the default, takes the GPS path.
     */
    private GPSProviders gpsProviders = GPSProviders.GPS;

    /** time difference after which a location is considered significantly newer or older */
    private static final int TWO_MINUTES = 1000 * 60 * 2;


    /** Possible service start modes */
    private static final int[] startModes = {
            START_STICKY, START_NOT_STICKY, START_REDELIVER_INTENT
    };

    /**
     * Returned from onStartCommand. START_STICKY asks the system to recreate the service after it
     * is killed, but location work resumes only when a bound client calls a start method again.
     */
    private static final int mStartMode = startModes[0]; //start-sticky mode by default

    /** class that will be used for getting data from googleFused Api */
    private APIServiceModule apiServiceModule;

    /**
     * Built by setGoogleOrLostApi only when apiServiceModule reports the fused provider, and used
     * by startRequesting and getLocationFromProvider.
     */
    private LocationRequest googleLocationRequest = null;
    /**
     * Built by setGoogleOrLostApi for the LOST path. requestLostUpdates also reuses its interval
     * and displacement for the GPS and NETWORK provider registrations.
     */
    private com.mapzen.android.lost.api.LocationRequest lostLocationRequest = null;
    private LostApiClient lostApiClient;

    /**
     * Created lazily from the context in requestLostUpdates, onLocationChanged and
     * getLocationFromProvider. Until then it is null.
     */
    private LocationManager locationManager;

    /**
     * Latest fix accepted by onLocationChanged, which the sending timer reads on its own thread. A
     * latitude and longitude of exactly 0,0 is treated throughout as "no valid location".
     */
    public Location myLastValidLocation;
    /**
     * Last location processed by onLocationChanged, including rejected fixes, whose coordinates
     * are zeroed. Null means no fix has arrived since startLocationUpdates cleared it.
     */
    private Location currentLocation = null;
    /**
     * Holds the value of lastValidLocation from just before the most recent send. It is seeded
     * with a phone-time 0,0 placeholder on the first fix.
     */
    public Location previousValidLocation = null;
    /**
     * Used by startSendingGPSTimer to delay the first tick. Set from lastValidLocation when
     * updates start and set to the current time after each processed fix.
     */
    public Date lastLocationTime = null;                       // The time when a location was retrieved from the chip

    /**
     * Cleared by stopLocationUpdates and set by the start methods. The LOST retry thread
     * reschedules itself only while this is true.
     */
    private boolean isRequestingUpdates = false;

    /**
     * Reporting interval in seconds. It sets the timer period and the maximum age of a fix that
     * gpsSendingTask will still send.
     */
    private long INTERVAL_SECONDS = 20; /** Seconds between sending gps position, is activity depending */
    /**
     * Interval at which the backend is asked for fixes. The fastest interval is a third of it.
     */
    public long REQUEST_INTERVAL_SECONDS = 5;  /** Seconds between requests for gps position  */

    /**
     * Maximum accepted horizontal accuracy in meters. updateActivity resets it from the user
     * preference or from the activity.
     */
    public long ACCURACY_LIMIT = 70;

    /** Google activity */
    private final boolean ussAdaptiveReportingInterval = true;
    /**
     * Starts as UNKNOWN with confidence 0. Because isRunning is false at first, the first
     * updateActivity call is always applied.
     */
    private DetectedActivity detectedActivity = new DetectedActivity(DetectedActivity.UNKNOWN, 0);///When the service is started we don't know if we have any activity

    /**
     * True only after a Google request succeeded or the LOST task registered listeners. The start
     * methods use it to skip restarting when the intervals are unchanged.
     */
    private boolean isRunning = false;

    /**
     * Main-thread handler. LocationManager registrations posted through it get a Looper, which the
     * Timer thread lacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One-shot timer that delays LOST registration. requestLostUpdates cancels it before
     * rescheduling, so only the latest pending registration runs.
     */
    private Timer timerRequestLostGPS = null;

    /**
     * Guards only the check-and-create of sendingGPSTimer inside startSendingGPSTimer.
     */
    private final Object lockGPSTimer = new Object();
    /**
     * Static, so every instance shares one sending timer, and cancelling from any instance stops
     * it.
     */
    private static Timer sendingGPSTimer = null;

    private User loggedUser;
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Lets the module run with a supplied context even when the system has not started it as a
     * service.
     */
    public LocationModule(Context context) {
        this.context = context;
    }

    /**
     * Used when the system instantiates the service. The context stays null until setLoggedUser
     * supplies one.
     */
    public LocationModule() {
    }

    @Override
    public void onCreate() {
        SDebug.Error(LOG_TAG, "++++++++++++++++++ LocationModule Service on Start");
        super.onCreate();
    }

    /**
     * Cancels both timers, removes every listener and disconnects the LOST client. onUnbind also
     * calls it directly when the last client unbinds.
     */
    @Override
    public void onDestroy() {
        SDebug.Error(LOG_TAG, " '''''''''''''' STOP STOP STOP STOP service '''''''''''''' ");
        if (timerRequestLostGPS != null) {
            timerRequestLostGPS.cancel();
            timerRequestLostGPS = null;
        }

        cancelSendingGPSTimer();

        stopLocationUpdates();

        if (lostApiClient != null) {
            lostApiClient.disconnect();
        }

        // Asks the system to stop this service after the teardown above.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored. Location work starts only through method calls made via the
        // binder.
        return mStartMode;
    }


    /**
     * Returns the outer instance, so a client bound in the same process can call the public
     * methods directly.
     */
    public class ServiceBinder extends Binder {
        public LocationModule getService() {
            SDebug.Error("LocationModule.getService() " + (LocationModule.this == null ? "null" : "not null"));
            return LocationModule.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Tears down through onDestroy. Returning true makes the system call onRebind instead of
     * onBind for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        SDebug.Error("Location Module onUnbind");
        onDestroy();
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        SDebug.Error("onRebind");
    }


    /**
     * Builds the request through setGoogleOrLostApi, then on the connected Google path only checks
     * permission, because the actual registration happens in startRequesting. On the LOST path it
     * ensures the client exists and is connected and schedules registration 1 ms later. If
     * anything throws, it reschedules after 3 s.
     */
    protected void createLocationRequest() {
        setGoogleOrLostApi();
        try {
            if (apiServiceModule != null && apiServiceModule.isGoogleFused() && apiServiceModule.isConnected()) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    SDebug.Error(LOG_TAG, LOCATION_PERMISSION_NOT_GRANTED);
                    return;
                }

            } else {

                SDebug.Error(LOG_TAG, "1 lostApiClient: " + lostApiClient);

                if (lostApiClient == null) {
                    createLostApiClient();
                }

                SDebug.Error(LOG_TAG, "2 lostApiClient: " + lostApiClient + " | lostApiClient.isConnected(): " + lostApiClient.isConnected());

                if (!lostApiClient.isConnected()) {
                    lostApiClient.connect();
                }

                SDebug.Error(LOG_TAG, "3 lostApiClient: " + lostApiClient + " | lostApiClient.isConnected(): " + lostApiClient.isConnected());

                requestLostUpdates(1);
            }
        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, "Exception starting LOST REQUEST " + ex.toString());
            requestLostUpdates(3 * 1000);
        }
    }


    /**
     * Specifies the location request used by Google or LOST localisation
     */
    private void setGoogleOrLostApi() {
        // The Google request is built whenever the fused provider is reported, even if it is not
        // connected. The LOST request is built in every other case.
        if (apiServiceModule != null && apiServiceModule.isGoogleFused()) {//GOOGLE localisation
            SDebug.Error(LOG_TAG, "******************** Creating Location Request GOOGLE AT " + REQUEST_INTERVAL_SECONDS + " SECONDS");
            googleLocationRequest = new LocationRequest();
            googleLocationRequest.setInterval(REQUEST_INTERVAL_SECONDS * 1000);
            // Integer millisecond arithmetic. With 5 s, the interval is 5000 ms and the fastest
            // interval is 5000/3 = 1666 ms.
            googleLocationRequest.setFastestInterval((REQUEST_INTERVAL_SECONDS * 1000) / 3);/// minimum rate to send location updates to the app
            googleLocationRequest.setSmallestDisplacement(0);// in meters
            googleLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // A maximum wait equal to the interval keeps batched results from being held back
            // longer than one interval.
            googleLocationRequest.setMaxWaitTime(REQUEST_INTERVAL_SECONDS * 1000);
        } else {//LOST localisation
            SDebug.Error(LOG_TAG, "******************** Creating Location Request LOST AT " + REQUEST_INTERVAL_SECONDS + " SECONDS");
            if (lostApiClient == null) {
                createLostApiClient();
            }
            lostLocationRequest = com.mapzen.android.lost.api.LocationRequest.create();
            lostLocationRequest.setInterval(REQUEST_INTERVAL_SECONDS * 1000);
            lostLocationRequest.setFastestInterval((REQUEST_INTERVAL_SECONDS * 1000) / 3);
            lostLocationRequest.setSmallestDisplacement(0);
            lostLocationRequest.setPriority(com.mapzen.android.lost.api.LocationRequest.PRIORITY_HIGH_ACCURACY);
            SDebug.Error(LOG_TAG, "lostLocationRequest interval = " + lostLocationRequest.getInterval());
        }
    }


    /**
     * The parameter i is the delay in milliseconds before registration. Because the timer fires on
     * a background thread, the work is posted to the main handler so the LocationManager listeners
     * get a Looper.
     */
    private void requestLostUpdates(int i) {
        if (timerRequestLostGPS != null) {
            timerRequestLostGPS.cancel();
            timerRequestLostGPS = null;
        }

        timerRequestLostGPS = new Timer();
        timerRequestLostGPS.schedule(new TimerTask() {
            @Override
            public void run() {

                handler.post(() -> {
                    try {
                        if (lostApiClient != null) {
                            try {
                                // Removes any earlier LOST registration for this listener first,
                                // so repeated scheduling does not register it twice.
                                LocationServices.FusedLocationApi.removeLocationUpdates(lostApiClient, LocationModule.this);
                            } catch (Exception e) {
                                SDebug.Error(LOG_TAG, "TimerTask LOCATION LOST REQUEST started " + e.toString());
                            }

                            SDebug.Error(LOG_TAG, "4");

                            if (locationManager == null) {
                                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            }

                            // Registers three sources at once: LOST fused, GPS and NETWORK, all
                            // with the same interval. All three deliver to onLocationChanged, so
                            // fixes from different providers interleave there and isBetterLocation
                            // compares them.
                            LocationServices.FusedLocationApi.requestLocationUpdates(lostApiClient, lostLocationRequest, LocationModule.this);
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long) lostLocationRequest.getInterval(), lostLocationRequest.getSmallestDisplacement(), LocationModule.this);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (long) lostLocationRequest.getInterval(), lostLocationRequest.getSmallestDisplacement(), LocationModule.this);
                            SDebug.Error(LOG_TAG, "LOCATION LOST REQUEST started " + lostLocationRequest.toString());
                            isRunning = true;
                        } else {
                            // With no client, this run only creates one. Nothing is registered and
                            // isRunning stays false until a later call succeeds.
                            createLostApiClient();
                        }
                    } catch (Exception ex) {
                        SDebug.Error(LOG_TAG, "TimerTask Exception starting LOST REQUEST " + ex.toString());
                        // Retries from a new thread every 2 s while isRequestingUpdates is true,
                        // so stopLocationUpdates ends the retry loop.
                        new Thread(() -> {
                            if (isRequestingUpdates) {
                                requestLostUpdates(2 * 1000);
                            }
                        }).start();
                    }
                });

            }
        }, i);

    }

    /**
     * Creates the LostApiClient instance used for starting location updates.
     */
    private void createLostApiClient() {
        // Without a context no client can be built, so lostApiClient is left unchanged.
        if (context == null) {
            // The LocationService is probably not started now
            return;
        }

        SDebug.Error(LOG_TAG, "created LostApiClient");

        LostApiClient.ConnectionCallbacks connectionCallbacks = new LostApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected() {
                SDebug.Error(LOG_TAG, "onConnected");
                // Once connected, applies IN_VEHICLE with confidence 100. Through updateActivity
                // this recomputes intervals and the accuracy limit and restarts requests, unless
                // the module is already running with IN_VEHICLE.
                updateActivity(new DetectedActivity(DetectedActivity.IN_VEHICLE, 100));//We assume at the beginning that the user is IN VEHICLE
            }

            @Override
            public void onConnectionSuspended() {
                SDebug.Error(LOG_TAG, "onConnectionSuspended");
            }
        };

        lostApiClient = new LostApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .build();


        SDebug.Error(LOG_TAG, "lostApiClient: " + lostApiClient);

        lostApiClient.connect();
    }

    /**
     * Switches the provider path, then re-applies the globally stored activity so the new path is
     * started.
     */
    public void updateLocationIntervalSeconds(GPSProviders _gpsProviders) {
        gpsProviders = _gpsProviders;
        updateLocationIntervalSeconds();
    }

    public void updateLocationIntervalSeconds() {
        // updateActivity ignores the call when the module is running and the activity matches the
        // current one or is UNKNOWN or TILTING, so then nothing is restarted.
        updateActivity(AppParams.detectedActivity);
    }

    private void updateRequestingIntervalSeconds(int reportingInterval, int requestingIntervalSeconds) {

        // The sending timer is cancelled before the start method runs. The start method recreates
        // it only when it does not return early.
        cancelSendingGPSTimer();

        switch (gpsProviders) {
            case AGPS:
                startAGPSLocationUpdates(reportingInterval, requestingIntervalSeconds);
                break;
            case GPS:
            default:
                startGPSLocationUpdates(reportingInterval, requestingIntervalSeconds);
                break;
        }
    }


    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void startLocationUpdates(GPSProviders _gpsProviders) {
        SDebug.Error(LOG_TAG, "startLocationUpdates " + _gpsProviders.toString());

        gpsProviders = _gpsProviders;

        isRequestingUpdates = true;

        // Only logs. Updates still start.
        if (loggedUser != null && loggedUser.asset != null && loggedUser.asset.profileSettings.reportingSec == 0) {
            SDebug.Error(LOG_TAG, "User has GPS reporting interval at 0 seconds. Should not start location service");
        }

        if (myLastValidLocation == null) {
            myLastValidLocation = new Location("");
        }

        // A previous instance's last valid fix seeds this one, and its time becomes
        // lastLocationTime, so the first timer tick falls one interval after that fix.
        if (lastValidLocation != null) {
            myLastValidLocation.set(lastValidLocation);
            lastLocationTime = new Date(lastValidLocation.getTime());
        } else {
            lastLocationTime = null;
            currentLocation = null;
            // A leftover 0,0 location is replaced by a fresh empty one, whose time is 0.
            if ((myLastValidLocation.getLatitude() == 0) && (myLastValidLocation.getLongitude() == 0)) {
                myLastValidLocation = new Location("");
            }
        }

        if (detectedActivity == null) {
            detectedActivity = new DetectedActivity(DetectedActivity.UNKNOWN, 100);
        }


        // Both intervals come from the activity type alone. The initial UNKNOWN activity gives
        // whatever ActivityRecognitionLocationProvider maps it to.
        long reportingSeconds = ActivityRecognitionLocationProvider.getReportingIntervalFromActivity(detectedActivity.getType());
        int requestingIntervalSeconds = ActivityRecognitionLocationProvider.getRequestingIntervalFromActivity(detectedActivity.getType());

        switch (gpsProviders) {
            case AGPS:
                startAGPSLocationUpdates(reportingSeconds, requestingIntervalSeconds);
                break;
            case GPS:
            default:
                startGPSLocationUpdates(reportingSeconds, requestingIntervalSeconds);
                break;
        }
    }


    /**
     * Same as startGPSLocationUpdates, except that a requesting interval of 0 removes every
     * registration on the active backend and cancels the sending timer instead of starting
     * anything.
     */
    public void startAGPSLocationUpdates(long reportingSeconds, int requestingIntervalSeconds) {

        if (requestingIntervalSeconds == 0) {
            SDebug.Error(LOG_TAG, "User has GPS reporting interval at 0 seconds. Should not start location req [startAGPSLocationUpdates]");

            try {
                if (apiServiceModule != null && apiServiceModule.isGoogleFused()) {
                    stopLocationUpdates();
                } else {
                    if (locationManager != null) {
                        locationManager.removeUpdates(this);
                    }

                    LocationServices.FusedLocationApi.removeLocationUpdates(lostApiClient, this);
                }
            } catch (Exception ex) {
                SDebug.Error(LOG_TAG, "Error on stopping location requests for 0 seconds interval");
            }

            cancelSendingGPSTimer();

            return;
        }

        // For example, when the module is running with 20 s reporting and 5 s requesting and the
        // call asks for 20 and 5 again, nothing is rebuilt or re-registered.
        if ((INTERVAL_SECONDS == reportingSeconds) && isRunning && REQUEST_INTERVAL_SECONDS == requestingIntervalSeconds) {
            return;
        }

        isRequestingUpdates = true;

        SDebug.Error(LOG_TAG, "Start AGPS LOCATION  Updates " + reportingSeconds);

        // The new intervals are stored before createLocationRequest, which reads
        // REQUEST_INTERVAL_SECONDS when it builds the request.
        INTERVAL_SECONDS = reportingSeconds;
        REQUEST_INTERVAL_SECONDS = requestingIntervalSeconds;

        SDebug.Error(LOG_TAG, "AGPS LOCATION  REQUEST_INTERVAL_SEC  " + REQUEST_INTERVAL_SECONDS);

        createLocationRequest();
        // Passing true delays the first tick relative to lastLocationTime, so a fix that was just
        // sent is not sent again at once.
        startSendingGPSTimer(INTERVAL_SECONDS, true);


        // Registers listeners after the timer starts. On the LOST path, createLocationRequest and
        // this call each schedule requestLostUpdates, and the second replaces the first.
        startRequesting();
    }

    private void startRequesting() {
        try {
            // Stops any existing registration first. That clears isRunning and
            // isRequestingUpdates. isRequestingUpdates is set again right after, and isRunning is
            // set again only on a successful Google request or in the LOST task.
            stopLocationUpdates();
            isRequestingUpdates = true;

            if (apiServiceModule != null && apiServiceModule.isGoogleFused() && apiServiceModule.isConnected()) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without permission it returns with isRequestingUpdates true but isRunning
                    // false, so later start calls do not skip the restart.
                    return;
                }

                FusedLocationProviderClient fusedLocationProviderClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);

                // A null Looper delivers callbacks on the calling thread's Looper. Fixes arrive
                // through locationCallback.
                fusedLocationProviderClient.requestLocationUpdates(googleLocationRequest, locationCallback, null);
                isRunning = true;
                SDebug.Error(LOG_TAG, "LOCATION GOOGLE FUSED REQUEST started " + googleLocationRequest.toString());
            } else {
                if (lostApiClient == null) {
                    createLostApiClient();
                }
                requestLostUpdates(1);
            }

        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, "Exception starting LOST REQUEST " + ex.toString());
        }
    }


    /**
     * Starts the default GPS path. It skips everything when the module is already running with the
     * same two intervals. Otherwise it stores them, rebuilds the request, restarts the sending
     * timer and re-registers listeners.
     */
    public void startGPSLocationUpdates(long reportingSeconds, int requestingIntervalSeconds) {

        // This check only logs; updates still start with a reporting interval of 0.
        if (loggedUser != null && loggedUser.asset != null && loggedUser.asset.profileSettings.reportingSec == 0) {
            SDebug.Error(LOG_TAG, "User has GPS reporting interval at 0 seconds. Should not start location req [startGPSLocationUpdates]");
        }

        // The early return leaves the current registration and timer in place.
        if ((INTERVAL_SECONDS == reportingSeconds) && isRunning && REQUEST_INTERVAL_SECONDS == requestingIntervalSeconds) {
            return;
        }


        isRequestingUpdates = true;

        SDebug.Error(LOG_TAG, "Start GPS LOCATION  Updates " + reportingSeconds);

        INTERVAL_SECONDS = reportingSeconds;
        REQUEST_INTERVAL_SECONDS = requestingIntervalSeconds;

        SDebug.Error(LOG_TAG, "GPS LOCATION  REQUEST_INTERVAL_SEC  " + REQUEST_INTERVAL_SECONDS);

        createLocationRequest();
        // With a last fix 8 s old and a 20 s interval, the first tick comes after 20000 - 8000 =
        // 12000 ms.
        startSendingGPSTimer(INTERVAL_SECONDS, true);

        startRequesting();
    }

    /**
     * The flags are cleared first, so a pending LOST retry thread stops rescheduling. Removal
     * targets whichever backend is active at the time of the call, plus the LocationManager.
     */
    public void stopLocationUpdates() {
        isRunning = false;
        isRequestingUpdates = false;
        SDebug.Error(LOG_TAG, "STOPPING LOCATION UPDATES!!!");

        try {
            if (apiServiceModule != null && apiServiceModule.isGoogleFused() && apiServiceModule.isConnected()) {
                FusedLocationProviderClient fusedLocationProviderClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            } else {
                if (lostApiClient != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(lostApiClient, this);
                    LocationServices.FusedLocationApi.removeLocationUpdates(lostApiClient, this);
                }
            }
            // Any exception here is logged and swallowed, for example when the LocationManager was
            // never created, so callers never see a failure.
            locationManager.removeUpdates(this);
        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, "stopLocationUpdates Exception: " + ex.toString());

        }

        SDebug.Error(LOG_TAG, "STOPPED LOCATION MODULE [stopLocationUpdates]");
    }


    /**
     * A null activity becomes UNKNOWN with confidence 70. An applied change recomputes both
     * intervals and the accuracy limit, then restarts requests through
     * updateRequestingIntervalSeconds.
     */
    public void updateActivity(DetectedActivity _detectedActivity) {
        if (_detectedActivity == null) {
            _detectedActivity = new DetectedActivity(DetectedActivity.UNKNOWN, 70);
        }

        // When the module is not running, every activity, UNKNOWN included, is applied, so a
        // stopped module always restarts here.
        if (isRunning &&
                ((detectedActivity.getType() == _detectedActivity.getType()) ||
                (_detectedActivity.getType() == DetectedActivity.UNKNOWN) ||
                (_detectedActivity.getType() == DetectedActivity.TILTING))) {
            SDebug.Error(LOG_TAG, "Received the same activity with the current one or unknown one [detected:" + ActivityRecognitionLocationProvider.getActivityString(_detectedActivity.getType()) + " ] [current: " + ActivityRecognitionLocationProvider.getActivityString(detectedActivity.getType()) + "]");
            return;
        }

        detectedActivity = _detectedActivity;

        SDebug.Error(LOG_TAG, "Changed Activity " + ActivityRecognitionLocationProvider.getActivityString(_detectedActivity.getType()));

        int reportingInterval = ActivityRecognitionLocationProvider.getReportingIntervalFromActivity(_detectedActivity.getType());
        int requestingInterval = ActivityRecognitionLocationProvider.getRequestingIntervalFromActivity(_detectedActivity.getType());
        // When the preference switch is on, the stored meter value overrides the activity-based
        // limit. The stored value defaults to 70 when it is missing.
        if (PreferenceHelper.getSettingValue("GPS_ACCURACY_IN_METERS_SWITCH", false)) {
            ACCURACY_LIMIT = PreferenceHelper.getSettingValue("GPS_ACCURACY_IN_METERS", 70);
        } else {
            ACCURACY_LIMIT = ActivityRecognitionLocationProvider.getAccuracyInMetersFromActivity(_detectedActivity.getType());
        }

        updateRequestingIntervalSeconds(reportingInterval, requestingInterval);
    }


    /**
     * Computes the first delay as the interval minus the age of lastLocationTime, clamped at 0. A
     * fix 30 s old with a 20 s interval gives 20000 - 30000 < 0, so the timer fires immediately.
     * Any existing timer, including one started by another instance, is cancelled first.
     */
    private void startSendingGPSTimer(long interval, boolean checkForLastLocation) {
        long millisecondsToWaitFirst = 0;
        if ((lastLocationTime != null) && checkForLastLocation) {
            millisecondsToWaitFirst = interval * 1000 - (new Date().getTime() - lastLocationTime.getTime());
            if (millisecondsToWaitFirst < 0) {
                millisecondsToWaitFirst = 0;
            }

            SDebug.Error(LOG_TAG, "[startSendingGPSTimer] " + "----------------------------------------------------");
            SDebug.Error(LOG_TAG, "[startSendingGPSTimer] " + "Delaying FIRST LOCATION AFTER " + millisecondsToWaitFirst + " ms");
            SDebug.Error(LOG_TAG, "[startSendingGPSTimer] " + "----------------------------------------------------");
        }

        cancelSendingGPSTimer();
        synchronized (lockGPSTimer) {
            if (sendingGPSTimer == null) {
                sendingGPSTimer = new Timer();
                // A fixed-rate TimerTask runs on the Timer's own thread, so gpsSendingTask reads
                // myLastValidLocation while onLocationChanged replaces it on the main thread.
                sendingGPSTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        gpsSendingTask();
                    }
                }, millisecondsToWaitFirst, interval * 1000);
            }
        }
    }

    /**
     * Sends only when myLastValidLocation is at most INTERVAL_SECONDS old. With 20 s, a fix 15 s
     * old is sent and one 25 s old is skipped. A fresh empty Location has time 0, so its age is
     * huge and it is never sent.
     */
    private void gpsSendingTask() {
        if (myLastValidLocation == null) {
            myLastValidLocation = new Location("");
        }


        SDebug.Error(LOG_TAG, "myLastValidLocation = " + myLastValidLocation.getLatitude() + " | " + myLastValidLocation.getLongitude());

        long difValidLocationInSeconds = getLocationDifferenceInSeconds(myLastValidLocation);

        if (difValidLocationInSeconds > INTERVAL_SECONDS) {
            // The two log lines differ only in naming STILL as the likely reason no new fix came
            // in.
            if (detectedActivity.getType() == DetectedActivity.STILL) {
                SDebug.Error(LOG_TAG, "[gpsSendingTask] " + "Didn't received any new valid location in the last " + difValidLocationInSeconds + " seconds due to STILL ACTIVITY");
            } else {
                SDebug.Error(LOG_TAG, "[gpsSendingTask] " + "Didn't received any valid location in the last " + difValidLocationInSeconds + " seconds");
            }
        } else {
            sendGpsToSystem();
        }
    }

    private void sendGpsToSystem() {
        SDebug.Error(LOG_TAG, "[gpsSendingTask] " + "Sending gps to the system");

        // The static sentLocation keeps the sent fix's own time, which onLocationChanged uses to
        // judge whether a send is due.
        sentLocation = new Location("");
        sentLocation.set(myLastValidLocation);

        // Updates lastValidLocation, which isBetterLocation and the speed calculation compare
        // against. So a fix becomes the comparison baseline only once it has been sent.
        updateLastValidLocation();

        SMisc.notifyBroadcast(context, LOCATION_CHANGED, myLastValidLocation);
    }


    private long getLocationDifferenceInSeconds(Location loc) {
        // Truncates to whole seconds. A location dated in the future gives a negative age, which
        // always passes the age checks.
        return (new Date().getTime() - loc.getTime()) / 1000;
    }


    /**
     * Because the timer is static, this stops sending for every instance.
     */
    public void cancelSendingGPSTimer() {
        if (sendingGPSTimer != null) {
            sendingGPSTimer.cancel();
            sendingGPSTimer = null;
        }
    }


    /**
     * A 0,0 fix is never stored. Otherwise the old lastValidLocation moves into
     * previousValidLocation before being overwritten.
     */
    private void updateLastValidLocation() {
        if ((myLastValidLocation.getLatitude() == 0) && (myLastValidLocation.getLongitude() == 0)) {
            return;
        }

        previousValidLocation = new Location("");
        if (lastValidLocation == null) {
            lastValidLocation = new Location("");
        }
        previousValidLocation.set(lastValidLocation);
        lastValidLocation.set(myLastValidLocation);
    }


    /**
     * Returns the flag boxed as a Boolean.
     */
    public Boolean isRequestingUpdates() {
        return isRequestingUpdates;
    }

    /**
     * Receives results on the Google path. Each location in a batch goes through onLocationChanged
     * in order, exactly like a single fix.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            for (Location location : locationResult.getLocations()) {
                onLocationChanged(location);
            }
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // current location is set to 0,0 if no location has been received from the current lostApi location-manger
        // or this is the first received location from lostApiClient location object

        // USED FOR DEBUG GPS IN THE MAP ACTIVITY
        rawLocation = new Location("");
        // Every raw fix is kept, before any filtering, in the static rawLocation.
        rawLocation.set(location);

        SDebug.Error(LOG_TAG, "||||||||||||||||| RawLocation received " + location.getProvider() + ": " + location);

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // On the first fix after startLocationUpdates, this builds a 0,0 placeholder with phone
        // time and HAS_PHONE_TIME and copies it into previousValidLocation.
        if (currentLocation == null) {
            // this means onLocationChanged received its first value from android location helper
            currentLocation = new Location("");
            currentLocation.setLatitude(0.0d);
            currentLocation.setLongitude(0.0d);
            currentLocation.setSpeed(0.0f);

            Bundle extra = new Bundle();
            extra.putBoolean(HAS_PHONE_TIME, true);
            currentLocation.setExtras(extra);
            currentLocation.setTime(new Date().getTime());

            if (previousValidLocation == null) {
                previousValidLocation = new Location("");
            }
            previousValidLocation.set(currentLocation);
        }

        if (location == null) {
            location = new Location("");
            location.setLatitude(0.0d);
            location.setLongitude(0.0d);

        }

        // The first fix seeds lastLocationTime from getLastLocation. When no valid fix exists,
        // that returns the current phone time.
        if (lastLocationTime == null) {
            lastLocationTime = new Date(getLastLocation().getTime());
        }

        float calcuatedSpeed = 0.0f;
        short testSpeedAccuracy = 250;

        float speedDistance = 0.0f;
        // The calculated speed divides the distance from lastValidLocation by that fix's age
        // measured against now, not against the new fix's time. For example, 100 m over 20 s is 5
        // m/s, which becomes 18 km/h after the conversion below.
        if (lastValidLocation != null) {
            speedDistance = LocationHelper.distanceInMeters(lastValidLocation, location);
        }

        float speedTimeInSec = 0.0f;
        if (lastValidLocation != null) {
            speedTimeInSec = getLocationDifferenceInSeconds(lastValidLocation);
        }

        if (speedTimeInSec != 0) {
            calcuatedSpeed = speedDistance / speedTimeInSec;
        }

        calcuatedSpeed *= 3.6f;// convert m/s to km/h

        double locationSpeed = 0d;

        // Reported speed in m/s is converted to km/h, so 10 m/s becomes 36 km/h. A fix without
        // speed stays at 0.
        if (location.hasSpeed()) {
            locationSpeed = location.getSpeed() * 3.6;// convert m/s to km/h
        }

        // A reported speed above 250 km/h or below 0.01 km/h, which includes a missing speed, is
        // replaced by the calculated speed when a LOST client exists and by 0 otherwise.
        if ((locationSpeed > testSpeedAccuracy) || (locationSpeed < 0.01)) {
            SDebug.Error(LOG_TAG, "Inaccurate calculated speed " + locationSpeed + " returning it to 0");
            locationSpeed = 0;

            // use the speed calculated from the last valid location
            if (lostApiClient != null) {
                locationSpeed = calcuatedSpeed;
            }
        }

        // Device-specific handling applies only when the phone details contain the checked marker.
        // On switching from a non-gps baseline to a gps fix, the baseline is reset to an empty
        // Location with time 0, so isBetterLocation treats the gps fix as significantly newer.
        if (SMisc.getPhoneDetails(context).toUpperCase().contains("SOTEN")) {
            if (lastValidLocation != null && !lastValidLocation.getProvider().equals("gps")
                    && location.getProvider().equalsIgnoreCase("gps")) {
                lastValidLocation = new Location("");
            }
            // GPS fixes more than 45 minutes behind the phone time are shifted by one hour
            if (location.getProvider().equalsIgnoreCase("gps") && new Date().getTime() - location.getTime() > 45 * 60 * 1000L) {
                // For example, a gps fix 50 minutes behind phone time is moved 60 minutes forward
                // and ends up 10 minutes ahead.
                location.setTime(location.getTime() + 60 * 60 * 1000L);
            }
        }

        boolean betterPosition = false;

        // set location speed as 0 if position is not a better one - .
        betterPosition = isBetterLocation(location, lastValidLocation);


        // On the marked device, every fix from the "gps" provider counts as better, whatever
        // isBetterLocation returned.
        boolean isNotSoten = !(SMisc.getPhoneDetails(context).toUpperCase().contains("SOTEN"));
        boolean isGoogleApi = !location.getProvider().equalsIgnoreCase("gps");
        if (!isNotSoten && !isGoogleApi) {
            betterPosition = true;
        }

        if (!betterPosition) {
            SDebug.Error(LOG_TAG, "position is not better than the previous one");
            location.setLatitude(0.0d);
            location.setLongitude(0.0d);
            location.setSpeed(0.0f);
            // An accuracy of 1000 m makes the accuracy check below reject the fix as well, for any
            // limit under 1000.
            location.setAccuracy(1000.0f);
        } else {
            location.setSpeed((float) locationSpeed);
        }


        // Accuracy equal to the limit passes: 70 m with a limit of 70 is accepted. A fix with no
        // accuracy is rejected.
        if (location.hasAccuracy() && !(location.getAccuracy() > ACCURACY_LIMIT)) {
            long sentTime = new Date().getTime() / 1000;
            if (sentLocation != null) {
                sentTime = getLocationDifferenceInSeconds(sentLocation);
            }
            // True when the last sent fix is older than INTERVAL_SECONDS. With 20 s and a sent fix
            // 25 s old, the timer restarts with no delay, so this fix goes out immediately and
            // then once per interval.
            boolean readyToSend = (sentTime > (INTERVAL_SECONDS));

            myLastValidLocation = new Location("");
            // The accepted fix, with any corrected speed, becomes what the timer will send. It is
            // copied before the pre-2000 time check below runs.
            myLastValidLocation.set(location);

            // broadcast the intermediary position if it is valid
            if (!((myLastValidLocation.getLongitude() == 0) && (myLastValidLocation.getLatitude() == 0))) {
                SMisc.notifyBroadcast(context, LocationModule.INTERMEDIARY_POSITION, myLastValidLocation);
            }

            if (readyToSend) {
                startSendingGPSTimer(INTERVAL_SECONDS, false);
            }
        } else {
            SDebug.Error(LOG_TAG, "Accuracy is not better than the limit :" + ACCURACY_LIMIT);
            location.setLatitude(0.0d);
            location.setLongitude(0.0d);
            location.setSpeed(0.0f);
        }

        Calendar valid = Calendar.getInstance();
        valid.setTimeInMillis(location.getTime());
        // Fix times before 2000 are replaced by phone time and marked with HAS_PHONE_TIME, and
        // setExtras replaces any existing extras. This runs after the copy into
        // myLastValidLocation, so only currentLocation gets the corrected time.
        if (valid.get(Calendar.YEAR) < 2000) {
            location.setTime(new Date().getTime());
            Bundle extra = new Bundle();
            extra.putBoolean(HAS_PHONE_TIME, true);
            location.setExtras(extra);
        }

        // remember the last processed location
        currentLocation = new Location("");
        currentLocation.set(location);
        // Records when the fix was processed, not the fix's own time.
        lastLocationTime = new Date();

    }

    // Determines whether one Location reading is better than the current Location fix
    // @param location  The new Location that you want to evaluate
    // @param currentBestLocation  The current Location fix, to which you want to compare the new one
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        SDebug.Error(LOG_TAG, "isBetterLocation RAW:" + location.toString() + " \n\n" + new Date(location.getTime()).toString());
        SDebug.Error(LOG_TAG, "isBetterLocation BEST:" + currentBestLocation.toString() + " \n\n" + new Date(currentBestLocation.getTime()).toString());

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Outside ±2 minutes, time alone decides: a fix 3 minutes newer is accepted and one 3
        // minutes older is rejected, whatever its accuracy.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            SDebug.Error(LOG_TAG, "isSignificantlyNewer");
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            SDebug.Error(LOG_TAG, "isSignificantlyOlder");
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());


        SDebug.Error(LOG_TAG, "Provider: " + location.getProvider() + " | " + currentBestLocation.getProvider());
        SDebug.Error(LOG_TAG, "accuracyDelta: " + accuracyDelta);

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            // A more accurate fix wins even when it is older, as long as it is within two minutes.
            SDebug.Error(LOG_TAG, "isMoreAccurate");
            return true;
        } else if (isNewer && !isLessAccurate) {
            SDebug.Error(LOG_TAG, "isNewer & moreAccurate");
            return true;
        }

        //less accurate
        if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    // Checks whether two providers are the same
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    @Deprecated
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Only logs. Enabling a provider does not re-register anything.
        SDebug.Error(LOG_TAG, "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
        SDebug.Error(LOG_TAG, "onProviderDisabled");
    }


    /**
     * Selects the backend. Without a module, or with one not reporting the fused provider, every
     * path uses LOST and the LocationManager.
     */
    public void setGoogleApiServiceModule(APIServiceModule googleApiServiceModule) {
        this.apiServiceModule = googleApiServiceModule;
    }


    public User getLoggedUser() {
        return loggedUser;
    }

    /**
     * Also supplies the context that the requesting methods and broadcasts need.
     */
    public void setLoggedUser(User loggedUser, Context ctx) {
        this.loggedUser = loggedUser;
        this.context = ctx;
    }


    /**
     * Null on the no-argument constructor until setLoggedUser is called.
     */
    private Context context;

    public void pollLocation() {
        // getLastLocation returns a new Location in every path, so POLL_RESPONSE is broadcast on
        // each call, with 0,0 and phone time when no valid fix exists.
        Location location = getLastLocation();
        if (location != null) {
            SMisc.notifyBroadcast(context, LocationModule.POLL_RESPONSE, location);
        }
    }

    /**
     * Returns a copy of myLastValidLocation when it is not 0,0. Otherwise it returns an empty
     * Location and, on the LOST path, creates the client if it is missing. An empty Location has
     * time 0, which is dated 1970, so the year check below gives it phone time, zero coordinates
     * and HAS_PHONE_TIME.
     */
    public Location getLastLocation() {
        Location retLocation = new Location("");
        if (myLastValidLocation != null && ((myLastValidLocation.getLatitude() != 0) || (myLastValidLocation.getLongitude() != 0))) {
            //ugly but lat&lon might be updated between lines above and under it. Checking !=0 is just to know for sure we have at least 1 valid lat/lon
            retLocation.set(myLastValidLocation);
        } else {
            if (apiServiceModule != null && apiServiceModule.isGoogleFused() && apiServiceModule.isConnected()) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    SDebug.Error(LOG_TAG, LOCATION_PERMISSION_NOT_GRANTED);
                }

            } else {
                if (lostApiClient == null) {
                    createLostApiClient();
                }
            }

        }

        Calendar valid = Calendar.getInstance();
        valid.setTimeInMillis(retLocation.getTime());
        // Dates before 2000 also zero the coordinates, so even a copied fix with a bad time comes
        // back as 0,0.
        if (valid.get(Calendar.YEAR) < 2000) {
            retLocation.setTime(new Date().getTime());
            retLocation.setLatitude(0.0d);
            retLocation.setLongitude(0.0d);
            Bundle extra = new Bundle();
            extra.putBoolean(HAS_PHONE_TIME, true);
            retLocation.setExtras(extra);
        }

        return retLocation;
    }

    /**
     * Registers this listener on the named provider at the active request's interval, delivering
     * on the main Looper, then returns that provider's last known location. It returns null
     * without permission or on any exception, for example when apiServiceModule is null.
     */
    public Location getLocationFromProvider(String provider) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            if (locationManager != null) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    SDebug.Error(LOG_TAG, LOCATION_PERMISSION_NOT_GRANTED);
                    return null;
                }

                if (apiServiceModule.isGoogleFused()) {
                    locationManager.requestLocationUpdates(provider, (long) googleLocationRequest.getInterval(), googleLocationRequest.getSmallestDisplacement(), this, Looper.getMainLooper());
                } else {
                    locationManager.requestLocationUpdates(provider, (long) lostLocationRequest.getInterval(), lostLocationRequest.getSmallestDisplacement(), this, Looper.getMainLooper());
                }

                return locationManager.getLastKnownLocation(provider);
            }
        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, "getLocationFromProvider Ex: " + ex.toString());
        }

        return null;
    }


    /**
     * Check GPS from SYSTEM
     */

    public static class LocationProviderChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the platform broadcast for changed location providers and
            // re-broadcasts it inside the app as LOCATION_PROVIDER_CHANGED.
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                SDebug.Error(LOG_TAG, "LOCATION PROVIDER CHANGED " + isLocationEnabled(context));
                SMisc.notifyBroadcast(context, LOCATION_PROVIDER_CHANGED);
            }
        }
    }

    public static boolean isGPSProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        // Checks only the GPS provider, so it is false when only network location is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat, LOCATION_MODE 0 means off, and a missing setting counts as off. Older
        // versions treat any non-empty list of allowed providers as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                locationMode = 0;
            }
            return locationMode != 0;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * From KitKat, the raw LOCATION_MODE value is mapped through GPSLocationMode.fromInteger. On
     * older versions the mode is derived instead: location on with GPS enabled gives
     * HIGH_ACCURACY, location on without GPS gives BATTERY_SAVING, and anything else gives OFF.
     */
    public static GPSLocationMode getLocationMode(Context context) {
        GPSLocationMode gpsLocationMode = GPSLocationMode.OFF;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                gpsLocationMode = GPSLocationMode.fromInteger(mode);
            } catch (Settings.SettingNotFoundException e) {
                gpsLocationMode = GPSLocationMode.OFF;
            }
        } else {
            if (isLocationEnabled(context)) {// gps is only on for older versions
                if (isGPSProviderEnabled(context)) {
                    gpsLocationMode = GPSLocationMode.HIGH_ACCURACY;
                } else {
                    gpsLocationMode = GPSLocationMode.BATTERY_SAVING;
                }
            } else {
                gpsLocationMode = GPSLocationMode.OFF;
            }
        }
        return gpsLocationMode;
    }


}
