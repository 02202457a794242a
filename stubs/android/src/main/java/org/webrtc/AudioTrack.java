/* Stand-in for org.webrtc.AudioTrack (WebRTC Android library; the served build is native code that cannot load on the JVM). */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack() {}
}
