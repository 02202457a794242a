/* Stand-in for org.webrtc.DefaultVideoEncoderFactory (WebRTC Android library; the served build is native code that cannot load on the JVM). */
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {}
}
