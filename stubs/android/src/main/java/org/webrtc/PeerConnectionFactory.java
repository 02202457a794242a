/* Stand-in for org.webrtc.PeerConnectionFactory (WebRTC Android library; the served build is native code that cannot load on the JVM): creates plain sources, tracks and peer connections. */
package org.webrtc;

import java.util.List;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class Options {}

    public static class Builder {
        private Builder() {}

        public Builder setOptions(Options options) { return this; }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) { return this; }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) { return this; }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) { return this; }

        public PeerConnectionFactory createPeerConnectionFactory() { return new PeerConnectionFactory(); }
    }

    private PeerConnectionFactory() {}

    public static Builder builder() { return new Builder(); }

    public VideoSource createVideoSource(boolean isScreencast) { return new VideoSource(); }

    public VideoTrack createVideoTrack(String id, VideoSource source) { return new VideoTrack(); }

    public AudioSource createAudioSource(MediaConstraints constraints) { return new AudioSource(); }

    public AudioTrack createAudioTrack(String id, AudioSource source) { return new AudioTrack(); }

    /**
     * Ignores the ICE servers and observer, so no callback ever fires, unlike WebRTC's factory,
     * whose connection reports candidates and state changes through that observer.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) { return new PeerConnection(); }

    public void dispose() {}
}
