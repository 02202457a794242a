/* Stand-in for org.webrtc.audio.AudioDeviceModule (WebRTC Android library; the served build is native code that cannot load on the JVM). */
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
