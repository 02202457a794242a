/* Stand-in for org.mediasoup.droid.Device (mediasoup client library, native; no usable build is served): keeps the router capabilities it is loaded with
 * and creates send transports once loaded; it negotiates nothing. */
package org.mediasoup.droid;

public class Device {
    private String routerRtpCapabilities;

    public void load(String routerRtpCapabilities) {
        // Unlike the library, any string loads; nothing is parsed.
        this.routerRtpCapabilities = routerRtpCapabilities;
    }

    public SendTransport createSendTransport(SendTransport.Listener listener, String id, String iceParameters,
                                             String iceCandidates, String dtlsParameters) {
        if (routerRtpCapabilities == null) throw new IllegalStateException("Device not loaded");
        return new SendTransport(listener, id);
    }

    public void dispose() {
        routerRtpCapabilities = null;
    }
}
