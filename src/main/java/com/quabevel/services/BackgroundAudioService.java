/*
 * Runs a foreground media browser service whose MediaSession captures headset and volume button
 * presses and passes them on to other app code as broadcasts and listener calls. onStartCommand
 * stores the external-buttons JSON from the intent, shows a foreground notification and then
 * rebuilds the session. When that JSON calibrates a volume-up or volume-down button, the session
 * switches to remote playback through a VolumeProviderCompat, so volume keys reach onAdjustVolume.
 * Media button intents reach the session callback's onMediaButtonEvent. The static fields
 * externalButtonsJson, listeners and mHeadSetHookListener are shared by every instance and are set
 * from outside.
 */
package com.quabevel.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.VolumeProviderCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.modules.AudioModule;
import com.quabevel.receivers.MediaButtonsReceiver;
import com.quabevel.receivers.NotificationListener;

import java.util.ArrayList;
import java.util.List;

import org.protoojs.droid.R;

public final class BackgroundAudioService extends MediaBrowserServiceCompat {
	private final static String LOG_TAG = BackgroundAudioService.class.getCanonicalName();
	/**
	 * Last volume level the provider reported; onSetVolumeTo compares a new level against it to
	 * decide whether a down press or an up press happened.
	 */
	private int prevVolume = 0;
	/**
	 * Holds the direction of the last press, so that a later direction-0 (release) callback can
	 * report which key was let go.
	 */
	private boolean isDownButtonPressed = false;

	// Root ID returned to clients that are not allowed to browse
	private final static String MY_EMPTY_MEDIA_ROOT_ID = "empty_root_id";
	// Root ID used as the root of the media items that are available for browsing
	private final static String MY_MEDIA_ROOT_ID       = "media_root_id";

	// Custom media session command
	private static final String MY_COMMAND             = "MY_COMMAND";
	// Media session receiving the media and volume buttons
	private MediaSessionCompat  mMediaSession;
	/**
	 * Created only when a volume key is calibrated; otherwise the session stays on local playback
	 * and volume keys change the system stream.
	 */
	private VolumeProviderCompat myVolumeProvider;
	@Nullable
	public static String externalButtonsJson;

	/**
	 * Static, so a listener set before the service starts still receives headset-hook press and
	 * release events from onMediaButtonEvent.
	 */
	private static MediaButtonsReceiver.OnMediaButtonsListener mHeadSetHookListener;

	/**
	 * Callbacks fired from onAdjustVolume: pressed(true) means volume down, and released carries
	 * whether the last press was down.
	 */
	public interface AudioEvents{
		public void onVolumeButtonPressed(boolean down);
		public void onVolumeButtonReleased(boolean wasDown);
	}

	/**
	 * Clears the list before adding, so only the most recently added listener is notified.
	 */
	public static void addAudioEventsListener(AudioEvents listener){
		SDebug.Error(LOG_TAG, "addAudioEventsListener: " + (listener == null ? "null listener" : "NOT NULL"));
		listeners.clear();
		listeners.add(listener);
	}

	/**
	 * @param onMediaButtonsListener to receive Head events
	 */
	public static void setMediaEventsListener(MediaButtonsReceiver.OnMediaButtonsListener onMediaButtonsListener){
		mHeadSetHookListener = onMediaButtonsListener;
	}

	/**
	 * Static, so it is shared by every service instance and survives a rebuild of the session.
	 */
	private static final List<AudioEvents> listeners = new ArrayList();

	private MediaSessionCompat.OnActiveChangeListener mediaSessionActiveChangeListener =
			new MediaSessionCompat.OnActiveChangeListener() {
				@Override
				public void onActiveChanged() {
					Log.e(LOG_TAG, "Media Session on active changed : " + (mMediaSession.isActive() ? "ACTIVE" : "NOT ACTIVE"));
				}
			};

