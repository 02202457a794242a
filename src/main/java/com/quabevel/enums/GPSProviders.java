/*
 * Converts provider choices between codes 1–3, names and constants; unrecognised input resolves to
 * AGPS, not NONE.
 */
package com.quabevel.enums;

public enum GPSProviders {
    GPS(1),
    AGPS(2),
    NONE(3);

    private int value;

    GPSProviders(int value) {
        this.value = value;
    }

    /**
     * There is no code 0, so fromInteger(0) lands on the AGPS fallback.
     */
    public static GPSProviders fromInteger(int value) {
        switch(value) {
            case 1:
                return GPS;
            case 2:
                return AGPS;
            case 3:
                return NONE;
        }

        return AGPS;
    }

    /**
     * Case-sensitive: "gps" returns AGPS, and null throws NullPointerException.
     */
    public static GPSProviders fromString(String value) {
        switch (value) {
            case "GPS":
                return GPS;

            case "AGPS":
                return AGPS;

            case "NONE":
                return NONE;
        }

        return AGPS;
    }

    public int getValue() {
        return value;
    }
}
