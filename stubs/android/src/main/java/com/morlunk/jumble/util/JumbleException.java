/* Stand-in for com.morlunk.jumble.util.JumbleException (Jumble voice client library, not published). */
package com.morlunk.jumble.util;

public class JumbleException extends Exception {
    public JumbleException(String message) {
        super(message);
    }
}
