/* Stand-in for org.webrtc.VideoSource (WebRTC Android library; the served build is native code that cannot load on the JVM). */
package org.webrtc;

public class VideoSource {
    private final CapturerObserver capturerObserver = new CapturerObserver() {};

    VideoSource() {}

    public CapturerObserver getCapturerObserver() { return capturerObserver; }

    public void dispose() {}
}
