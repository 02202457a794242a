/* Stand-in for com.morlunk.jumble.net.CryptState (Jumble voice client library, not published):
 * the voice channel's packet counters and latencies that MumbleModule reads for its statistics. */
package com.morlunk.jumble.net;

public class CryptState {
    public long mTCPLatency, mUDPLatency;
    public int mUiGood, mUiLate, mUiLost, mUiResync;
    public int mUiRemoteGood, mUiRemoteLate, mUiRemoteLost, mUiRemoteResync;
}
