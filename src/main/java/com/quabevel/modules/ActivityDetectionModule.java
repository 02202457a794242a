package com.quabevel.modules;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.DetectedActivity;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.services.ActivityRecognitionIntentService;

/**
 * Receives the status of activity update add and remove requests; the Play Services client is kept
 * in apiServiceModule.
 */
public class ActivityDetectionModule implements ResultCallback<Status> {

    /**
     * 10 seconds is 10000 ms.
     */
    private static final long DETECTION_INTERVAL_IN_MILLISECONDS = 1000 * 10; // 10 seconds

    // A receiver for DetectedActivity objects broadcast by the
    // activity recognition service
    private Handler mHandler = new Handler();
    /**
     * Results are delivered on the thread that built this module, through its Handler.
     */
    private ActivityResultReceiver mResultReceiver = new ActivityResultReceiver(mHandler);
    private Context context;
    private APIServiceModule apiServiceModule;

    public ActivityDetectionModule(Context context, APIServiceModule apiServiceModule) {
        this.context = context;
        this.apiServiceModule = apiServiceModule;
    }

    //
    // ActivityResultReceiver
    //------------------------------------------------------------------------------------------------------------

    private class ActivityResultReceiver  extends ResultReceiver {

        public ActivityResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Empty, so any result sent to this receiver is dropped.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }
    }

    /**
     * The PendingIntent to use for retrieving any activity broadcasts.
     */
    private PendingIntent getActivityDetectionPendingIntent() {

        // Goes to ActivityRecognitionIntentService, which handles the detected activities.
        Intent intent = new Intent(context, ActivityRecognitionIntentService.class);

        /**
         * The ResultReceiver that gets the resulting Intent from the activity data.
         */
        intent.putExtra("com.google.android.gms.location.activityrecognition.RECEIVER", mResultReceiver);

        // Request code 0 and FLAG_UPDATE_CURRENT mean each call reuses one PendingIntent and
        // replaces its extras. FLAG_MUTABLE lets the recognition service add its result extras.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Handle the callback on the calls to requestActivityUpdates() and removeActivityUpdates().
     */
    @Override
    public void onResult(Status status) {
        // Success and failure are only logged, and no broadcast is sent for either.
        if (status.isSuccess()) {
            SDebug.Error("onResult");
        } else {
            SDebug.Error("Error adding or removing activity detection: " + status.getStatusMessage());
        }
    }


    //------------------------------------------------------------------------------------------------------------

    /**
     * Map detected activity types to string
     *
     * @param context       The app context
     * @param activityType  The detected activity type
     * @return A user-readable name for the type
     */
    public static String getActivityString(Context context, int activityType) {

        // The return value is unused, and the strings come from SMisc instead of this context.
        context.getResources();

        switch(activityType) {

            case DetectedActivity.ON_BICYCLE:
                return SMisc.getString(R.string.on_bicycle);

            case DetectedActivity.ON_FOOT:
                return SMisc.getString(R.string.on_foot);

            case DetectedActivity.IN_VEHICLE:
                return SMisc.getString(R.string.in_vehicle);

            case DetectedActivity.STILL:
                return SMisc.getString(R.string.still);

            case DetectedActivity.UNKNOWN:
                return SMisc.getString(R.string.unknown);
            case DetectedActivity.TILTING:
                return SMisc.getString(R.string.tilting);
            case DetectedActivity.WALKING:
                return SMisc.getString(R.string.walking);
            case DetectedActivity.RUNNING:
                return SMisc.getString(R.string.running);
            default:
                // Unlisted codes give a formatted string that includes the raw number.
                return SMisc.getString(R.string.unidentifiable_activity, activityType);
        }
    }
}
