/* Stand-in for org.webrtc.MediaStream (WebRTC Android library; the served build is native code that cannot load on the JVM): a type only. */
package org.webrtc;

public class MediaStream {}
