/* Stand-in for com.morlunk.jumble.model.User (Jumble voice client library, not published):
 * a user on the voice server: session number, id, name and self mute/deaf state. */
package com.morlunk.jumble.model;

public class User implements IUser {
    private final int session, userId;
    private final String name;
    private boolean selfMuted, selfDeafened;

    public User(int session, int userId, String name) {
        this.session = session;
        this.userId = userId;
        this.name = name;
    }

    public int getSession() { return session; }

    @Override public int getUserId() { return userId; }

    @Override public String getName() { return name; }

    @Override public boolean isSelfMuted() { return selfMuted; }

    @Override public boolean isSelfDeafened() { return selfDeafened; }

    public void setSelfMuteDeafState(boolean muted, boolean deafened) {
        selfMuted = muted;
        selfDeafened = deafened;
    }
}
