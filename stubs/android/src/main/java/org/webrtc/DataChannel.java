/* Stand-in for org.webrtc.DataChannel (WebRTC Android library; the served build is native code that cannot load on the JVM): a type only. */
package org.webrtc;

public class DataChannel {}
