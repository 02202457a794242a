/*
 * Translates location-mode settings between codes 0–3, names and constants, treating anything
 * unrecognised as OFF.
 */
package com.quabevel.enums;

public enum GPSLocationMode {
    OFF(0),
    SENSORS_ONLY(1),
    BATTERY_SAVING(2),
    HIGH_ACCURACY(3);

    private int value;

    GPSLocationMode(int value) {
        this.value = value;
    }

    /**
     * Values outside 0–3, such as -1 or 4, fall past the switch and return OFF.
     */
    public static GPSLocationMode fromInteger(int value) {
        switch(value) {
            case 0:
                return OFF;
            case 1:
                return SENSORS_ONLY;
            case 2:
                return BATTERY_SAVING;
            case 3:
                return HIGH_ACCURACY;
        }
        return OFF;
    }

    /**
     * Exact, case-sensitive match: "high_accuracy" returns OFF, and null throws
     * NullPointerException.
     */
    public static GPSLocationMode fromString(String value) {
        switch (value) {
            case "OFF":
                return OFF;
            case "SENSORS_ONLY":
                return SENSORS_ONLY;
            case "BATTERY_SAVING":
                return BATTERY_SAVING;
            case "HIGH_ACCURACY":
                return HIGH_ACCURACY;
        }
        return OFF;
    }

    public int getValue() {
        return value;
    }
}
