/* Stand-in for org.webrtc.SdpObserver (WebRTC Android library; the served build is native code that cannot load on the JVM). */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
