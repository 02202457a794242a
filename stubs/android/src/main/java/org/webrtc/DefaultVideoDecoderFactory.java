/* Stand-in for org.webrtc.DefaultVideoDecoderFactory (WebRTC Android library; the served build is native code that cannot load on the JVM). */
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}
}
