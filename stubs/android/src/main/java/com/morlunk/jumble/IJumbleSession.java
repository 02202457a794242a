/* Stand-in for com.morlunk.jumble.IJumbleSession (Jumble voice client library, not published):
 * the session calls MumbleModule makes. Implemented by the voice service. */
package com.morlunk.jumble;

public interface IJumbleSession {
    void setSelfMuteDeafState(boolean mute, boolean deaf);

    void setTalkingState(boolean talking, boolean microphoneBlocked);
}
