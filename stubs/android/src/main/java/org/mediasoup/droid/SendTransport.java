/* Stand-in for org.mediasoup.droid.SendTransport (mediasoup client library, native; no usable build is served): produce connects the transport once
 * (onConnect with this side's DTLS parameters), hands the track's kind and RTP parameters to onProduce and wraps the
 * track in a Producer; no media is sent. */
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;
import org.webrtc.VideoTrack;

import java.util.List;
import java.util.UUID;

public class SendTransport extends Transport {
    public interface Listener extends Transport.Listener {
        String onProduce(Transport transport, String kind, String rtpParameters, String appData);
    }

    final Listener listener;
    private boolean connected;

    SendTransport(Listener listener, String id) {
        super(id);
        this.listener = listener;
    }

    public Producer produce(Producer.Listener listener, MediaStreamTrack track,
                            List<RtpParameters.Encoding> encodings, String codecOptions) {
        if (!connected) {
            connected = true;
            this.listener.onConnect(this, "{\"role\":\"client\",\"fingerprints\":[{\"algorithm\":\"sha-256\",\"value\":\""
                    + UUID.randomUUID() + "\"}]}");
        }
        String kind = track instanceof VideoTrack ? "video" : "audio";
        // The id onProduce returns is dropped; the library gives it to the Producer.
        this.listener.onProduce(this, kind, "{\"mid\":\"0\",\"codecs\":[],\"encodings\":[]}", "{}");
        return new Producer(listener, track);
    }
}
