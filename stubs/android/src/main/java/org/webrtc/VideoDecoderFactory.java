/* Stand-in for org.webrtc.VideoDecoderFactory (WebRTC Android library; the served build is native code that cannot load on the JVM): a type only. */
package org.webrtc;

public interface VideoDecoderFactory {}
