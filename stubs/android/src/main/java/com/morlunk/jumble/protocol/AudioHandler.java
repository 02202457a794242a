/* Stand-in for com.morlunk.jumble.protocol.AudioHandler (Jumble voice client library, not published):
 * only the static state BackgroundService writes: whether the external audio device is on, and the
 * queue of button frames it hands to the audio path. */
package com.morlunk.jumble.protocol;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioHandler {
    public static volatile boolean isYogisDeviceOn;
    public static final Queue<short[]> rnbt = new ConcurrentLinkedQueue<>();

    private AudioHandler() {}
}
