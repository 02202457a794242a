/* Stand-in for org.webrtc.RtpParameters (WebRTC Android library; the served build is native code that cannot load on the JVM): only the Encoding type. */
package org.webrtc;

public class RtpParameters {
    public static class Encoding {}
}
