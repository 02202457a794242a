/* Stand-in for org.webrtc.audio.JavaAudioDeviceModule (WebRTC Android library; the served build is native code that cannot load on the JVM): keeps the error callbacks it is built
 * with; it opens no audio record or track, so they are never called. */
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class Builder {
        private AudioRecordErrorCallback recordErrorCallback;
        private AudioTrackErrorCallback trackErrorCallback;

        private Builder() {}

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            recordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            trackErrorCallback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(recordErrorCallback, trackErrorCallback);
        }
    }

    final AudioRecordErrorCallback recordErrorCallback;
    final AudioTrackErrorCallback trackErrorCallback;

    private JavaAudioDeviceModule(AudioRecordErrorCallback recordErrorCallback, AudioTrackErrorCallback trackErrorCallback) {
        this.recordErrorCallback = recordErrorCallback;
        this.trackErrorCallback = trackErrorCallback;
    }

    /**
     * The context is ignored here; WebRTC's builder keeps it to reach the system audio services.
     */
    public static Builder builder(Context context) { return new Builder(); }

    /**
     * Does nothing here, unlike WebRTC, which releases the native audio device module.
     */
    @Override
    public void release() {}
}
