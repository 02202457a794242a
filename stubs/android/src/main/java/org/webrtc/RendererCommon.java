/* Stand-in for org.webrtc.RendererCommon (WebRTC Android library; the served build is native code that cannot load on the JVM): only the RendererEvents type. */
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {}
}
