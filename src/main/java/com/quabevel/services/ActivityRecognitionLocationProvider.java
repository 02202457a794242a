package com.quabevel.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.quabevel.classes.Defaults;
import com.quabevel.classes.User;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;

import java.util.ArrayList;

/**
 * Follows the user's activity (still, walking, in a vehicle, ...) through the Play services
 * activity recognition client and maps it to the location intervals and accuracy used by
 * LocationModule.
 *
 * Results reach DetectedActivitiesIntentService through a PendingIntent; that service rebroadcasts
 * them locally as DETECTED_ACTIVITY_CHANGED, which this class listens for.
 */
public class ActivityRecognitionLocationProvider {
    private static final String LOG_TAG = ActivityRecognitionLocationProvider.class.getSimpleName();
    private static final int REQUEST_CODE = 7411;

    /**
     * Multiplier of the per-activity GPS request period (see Defaults.GPS_REQUEST_INTERVAL_SEC_FACTOR).
     * Static because the static interval getters below read it.
     */
    private static volatile int gpsRequestFactor = Defaults.GPS_REQUEST_INTERVAL_SEC_FACTOR;

    public interface ActivityChangedListener {
        void onActivityChanged(DetectedActivity detectedActivity);
    }

    private final Context context;
    private ActivityChangedListener activityChangedListener;
    private long detectionIntervalMs = ActivityRecognitionIntentService.Constants.DETECTION_INTERVAL_IN_MILLISECONDS;
    private PendingIntent pendingIntent;
    private boolean isRecording = false;
    private DetectedActivity lastActivity;

    public ActivityRecognitionLocationProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setActivityChangedListener(ActivityChangedListener listener) {
        this.activityChangedListener = listener;
    }

    public void setGPSRequestFactor(int factor) {
        // At least 1, so the factor can never bring a GPS period down to 0.
        gpsRequestFactor = Math.max(1, factor);
    }

    /**
     * Takes effect on the next startRecording.
     */
    public void setDetectionIntervalSec(int seconds) {
        // 30 gives 30000 ms; 0 or less gives 1000 ms. The long multiply keeps large values from
        // overflowing.
        detectionIntervalMs = Math.max(1, seconds) * 1000L;
    }

    /**
     * The last activity detected with enough confidence, or UNKNOWN before the first one.
     */
    public DetectedActivity getLastActivity() {
        // A new UNKNOWN is returned each time; lastActivity stays null until a real detection
        // arrives.
        return lastActivity != null ? lastActivity : new DetectedActivity(DetectedActivity.UNKNOWN, 100);
    }

    public void startRecording() {
        if (isRecording) {
            return;
        }
        // The receiver is registered before updates are requested so no result is missed.
        // isRecording is set first, so a later SecurityException still lets stopRecording
        // unregister it.
        LocalBroadcastManager.getInstance(context).registerReceiver(activitiesReceiver,
                new IntentFilter(DetectedActivitiesIntentService.DETECTED_ACTIVITY_CHANGED));
        isRecording = true;

        try {
            getClient().requestActivityUpdates(detectionIntervalMs, getPendingIntent())
                    .addOnFailureListener(e -> SDebug.Error(LOG_TAG, "requestActivityUpdates failed: " + e.toString()));
            SDebug.Error(LOG_TAG, "activity recognition started, every " + detectionIntervalMs + " ms");
        } catch (SecurityException e) {
            // ACTIVITY_RECOGNITION not granted
            SDebug.Error(LOG_TAG, "requestActivityUpdates: " + e.toString());
        }
    }

