/* Stand-in for org.webrtc.CameraVideoCapturer (WebRTC Android library; the served build is native code that cannot load on the JVM): the capturer calls the app makes. */
package org.webrtc;

import android.content.Context;

public interface CameraVideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    /**
     * Empty here; the library's handler has onCameraSwitchDone and onCameraSwitchError.
     */
    interface CameraSwitchHandler {}

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture();

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void dispose();
}
