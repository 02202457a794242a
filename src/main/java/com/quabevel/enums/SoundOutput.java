/*
 * Gives each audio route a fixed integer code; getValue gives the code and fromInteger turns a
 * code back into the route.
 */
package com.quabevel.enums;

/**
 * Where call audio is played.
 */
public enum SoundOutput {
    /**
     * These codes must stay in step with the cases in fromInteger.
     */
    EARPIECE(0),
    SPEAKER(1),
    NO_SOUND(2),
    UNKNOWN(3);

    private int value;

    SoundOutput(int value) {
        this.value = value;
    }

    /**
     * Unrecognised codes give UNKNOWN.
     */
    public static SoundOutput fromInteger(int value) {
        switch (value) {
            case 0:
                return EARPIECE;
            case 1:
                return SPEAKER;
            case 2:
                return NO_SOUND;
            case 3:
                return UNKNOWN;
        }
        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }
}
