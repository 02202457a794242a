/* Stand-in for org.webrtc.MediaStreamTrack (WebRTC Android library; the served build is native code that cannot load on the JVM): keeps whether the track is enabled. */
package org.webrtc;

public abstract class MediaStreamTrack {
    private boolean enabled = true;

    MediaStreamTrack() {}

    public boolean enabled() { return enabled; }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {}
}