	/**
	 * Focus changes are only logged; playback is never paused or ducked here.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			Log.e(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			Log.e(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			Log.e(LOG_TAG, "AUDIOFOCUS_GAIN");
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			Log.e(LOG_TAG, "AUDIOFOCUS_LOSS");
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(LOG_TAG, "onStartCommand");
		MediaButtonReceiver.handleIntent(mMediaSession, intent);
		if(intent != null && intent.getExtras()!= null){
			final String command = intent.getExtras().getString("command");
			// A "stop" command tears the service down and returns START_NOT_STICKY, so the system
			// does not restart it for this intent.
			if(command != null && command.equals("stop")){
				onDestroy();
				return START_NOT_STICKY;
			}
			// Stored before createMediaSession runs, so getButton sees the new calibration when it
			// decides whether to install the volume provider.
			externalButtonsJson = intent.getExtras().getString("json");
			Log.e(LOG_TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX " + externalButtonsJson);
		}
		Log.e(LOG_TAG, "~|~|~|~|~ onStartCommand BackgroundAudioService");
		FirebaseApp.initializeApp(this);
		// The service is put in the foreground before the session is built.
		moveBackgroundServiceToStartedState();
		createMediaSession();
		// START_STICKY lets the system recreate the service with a null intent;
		// externalButtonsJson then keeps its previous static value.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(LOG_TAG, "BackgroundAudioService onCreate");
	}

	@SuppressLint("StringFormatInvalid")
	public void moveBackgroundServiceToStartedState() {
		Log.e(LOG_TAG, "moveBackgroundServiceToStartedState :" +
				Thread.currentThread().getStackTrace()[1].getMethodName()
		);

		NotificationManager notificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android O and later the channel must exist before posting; its id must match the one
		// given to the builder below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String NOTIFICATION_CHANNEL_ID = "C5555";
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					"Audio", NotificationManager.IMPORTANCE_LOW);
			channel.setDescription("Audio Connection");
			channel.enableLights(true);
			channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}
		Notification linxNotification = BackgroundService.linxNotification;
		if(linxNotification == null) {
			NotificationCompat.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(this, "C5555")
				;
			} else {
				builder = new NotificationCompat.Builder(this)
				;
			}
			builder.setContentTitle(getString(R.string.app_name))
					.setSmallIcon(getApplicationInfo().icon)
					.setAutoCancel(true);
			linxNotification = builder.build();
		}
		startForeground(AppParams.NOTIFICATION_LINX, linxNotification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(false);
		removeMediaSession();
		stopSelf();
	}

	/**
	 * Runs on every start; any existing session is released first, so only one session is held at
	 * a time.
	 */
	private void createMediaSession() {
		SDebug.Error(LOG_TAG, "createMediaSession");
		if (mMediaSession != null) {
			removeMediaSession();
		}

		// Create a new MediaSession
		mMediaSession = new MediaSessionCompat(this,
				LOG_TAG);
		mMediaSession.setFlags(
				MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
						MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
		);
		Log.e(LOG_TAG, "flags");
		// Publishes a playing state with play and play-pause actions, at position -1 and speed 0,
		// although no audio is produced.
		PlaybackStateCompat state = new PlaybackStateCompat.Builder()
				.setActions(
				PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE
		)
				.setState(PlaybackStateCompat.STATE_PLAYING, -1,0)
				.build();
		mMediaSession.setPlaybackState(state);
		Log.e(LOG_TAG, "pref vol down " + (getButton(""+KeyEvent.KEYCODE_VOLUME_DOWN) != null ? "not null" : "null"));
		Log.e(LOG_TAG, "pref vol up " + (getButton(""+KeyEvent.KEYCODE_VOLUME_UP) != null ? "not null" : "null"));

		// Remote volume handling is installed only if at least one volume key has a calibrated
		// entry in the JSON.
		if(getButton(""+KeyEvent.KEYCODE_VOLUME_DOWN) != null || getButton(""+KeyEvent.KEYCODE_VOLUME_UP) != null) {
				// Absolute control whose maximum and starting level are read from AudioModule
				// once, when the session is built.
				myVolumeProvider = new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE, AudioModule.getMaximumVolume(BackgroundAudioService.this), AudioModule.getCurrentVolume(BackgroundAudioService.this)) {
					@Override
					public void onAdjustVolume(int direction) {
						Log.e(LOG_TAG, "onAdjustVolume " + direction);
						int keyCode = 0, delta = 0;
						if (direction < 0) {
							keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
							delta = -1;
							isDownButtonPressed = true;
							SMisc.notifyBroadcast(getBaseContext(), "INTENT_KEY_DOWN", KeyEvent.KEYCODE_VOLUME_DOWN);
							for(AudioEvents e : listeners){
								e.onVolumeButtonPressed(true);
							}
						} else if (direction > 0) {
							keyCode = KeyEvent.KEYCODE_VOLUME_UP;
							delta = 1;
							isDownButtonPressed = false;
							SMisc.notifyBroadcast(getBaseContext(), "INTENT_KEY_DOWN", KeyEvent.KEYCODE_VOLUME_UP);
							for(AudioEvents e : listeners){
								e.onVolumeButtonPressed(false);
							}
						} else {// direction = 0
							// A release carries no key, so the key code comes from the direction
							// of the last press.
							keyCode = isDownButtonPressed? KeyEvent.KEYCODE_VOLUME_DOWN : KeyEvent.KEYCODE_VOLUME_UP;
							SMisc.notifyBroadcast(getBaseContext(), "INTENT_KEY_UP", keyCode);
							for(AudioEvents e : listeners){
								e.onVolumeButtonReleased(isDownButtonPressed);
							}
						}
						// Clamped to 0..max. At 0, a down press gives -1, which becomes 0. At max,
						// an up press stays at max. On a release delta is 0, so the level is
						// unchanged.
						int volume = myVolumeProvider.getCurrentVolume() + delta;
						if (volume > myVolumeProvider.getMaxVolume()) {
							volume = myVolumeProvider.getMaxVolume();
						} else if (volume < 0) {
							volume = 0;
						}
						// Calibrated buttons leave the volume unchanged
						ExternalButton btn = getButton("" + keyCode);
						// Only keys without a calibrated ExternalButton move the volume;
						// calibrated keys act purely as buttons.
						if(btn == null) {
							setCurrentVolume(volume);
						}
					}

					@Override
					public void onSetVolumeTo(int volume) {
						super.onSetVolumeTo(volume);
						Log.e(LOG_TAG, "onSetVolumeTo "+ volume);

						if(prevVolume > volume){
							AudioModule.onVolumeDownPress();
						} else if(prevVolume < volume){
							AudioModule.onVolumeUpPress();
						}
						setCurrentVolume(volume);
						// Re-read after setCurrentVolume, so the next comparison starts from the
						// level the provider actually holds.
						prevVolume = myVolumeProvider.getCurrentVolume();
					}
				};
				// Seeds the comparison value, so the first onSetVolumeTo compares against the
				// starting level.
				prevVolume = myVolumeProvider.getCurrentVolume();
				// Fires whenever the provider's level changes; it keeps prevVolume in step and
				// pushes the level to AudioModule.onSetVolume.
				myVolumeProvider.setCallback(new VolumeProviderCompat.Callback() {
					@Override
					public void onVolumeChanged(VolumeProviderCompat volumeProvider) {
						Log.e(LOG_TAG, "onVolumeChanged "+ volumeProvider.getCurrentVolume());
						prevVolume = myVolumeProvider.getCurrentVolume();
						AudioModule.onSetVolume(BackgroundAudioService.this, prevVolume);
					}
				});
				// From here on, volume keys drive myVolumeProvider instead of the device stream.
				mMediaSession.setPlaybackToRemote(myVolumeProvider);
		} else {
			Log.e(LOG_TAG, "SetVolumeProvider could not find any volume button calibrated");
		}
		Log.e(LOG_TAG, "after volume provider");
		// Media button broadcasts go to MediaButtonsReceiver through an immutable PendingIntent;
		// setAction replaces ACTION_MEDIA_BUTTON with "media".
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setClass(this, MediaButtonsReceiver.class);
		intent.setAction("media");
		PendingIntent mbrIntent = PendingIntent.getBroadcast(this, 6666, intent, PendingIntent.FLAG_IMMUTABLE);
		mMediaSession.setMediaButtonReceiver(mbrIntent);
		Log.e(LOG_TAG, "set media button receiver");
		mMediaSession.setCallback(callback);
		// The browser session token is set only once, so sessions rebuilt by later starts are not
		// registered as the token.
		if (getSessionToken() == null) {
			setSessionToken(mMediaSession.getSessionToken());
		}
		mMediaSession.addOnActiveChangeListener(mediaSessionActiveChangeListener);
		// The session is activated last, after its flags, callback and receiver are in place.
		mMediaSession.setActive(true);
		Log.e(LOG_TAG, "set active");
	}

	/**
	 * Accepts a numeric key code string, or the names KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN,
	 * which are mapped to their numbers. For example, "25" and "KEYCODE_VOLUME_DOWN" both match a
	 * button whose key code is "25". Returns the first match, or null for a null or empty key,
	 * null or unparseable JSON (the list stays empty), or no match.
	 */
	private ExternalButton getButton(String keyCode){
		ExternalButton buttonMatched = null;
		if(keyCode != null) {
			switch (keyCode) {
				case "KEYCODE_VOLUME_UP":
					keyCode = ""+KeyEvent.KEYCODE_VOLUME_UP;
					break;
				case "KEYCODE_VOLUME_DOWN":
					keyCode = ""+KeyEvent.KEYCODE_VOLUME_DOWN;
					break;
			}
			if (!keyCode.isEmpty()) {
				List<ExternalButton> btns = new ArrayList<>();
				Gson gson = new Gson();
				try {
					btns = gson.fromJson(externalButtonsJson, new TypeToken<ArrayList<ExternalButton>>() {
					}.getType());
					if (btns == null) btns = new ArrayList<ExternalButton>();
					Log.e(LOG_TAG, "getButtons: " + btns.size() + " | " + btns.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<ExternalButton> myBtns = btns;
				if (myBtns == null) myBtns = new ArrayList<>();
				else if (myBtns == null) myBtns = new ArrayList<>();
				else {
					for (int i = 0; i < myBtns.size(); i++) {
						if (myBtns.get(i).getKeyCode().equals(keyCode)) {
							buttonMatched = myBtns.get(i);
							break;
						}
					}
				}
			}
		}

		return buttonMatched;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void createMediaSessionManager() {
		MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
		if (!NotificationListener.isEnabled(this)) {
			startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
			return;
		}
		ComponentName cn = new ComponentName(this, NotificationListener.class);
	}

	/**
	 * Does nothing when no session is held. Otherwise it deactivates the session, detaches its
	 * callback and listener, releases it and clears the field.
	 */
	private void removeMediaSession() {
		if (mMediaSession != null) {
			mMediaSession.setActive(false);
			mMediaSession.setFlags(0);
			mMediaSession.setCallback(null);
			mMediaSession.removeOnActiveChangeListener(mediaSessionActiveChangeListener);
			mMediaSession.release();
			mMediaSession = null;
		}
	}

	@Override
	public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
		// Clients that may not browse get the empty root
		if (!allowBrowsing(clientPackageName, clientUid)) {
			return new BrowserRoot(MY_EMPTY_MEDIA_ROOT_ID, null);
		} else {
			return new BrowserRoot(MY_MEDIA_ROOT_ID, null);
		}
	}

	private boolean allowBrowsing(String packageName, int clientUid){
		return true;
	}

	@Override
	public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
		if (MY_EMPTY_MEDIA_ROOT_ID.equals(parentId)) {
			result.sendResult(null);
			return;
		}
		List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();
		result.sendResult(mediaItems);
	}

	/**
	 * Only logs the intents it receives.
	 */
	public static class MediaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(LOG_TAG, "MediaReceiver onReceive " + intent.toString());
		}
	}

	/**
	 * Asks for transient focus that lets others duck. The noisy receiver is registered only when
	 * the request is granted.
	 */
	private void onPlayHandler() {
		Object o = getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		AudioManager am = (AudioManager) o;
		int requestAudioFocusResult = am.requestAudioFocus(
				audioFocusChangeListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
		);

		if (requestAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			registerNoisyReceiver();
		}
	}

	final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
		@Override
		public void onPlay() {
			super.onPlay();
			Log.e(LOG_TAG, "onPlay");
			onPlayHandler();
		}

		@Override
		public void onStop() {
			super.onStop();
			Log.e(LOG_TAG, "onStop");
			Object o = getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			AudioManager am = (AudioManager) o;
			if (am != null) {
				am.abandonAudioFocus(audioFocusChangeListener);
			}
		}

		@Override
		public void onPause() {
			Log.e(LOG_TAG, "onPause");
			BackgroundAudioService.this.unregisterNoisyReceiver();
		}

		@Override
		public void onCommand(String command, @Nullable Bundle extras,
							  @Nullable ResultReceiver cb) {
			super.onCommand(command, extras, cb);
			SDebug.Error(LOG_TAG, "onCommand");
			if(command.equals("stop")) {
				onDestroy();
				return;
			}
			if (MY_COMMAND.equalsIgnoreCase(command)) {
				// no specific handling; the session is reactivated for every command
			}
			if (!mMediaSession.isActive()) {
				mMediaSession.setActive(true);
			}
		}

		@Override
		public void onSeekTo(long pos) {
			super.onSeekTo(pos);
		}

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

			if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
				KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				// Need to check down or up as this will match 2 calls for each press
				if (event != null) {
					boolean isPressed = event.getAction() == KeyEvent.ACTION_DOWN;
					Log.e(LOG_TAG, (isPressed ? "PRESS " : "RELEASE ") + event.toString() + " | " + event.getAction());
					int eventType = event.getKeyCode();
					boolean eventReceived = false;
					switch (eventType){
						case KeyEvent.KEYCODE_VOLUME_UP:
						case KeyEvent.KEYCODE_VOLUME_DOWN:
								eventReceived = true;
								SMisc.notifyBroadcast(getBaseContext(), isPressed ? "INTENT_VOLUME_DOWN" : "INTENT_VOLUME_UP", event.getKeyCode());
							break;
						case KeyEvent.KEYCODE_HEADSETHOOK:
							if(mHeadSetHookListener != null){
								mHeadSetHookListener.onHeadsetHook(isPressed);
							}
							eventReceived = true;
							SMisc.notifyBroadcast(getBaseContext(), isPressed ? "INTENT_MEDIA_ACTION_PRESS" : "INTENT_MEDIA_ACTION_RELEASE", event.getKeyCode());
							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							// Play-pause is consumed here, so it never reaches the default
							// handling that calls onPlay.
							eventReceived = true;
							break;
					}
					if(eventReceived){
						return true;
					}
				}
			}
			return super.onMediaButtonEvent(mediaButtonEvent);
		}
	};


	/**
	 * Registered in onPlayHandler and unregistered in onPause.
	 */
	private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				// Nothing is done when the audio becomes noisy.
			}
		}
	};

	private void registerNoisyReceiver() {

		// Listens for headphones being unplugged
		IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(mNoisyReceiver, filter);
	}

	private void unregisterNoisyReceiver() {

		// Ignores the failure when the receiver was not registered
		try {
			unregisterReceiver(mNoisyReceiver);
		} catch (Exception e) {
		}
	}



}
