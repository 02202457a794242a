/* Stand-in for org.webrtc.AudioSource (WebRTC Android library; the served build is native code that cannot load on the JVM). */
package org.webrtc;

public class AudioSource {
    AudioSource() {}

    public void dispose() {}
}
