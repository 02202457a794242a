package com.quabevel.modules;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quabevel.enums.SoundOutput;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static audio state of the app: the output device (speaker or earpiece), the audio focus, and the
 * short sounds played for calls and alerts.
 * <br></br> Focus is requested (transient, letting others duck) when a call starts or a sound
 * plays, and kept until the call ends. isAudioFocusGranted() is false while another app holds the
 * focus taken from us, or while a phone call is active.
 */
public class AudioModule {

    private static final String LOG_TAG = "AudioModule";

    public interface AudioOutputListener {
        void onAudioOutputChanged(SoundOutput output);
    }

    public interface FocusStateListener {
        /**
         * @param isNotifying true when the focus comes back after a loss that only asked us to duck.
         */
        void onFocusGranted(boolean isNotifying);

        /**
         * @param isNotifying true when another app only asks us to duck (a short notification), false
         * when it takes the audio.
         */
        void onFocusLost(boolean isNotifying);
    }

    /** Set by the headset plug receiver. */
    public static boolean IS_HEADSET_ON = false;

    /**
     * Set by BackgroundService. With Mumble the speaker route is applied by MumbleModule (through
     * the AudioOutputListener), otherwise by this module on the AudioManager.
     */
    public static boolean usesMumble = false;

    /** The stream of the app sounds and of the volume keys. */
    public static final int VOLUME_STREAM_MUSIC = AudioManager.STREAM_MUSIC;

    private enum CallState { NONE, MAKING, RECEIVING, HANGTIME }

    private static AudioManager audioManager = null;
    private static SoundOutput soundOutput = SoundOutput.UNKNOWN;
    private static CallState callState = CallState.NONE;

    private static boolean hasFocus = false;
    // A loss reported by the system that no gain or new grant has cleared yet.
    private static boolean focusLost = false;
    private static boolean lastLossWasDucking = false;

    /**
     * Copy-on-write lets a listener add or remove itself from inside a callback while the loops
     * below iterate.
     */
    private static final List<FocusStateListener> focusStateListeners = new CopyOnWriteArrayList<>();
    private static final List<AudioOutputListener> audioOutputListeners = new CopyOnWriteArrayList<>();

    // Players still playing, with the raw resource each one plays.
    private static final Map<MediaPlayer, Integer> players = new HashMap<>();

