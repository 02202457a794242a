/*
 * Converts emergency kinds between numeric codes, names and constants, with UNKNOWN as the
 * catch-all in both directions.
 */
package com.quabevel.enums;

public enum EmergencyType {
    MAN_DOWN(1),
    LONE_WORKER(2),
    MOTIONLESS(3),
    REGULAR(0),
    PHONE_DROPPED(5),
    NO_EMERGENCY(6),
    CYRN(7),
    /**
     * Declaration order differs from code order (REGULAR is 0 but declared fourth) and code 4 is
     * unused, so persist getValue rather than ordinal.
     */
    UNKNOWN(11);

    private int value;

    EmergencyType(int value) {
        this.value = value;
    }

    /**
     * Code 4 and anything outside 0–7 give UNKNOWN; fromInteger(11) also gives UNKNOWN, so
     * UNKNOWN's own code round-trips.
     */
    public static EmergencyType fromInteger(int value) {
        switch (value) {
            case 0:
                return REGULAR;
            case 1:
                return MAN_DOWN;
            case 2:
                return LONE_WORKER;
            case 3:
                return MOTIONLESS;
            case 5:
                return PHONE_DROPPED;
            case 6:
                return NO_EMERGENCY;
            case 7:
                return CYRN;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Matching is exact and case-sensitive: "man_down" gives UNKNOWN, and a null argument throws
     * NullPointerException from the String switch.
     */
    public static EmergencyType fromString(String value) {
        switch (value) {
            case "MAN_DOWN":
                return MAN_DOWN;
            case "LONE_WORKER":
                return LONE_WORKER;
            case "MOTIONLESS":
                return MOTIONLESS;
            case "REGULAR":
                return REGULAR;
            case "PHONE_DROPPED":
                return PHONE_DROPPED;
            case "NO_EMERGENCY":
                return NO_EMERGENCY;
            case "CYRN":
                return CYRN;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
