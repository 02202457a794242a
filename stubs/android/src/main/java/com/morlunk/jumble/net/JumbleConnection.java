/* Stand-in for com.morlunk.jumble.net.JumbleConnection (Jumble voice client library, not published):
 * holds the crypt state; it opens no connection, so it has measured no latency (0). */
package com.morlunk.jumble.net;

public class JumbleConnection {
    public CryptState mCryptState = new CryptState();

    public long getTCPLatency() { return 0; }

    public long getUDPLatency() { return 0; }
}
