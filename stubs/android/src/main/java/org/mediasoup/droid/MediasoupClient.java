/* Stand-in for org.mediasoup.droid.MediasoupClient (mediasoup client library, native; no usable build is served).
 * There is no native library to load, so initialize does nothing. */
package org.mediasoup.droid;

import android.content.Context;

public class MediasoupClient {
    private MediasoupClient() {}

    public static void initialize(Context context) {}
}
