/* Stand-in for org.webrtc.EglBase (WebRTC Android library; the served build is native code that cannot load on the JVM): an EGL context handle with no GL behind it. */
package org.webrtc;

public interface EglBase {
    interface Context {}

    Context getEglBaseContext();

    static EglBase create() {
        final Context context = new Context() {};
        return () -> context;
    }
}
