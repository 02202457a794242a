/*
 * Converts the sensitivity level between codes 1–3, names and constants, with UNKNOWN (11) for
 * anything else.
 */
package com.quabevel.enums;

public enum  PhoneDroppedSensibility {

    LOW(1),
    NORMAL(2),
    HIGH(3),

    UNKNOWN(11);


    private int value;

    PhoneDroppedSensibility(int value) {
        this.value = value;
    }

    /**
     * 0, 4 and any other unlisted code give UNKNOWN, as does 11 itself.
     */
    public static PhoneDroppedSensibility fromInteger(int value) {
        switch (value) {
            case 1: return PhoneDroppedSensibility.LOW;
            case 2: return PhoneDroppedSensibility.NORMAL;
            case 3: return PhoneDroppedSensibility.HIGH;

            default: return PhoneDroppedSensibility.UNKNOWN;
        }
    }

    /**
     * Trims and upper-cases first, so " high" gives HIGH; other text gives UNKNOWN, and null
     * throws NullPointerException at trim().
     */
    public static PhoneDroppedSensibility fromString(String sensibilityStr) {
        switch (sensibilityStr.trim().toUpperCase()) {
            case "LOW": return PhoneDroppedSensibility.LOW;
            case "NORMAL": return PhoneDroppedSensibility.NORMAL;
            case "HIGH": return PhoneDroppedSensibility.HIGH;

            default: return PhoneDroppedSensibility.UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
