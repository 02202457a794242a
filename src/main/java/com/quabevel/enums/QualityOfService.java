package com.quabevel.enums;

/**
 * Voice link quality. It travels as its name() in the "QUALITY_OF_SERVICE_CHANGED" broadcast.
 */
public enum QualityOfService {
    /**
     * The constants travel by name, so renaming one makes receivers read it as NO_SERVICE.
     */
    NO_SERVICE,
    POOR,
    GOOD,
    EXCELLENT;

    /**
     * The match is exact and case-sensitive. Unknown names and null give NO_SERVICE.
     */
    public static QualityOfService fromString(String value) {
        if (value == null) {
            return NO_SERVICE;
        }
        switch (value) {
            case "NO_SERVICE":
                return NO_SERVICE;
            case "POOR":
                return POOR;
            case "GOOD":
                return GOOD;
            case "EXCELLENT":
                return EXCELLENT;
        }
        return NO_SERVICE;
    }
}
