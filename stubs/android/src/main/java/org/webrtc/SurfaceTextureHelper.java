/* Stand-in for org.webrtc.SurfaceTextureHelper (WebRTC Android library; the served build is native code that cannot load on the JVM): no capture thread or texture is made. */
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {}

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}