    public void stopRecording() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(activitiesReceiver);
        try {
            // The cached PendingIntent is required here: removal matches the intent the updates
            // were requested with.
            getClient().removeActivityUpdates(getPendingIntent());
        } catch (SecurityException e) {
            SDebug.Error(LOG_TAG, "removeActivityUpdates: " + e.toString());
        }
    }

    public void destroy() {
        stopRecording();
        if (pendingIntent != null) {
            // Cancelled only after the updates were removed with it.
            pendingIntent.cancel();
            pendingIntent = null;
        }
        activityChangedListener = null;
    }

    private ActivityRecognitionClient getClient() {
        return ActivityRecognition.getClient(context);
    }

    private PendingIntent getPendingIntent() {
        // Cached, so start, stop and destroy all use one PendingIntent.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, DetectedActivitiesIntentService.class);
            // Play services adds the result to the intent, so it has to be mutable from API 31.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intent, flags);
        }
        return pendingIntent;
    }

    /**
     * Keeps the most probable activity when its confidence reaches
     * ActivityRecognitionIntentService.Constants.CONFIDENCE, and tells the listener when its type
     * changes.
     */
    private final BroadcastReceiver activitiesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object extra = intent.getSerializableExtra(DetectedActivitiesIntentService.DETECTED_ACTIVITY_EXTRA);
            if (!(extra instanceof ArrayList)) {
                return;
            }
            DetectedActivity mostProbable = null;
            for (Object o : (ArrayList<?>) extra) {
                // The strict comparison keeps the first activity among equal confidences.
                if (o instanceof DetectedActivity && (mostProbable == null || ((DetectedActivity) o).getConfidence() > mostProbable.getConfidence())) {
                    mostProbable = (DetectedActivity) o;
                }
            }
            // A result below the threshold leaves lastActivity unchanged.
            if (mostProbable == null || mostProbable.getConfidence() < ActivityRecognitionIntentService.Constants.CONFIDENCE) {
                return;
            }

            // The same type with a new confidence replaces lastActivity without notifying the
            // listener.
            boolean changed = lastActivity == null || lastActivity.getType() != mostProbable.getType();
            lastActivity = mostProbable;
            if (changed) {
                SDebug.Error(LOG_TAG, "activity changed to " + getActivityString(mostProbable.getType()) + " (" + mostProbable.getConfidence() + "%)");
                if (activityChangedListener != null) {
                    activityChangedListener.onActivityChanged(mostProbable);
                }
            }
        }
    };

    //------------------------------------------------------------------------------------------------------------
    // Activity -> location settings

    /**
     * Stable names: they are sent to the hub ("activity_type") and compared in
     * BackgroundService.isLocationDriftingFrom.
     */
    public static String getActivityString(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "IN_VEHICLE";
            case DetectedActivity.ON_BICYCLE:
                return "ON_BICYCLE";
            case DetectedActivity.ON_FOOT:
                return "ON_FOOT";
            case DetectedActivity.STILL:
                return "STILL";
            case DetectedActivity.TILTING:
                return "TILTING";
            case DetectedActivity.WALKING:
                return "WALKING";
            case DetectedActivity.RUNNING:
                return "RUNNING";
            case DetectedActivity.UNKNOWN:
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Seconds between positions sent to the hub: the profile's reporting interval, doubled while
     * the user is still. A profile interval of 0 (no tracking, see
     * getRequestingIntervalFromActivity) gives the profile default so the send timer stays valid.
     */
    public static int getReportingIntervalFromActivity(int activityType) {
        int reportingSec = getProfileReportingSec();
        // -1 (no profile) and 0 both give 60. A profile interval of 30 gives 60 while STILL and 30
        // otherwise.
        if (reportingSec <= 0) {
            reportingSec = 60;
        }
        return activityType == DetectedActivity.STILL ? reportingSec * 2 : reportingSec;
    }

    /**
     * Seconds between GPS requests: a per-activity base (faster when moving faster) times the GPS
     * request factor, never longer than the reporting interval. 0 when the profile reports no
     * positions, which stops the location requests.
     */
    public static int getRequestingIntervalFromActivity(int activityType) {
        // Only an exact 0 stops requests; -1 (no profile yet) continues with the 60-second
        // reporting fallback.
        if (getProfileReportingSec() == 0) {
            return 0;
        }
        int baseSec;
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                baseSec = 2;
                break;
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.RUNNING:
                baseSec = 3;
                break;
            case DetectedActivity.STILL:
                baseSec = 10;
                break;
            default:
                baseSec = 5;
                break;
        }
        // WALKING with factor 3 gives 15, capped to 10 if reporting is 10. STILL with factor 2
        // gives 20 against a doubled 60. The result is never below 1.
        return Math.max(1, Math.min(baseSec * gpsRequestFactor, getReportingIntervalFromActivity(activityType)));
    }

    /**
     * Largest accepted fix accuracy in meters: looser in a vehicle, tighter on foot.
     */
    public static long getAccuracyInMetersFromActivity(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return 100;
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:
                return 50;
            default:
                // STILL, ON_BICYCLE, TILTING and UNKNOWN all use the default.
                return Defaults.GPS_ACCURACY_INTERVAL_METERS;
        }
    }

    /**
     * The logged user's reporting interval; -1 when no profile is known yet.
     */
    private static int getProfileReportingSec() {
        User user = AppParams.loggedUser;
        if (user == null || user.asset == null || user.asset.profileSettings == null) {
            return -1;
        }
        return user.asset.profileSettings.reportingSec;
    }
}
