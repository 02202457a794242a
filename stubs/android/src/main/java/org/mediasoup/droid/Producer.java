/* Stand-in for org.mediasoup.droid.Producer (mediasoup client library, native; no usable build is served): the produced track and whether it is closed. */
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

public class Producer {
    public interface Listener {
        void onTransportClose(Producer producer);
    }

    final Listener listener;
    final MediaStreamTrack track;
    boolean closed;

    Producer(Listener listener, MediaStreamTrack track) {
        this.listener = listener;
        this.track = track;
    }

    public void close() {
        closed = true;
    }
}
