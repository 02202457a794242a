/* Stand-in for org.webrtc.VideoSink (WebRTC Android library; the served build is native code that cannot load on the JVM): a type only (no frames are produced here). */
package org.webrtc;

public interface VideoSink {}
