/* Stand-in for com.morlunk.jumble.model.IUser (Jumble voice client library, not published). */
package com.morlunk.jumble.model;

public interface IUser {
    int getUserId();

    String getName();

    boolean isSelfMuted();

    boolean isSelfDeafened();
}
