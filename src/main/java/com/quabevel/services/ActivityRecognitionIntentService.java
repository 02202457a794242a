/*
 * Receives activity-recognition results from Google Play services and hands each detected activity
 * to a caller's ResultReceiver. onHandleIntent reads the result and the receiver from the incoming
 * intent. For every probable activity it then logs it, shows a toast and sends its type and
 * confidence in a bundle with RESULT_OK. getActivityString separately maps an activity type to a
 * localized label.
 */
package com.quabevel.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;

import java.util.ArrayList;

//Used for receiving notifications from the ActivityRecognitionApi when the user's activity has changed
public class ActivityRecognitionIntentService extends IntentService
{
	/**
	 * An inner class that holds only constant keys and values, read statically.
	 */
	public class Constants
	{
		public static final String RECEIVER = "com.google.android.gms.location.activityrecognition.RECEIVER";
		public static final String RESULT_TYPE = "type";
		public static final String RESULT_CONFIDENCE = "confidence";
		public static final int CONFIDENCE = 70;
		public static final String PACKAGE_NAME = "com.google.android.gms.location.activityrecognition";
		// Defines the key for the status "extra" in an Intent
		public static final String BROADCAST_DETECTED_ACTIVITY = "activity_intent";
		// Update detection the detected activities interval in milliseconds
		static final long DETECTION_INTERVAL_IN_MILLISECONDS = 10000L;
	}
	/**
	 * This is replaced on every handled intent, so each result goes to the receiver carried by its
	 * own intent.
	 */
	protected ResultReceiver mReceiver;
	protected static final String LOG_TAG = ActivityRecognitionIntentService.class.getSimpleName();

	public ActivityRecognitionIntentService()
	{
		// The name passed to IntentService is used to name its worker thread.
		super(LOG_TAG);
	}

	public ActivityRecognitionIntentService(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

		if( intent != null )
		{
			mReceiver = intent.getParcelableExtra(Constants.RECEIVER);
		}
		else {
			mReceiver = null;
		}
		// With no recognition result the list is empty and nothing is sent.
		ArrayList<DetectedActivity> detectedActivities = result != null
				? (ArrayList) result.getProbableActivities()
				: new ArrayList<DetectedActivity>();

		for (DetectedActivity activity : detectedActivities)
		{
			SDebug.Error(LOG_TAG, "Detected activity: " +
					activity.getType() + ", " + activity.getConfidence());
			Toast.makeText(this.getApplicationContext(), "Detected activity: " +
					activity.getType() + ", " + activity.getConfidence(), Toast.LENGTH_SHORT).show();
			// There is one send per activity, so a result that lists three probable activities
			// reaches the receiver three times.
			deliverResultToReceiver(activity);
		}
	}

	private void deliverResultToReceiver(DetectedActivity activity)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.RESULT_TYPE, activity.getType());
		bundle.putInt(Constants.RESULT_CONFIDENCE, activity.getConfidence());
		// Without a receiver extra the bundle is built but nothing is delivered.
		if(mReceiver != null)
			mReceiver.send(Activity.RESULT_OK, bundle);
	}

	//Used to return a string associated with an activity type
	static public String getActivityString(Context context, int detectedActivityType)
	{
		Resources resources = context.getResources();
		switch(detectedActivityType)
		{
			case DetectedActivity.IN_VEHICLE:
				return resources.getString(R.string.in_vehicle);

			case DetectedActivity.ON_BICYCLE:
				return resources.getString(R.string.on_bicycle);

			case DetectedActivity.ON_FOOT:
				return resources.getString(R.string.on_foot);

			case DetectedActivity.STILL:
				return resources.getString(R.string.still);

			case DetectedActivity.WALKING:
				return resources.getString(R.string.walking);
			case DetectedActivity.RUNNING:
				return resources.getString(R.string.running);

			case DetectedActivity.TILTING:
				return resources.getString(R.string.tilting);

			case DetectedActivity.UNKNOWN:
				return resources.getString(R.string.unknown);

			// Unknown types fall back to a format string filled with the raw numeric type.
			default:
				return resources.getString(R.string.unidentifiable_activity, detectedActivityType);
		}
	}
}
