/* Stand-in for org.webrtc.VideoTrack (WebRTC Android library; the served build is native code that cannot load on the JVM): keeps the sinks added to it. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    final List<VideoSink> sinks = new ArrayList<>();

    VideoTrack() {}

    /**
     * Null is kept here; the library throws IllegalArgumentException.
     */
    public void addSink(VideoSink sink) { sinks.add(sink); }
}
