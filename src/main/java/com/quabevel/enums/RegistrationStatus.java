package com.quabevel.enums;

/**
 * State of a registration with the VoIP (voice) server or the hub. The integer form is what
 * travels in the "REGISTRATION_STATUS_RECEIVED " broadcast extra.
 */
public enum RegistrationStatus {
    /**
     * The codes travel as integers in a broadcast extra. A new constant needs its own case in
     * fromInteger, or it is read back as UNKNOWN.
     */
    UNKNOWN(0),
    REGISTRATION_SUCCESSFUL(1),
    REGISTRATION_UNSUCCESSFUL(2),
    DEREGISTRATION_SUCCESSFUL(3),
    DEREGISTRATION_UNSUCCESSFUL(4);

    private int value;

    RegistrationStatus(int value) {
        this.value = value;
    }

    /**
     * Unrecognised codes, such as the 99 that receivers use when the extra is missing, give
     * UNKNOWN.
     */
    public static RegistrationStatus fromInteger(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return REGISTRATION_SUCCESSFUL;
            case 2:
                return REGISTRATION_UNSUCCESSFUL;
            case 3:
                return DEREGISTRATION_SUCCESSFUL;
            case 4:
                return DEREGISTRATION_UNSUCCESSFUL;
        }
        return UNKNOWN;
    }

    /**
     * A null status gives the code of UNKNOWN.
     */
    public static int getValue(RegistrationStatus status) {
        // Lets a sender pass a status that may be null without checking it first.
        return status == null ? UNKNOWN.value : status.value;
    }
}
