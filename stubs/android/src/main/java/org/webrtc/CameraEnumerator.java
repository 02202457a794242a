/* Stand-in for org.webrtc.CameraEnumerator (WebRTC Android library; the served build is native code that cannot load on the JVM). */
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
