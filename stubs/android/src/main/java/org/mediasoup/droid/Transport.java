/* Stand-in for org.mediasoup.droid.Transport (mediasoup client library, native; no usable build is served). */
package org.mediasoup.droid;

public abstract class Transport {
    public interface Listener {
        void onConnect(Transport transport, String dtlsParameters);

        void onConnectionStateChange(Transport transport, String connectionState);
    }

    final String id;

    Transport(String id) {
        this.id = id;
    }
}
