/*
 * Receives activity recognition results on the IntentService worker thread and logs each probable
 * activity with its confidence. It then rebroadcasts the whole list inside the app through
 * LocalBroadcastManager under DETECTED_ACTIVITY_CHANGED.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.quabevel.libs.SDebug;
import com.quabevel.modules.ActivityDetectionModule;

import java.util.ArrayList;

public class DetectedActivitiesIntentService extends IntentService {
    /**
     * Action that in-app receivers register for; the list travels in the DETECTED_ACTIVITY_EXTRA
     * extra.
     */
    public final static String DETECTED_ACTIVITY_CHANGED = "DETECTED_ACTIVITY_CHANGED";
    public final static String DETECTED_ACTIVITY_EXTRA = "DETECTED_ACTIVITY_EXTRA";

    public DetectedActivitiesIntentService() {
            // Names the worker thread.
        super("DetectedActivitiesIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // Get the update.
        Intent localIntent = new Intent(DETECTED_ACTIVITY_CHANGED);
        // Cast to ArrayList so the list can be attached to the intent as one extra.
        ArrayList<DetectedActivity> detectedActivities = (ArrayList)result.getProbableActivities();
        SDebug.Error("ACTIVITIES DETECTED");

        for(DetectedActivity a : detectedActivities) {
            SDebug.Error( "ACTIVITY DETECTION : " + ActivityDetectionModule.getActivityString(getApplicationContext(), a.getType()) + " " + a.getConfidence() + "%" );
        }
        localIntent.putExtra(DETECTED_ACTIVITY_EXTRA, detectedActivities);
        // A local broadcast stays inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }

}
