/* Stand-in for org.mediasoup.droid.SendTransport (mediasoup client library, native; no usable build is served): produce wraps the track in a Producer;
 * no media is sent, so the listener is never called. */
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;

import java.util.List;

public class SendTransport extends Transport {
    public interface Listener extends Transport.Listener {
        String onProduce(Transport transport, String kind, String rtpParameters, String appData);
    }

    final Listener listener;

    SendTransport(Listener listener, String id) {
        super(id);
        this.listener = listener;
    }

    public Producer produce(Producer.Listener listener, MediaStreamTrack track,
                            List<RtpParameters.Encoding> encodings, String codecOptions) {
        return new Producer(listener, track);
    }
}