    /**
     * One static instance, because abandonAudioFocus has to get the same listener that
     * requestAudioFocus was given.
     */
    private static final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            SDebug.Debug(LOG_TAG, "onAudioFocusChange " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE: {
                    // Read before the reset, so listeners learn whether the focus came back from a
                    // duck or from a full loss.
                    boolean wasDucking = lastLossWasDucking;
                    hasFocus = true;
                    focusLost = false;
                    lastLossWasDucking = false;
                    for (FocusStateListener listener : focusStateListeners) {
                        listener.onFocusGranted(wasDucking);
                    }
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducked sounds can still play, so the focus still counts as granted.
                    lastLossWasDucking = true;
                    for (FocusStateListener listener : focusStateListeners) {
                        listener.onFocusLost(true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // No gain follows a permanent loss: the focus is asked for again with the next
                    // call or sound.
                    hasFocus = false;
                    // fall through
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // After a transient loss hasFocus stays true, so requestFocus won't ask again;
                    // only a gain callback clears focusLost.
                    focusLost = true;
                    lastLossWasDucking = false;
                    for (FocusStateListener listener : focusStateListeners) {
                        listener.onFocusLost(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // region Setup

    public static void initializeAudioManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Makes the volume keys of the activity control the stream of the app sounds.
     */
    public static void setAudioManagerActivity(Activity activity) {
        activity.setVolumeControlStream(VOLUME_STREAM_MUSIC);
        if (audioManager == null) {
            initializeAudioManager(activity);
        }
    }

    public static void addFocusStateListener(FocusStateListener listener) {
        // The contains check keeps one entry per listener, so each is notified once.
        if (listener != null && !focusStateListeners.contains(listener)) {
            focusStateListeners.add(listener);
        }
    }

    public static void removeFocusStateListener(FocusStateListener listener) {
        focusStateListeners.remove(listener);
    }

    public static void addSoundOutputListener(AudioOutputListener listener) {
        if (listener != null && !audioOutputListeners.contains(listener)) {
            audioOutputListeners.add(listener);
        }
    }

    /**
     * Stops the sounds, gives the focus back and forgets the listeners.
     */
    public static void onDestroy() {
        stopSound();
        // Reset before releasing, so abandonAudioFocus is no longer held back by a call left open.
        callState = CallState.NONE;
        releaseFocus();
        focusLost = false;
        lastLossWasDucking = false;
        focusStateListeners.clear();
        audioOutputListeners.clear();
    }

    // endregion

    // region Output and focus

    /**
     * Selects the speaker or the earpiece and tells the AudioOutputListeners.
     */
    public static void setSoundOutputDevice(SoundOutput output) {
        soundOutput = output;
        // Other values, such as UNKNOWN, are stored and passed to the listeners but leave the
        // speakerphone as it is.
        if (!usesMumble && audioManager != null && (output == SoundOutput.SPEAKER || output == SoundOutput.EARPIECE)) {
            audioManager.setSpeakerphoneOn(output == SoundOutput.SPEAKER);
        }
        for (AudioOutputListener listener : audioOutputListeners) {
            listener.onAudioOutputChanged(output);
        }
    }

    public static SoundOutput getSoundOutputDevice() {
        return soundOutput;
    }

    /**
     * @return false while another app holds the audio focus it took from us, or while a phone call
     * rings or is in progress.
     */
    public static boolean isAudioFocusGranted() {
        if (audioManager != null) {
            int mode = audioManager.getMode();
            // A ringing or active phone call counts as no focus even when no loss was reported.
            if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE) {
                return false;
            }
        }
        // A ducking loss leaves focusLost false, so sounds may still play while ducked.
        return !focusLost;
    }

    /**
     * Gives the focus back, unless a PTT call still uses it.
     */
    public static void abandonAudioFocus() {
        // HANGTIME and NONE let the focus go; only MAKING and RECEIVING keep it.
        if (callState == CallState.MAKING || callState == CallState.RECEIVING) {
            return;
        }
        releaseFocus();
    }

    private static boolean requestFocus() {
        if (audioManager == null) {
            return false;
        }
        // Also true after a transient loss, so no new request is made until a gain or a permanent
        // loss.
        if (hasFocus) {
            return true;
        }
        int result = audioManager.requestAudioFocus(focusChangeListener, VOLUME_STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        // A denied request leaves focusLost as it was.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (hasFocus) {
            focusLost = false;
            lastLossWasDucking = false;
        }
        SDebug.Debug(LOG_TAG, "requestFocus granted: " + hasFocus);
        return hasFocus;
    }

    private static void releaseFocus() {
        if (audioManager != null && hasFocus) {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
        // Cleared even without a manager, so the next requestFocus asks again.
        hasFocus = false;
    }

    // endregion

    // region Sounds

    /**
     * Stops the sounds playing and plays the raw resource once.
     */
    public static void playNewSound(Context context, int rawResId) {
        playNewSound(context, rawResId, null);
    }

    /**
     * Stops the sounds playing and plays the raw resource once, then calls onCompletion (also when
     * the sound can't be played).
     */
    public static void playNewSound(Context context, int rawResId, MediaPlayer.OnCompletionListener onCompletion) {
        play(context, rawResId, VOLUME_STREAM_MUSIC, 1, true, true, onCompletion);
    }

    /**
     * Plays the raw resource on the stream given, times times in a row, along with any sound
     * already playing.
     */
    public static void playSound(Context context, int rawResId, int streamType, int times) {
        play(context, rawResId, streamType, times, false, true, null);
    }

    public static void stopSound() {
        List<MediaPlayer> playing;
        // Players leave the map under the lock and are released outside it. A completion callback
        // then finds its player gone and doesn't release it a second time.
        synchronized (players) {
            playing = new ArrayList<>(players.keySet());
            players.clear();
        }
        for (MediaPlayer player : playing) {
            release(player);
        }
    }

    /**
     * Stops the alert sound (the regular alert) if it is playing; other sounds go on.
     */
    public static void stopCyrnAlert() {
        List<MediaPlayer> alerts = new ArrayList<>();
        synchronized (players) {
            for (Map.Entry<MediaPlayer, Integer> entry : players.entrySet()) {
                // The Integer value is unboxed here, so the resource ids are compared by value.
                if (entry.getValue() == R.raw.alert_regular) {
                    alerts.add(entry.getKey());
                }
            }
            for (MediaPlayer player : alerts) {
                players.remove(player);
            }
        }
        for (MediaPlayer player : alerts) {
            release(player);
        }
    }

    /**
     * @param times How many times in a row the sound plays.
     * @param stopCurrent Stop the sounds playing first.
     * @param takeFocus Request the audio focus before playing.
     */
    private static void play(Context context, final int rawResId, int streamType, final int times,
                             boolean stopCurrent, boolean takeFocus, final MediaPlayer.OnCompletionListener onCompletion) {
        if (stopCurrent) {
            // Players stopped here are released without running their onCompletion.
            stopSound();
        }
        if (audioManager == null) {
            initializeAudioManager(context);
        }
        if (takeFocus) {
            // The result is ignored: the sound plays even when the focus is denied.
            requestFocus();
        }

        final MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(rawResId);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.setAudioStreamType(streamType);
            player.prepare();
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Unable to play sound " + rawResId + ": " + e.toString());
            player.release();
            if (onCompletion != null) {
                onCompletion.onCompletion(null);
            }
            return;
        }

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            private int played = 0;

            @Override
            public void onCompletion(MediaPlayer mp) {
                // times of 1 or less plays once. With times 3, the first two completions restart
                // the sound and the third ends it.
                played++;
                if (played < times) {
                    mp.seekTo(0);
                    mp.start();
                    return;
                }
                boolean wasPlaying;
                synchronized (players) {
                    // False when stopSound or stopCyrnAlert already took the player out and
                    // released it.
                    wasPlaying = players.remove(mp) != null;
                }
                if (onCompletion != null) {
                    onCompletion.onCompletion(mp);
                }
                if (wasPlaying) {
                    release(mp);
                }
                // The focus goes back only when no call is set and no other sound is playing;
                // hangtime keeps it.
                if (callState == CallState.NONE && isIdle()) {
                    releaseFocus();
                }
            }
        });

        // Added before start, so the completion callback always finds its entry.
        synchronized (players) {
            players.put(player, rawResId);
        }
        player.start();
    }

    private static boolean isIdle() {
        synchronized (players) {
            return players.isEmpty();
        }
    }

    private static void release(MediaPlayer player) {
        try {
            // isPlaying throws in some player states; the exception is ignored so release still
            // runs.
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        player.release();
    }

    // endregion

    // region Call events

    /** Our own PTT call starts: the audio focus is taken for it. */
    public static void setMakingCall() {
        callState = CallState.MAKING;
        requestFocus();
    }

    /** Someone else's PTT call starts: the audio focus is taken for it. */
    public static void setReceivingCall() {
        callState = CallState.RECEIVING;
        requestFocus();
    }

    /**
     * Plays the call-established sound: the ad-hoc sound for ad-hoc groups, else the group one.
     * @param requestFocus Take the audio focus before playing.
     * @param stopCurrentSound Stop the sounds playing first; otherwise the sound plays along.
     * @param onCompletion Called when the sound ends (also when it can't be played); may be null.
     */
    public static void onCallConfirmed(Context context, boolean isAdHoc, boolean requestFocus, boolean stopCurrentSound,
                                       MediaPlayer.OnCompletionListener onCompletion) {
        play(context, isAdHoc ? R.raw.ad_hoc : R.raw.call_confirmed_group, VOLUME_STREAM_MUSIC, 1, stopCurrentSound, requestFocus, onCompletion);
    }

    /**
     * The call ended: plays its end sound, on the speaker stream when autoSpeaker is on and on the
     * voice-call (earpiece) stream otherwise; the focus is given back when the sound ends.
     */
    public static void onCallDisconnected(Context context, boolean autoSpeaker, int rawResId) {
        callState = CallState.NONE;
        play(context, rawResId, autoSpeaker ? VOLUME_STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL, 1, true, true, null);
    }

    /** The call went into hangtime, with no sound. */
    public static void onCallEnteredHangtime(Context context) {
        // The focus is not released here. abandonAudioFocus can now release it, since HANGTIME
        // doesn't hold it.
        callState = CallState.HANGTIME;
    }

    /** The call went into hangtime: plays the hangtime sound. */
    public static void onCallEnteredHangtime(Context context, int rawResId) {
        callState = CallState.HANGTIME;
        play(context, rawResId, VOLUME_STREAM_MUSIC, 1, true, true, null);
    }

    /** PTT was pressed without a connection: plays the no-internet sound. */
    public static void onNoInternetConnection(Context context) {
        playNewSound(context, R.raw.no_internet);
    }

    // endregion

    // region Volume

    public static int getMaximumVolume(Context context) {
        // These read a manager from the given context, so they work before initializeAudioManager
        // has run.
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager != null ? manager.getStreamMaxVolume(VOLUME_STREAM_MUSIC) : 0;
    }

    public static int getCurrentVolume(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager != null ? manager.getStreamVolume(VOLUME_STREAM_MUSIC) : 0;
    }

    /**
     * Sets the volume of the app sounds, clamped to 0 .. maximum.
     */
    public static void onSetVolume(Context context, int volume) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return;
        }
        // With a maximum of 15, a volume of 20 sets 15 and -3 sets 0. Flag 0 shows no volume UI.
        int clamped = Math.max(0, Math.min(volume, manager.getStreamMaxVolume(VOLUME_STREAM_MUSIC)));
        manager.setStreamVolume(VOLUME_STREAM_MUSIC, clamped, 0);
    }

    public static void onVolumeUpPress() {
        if (audioManager != null) {
            audioManager.adjustStreamVolume(VOLUME_STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        }
    }

    public static void onVolumeDownPress() {
        if (audioManager != null) {
            audioManager.adjustStreamVolume(VOLUME_STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }
    }

    // endregion
}
