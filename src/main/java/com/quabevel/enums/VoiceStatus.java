package com.quabevel.enums;

/**
 * Whether an asset is reachable for voice. The integer form is what an Asset writes to a Parcel.
 */
public enum VoiceStatus {
    /**
     * Any code other than exactly 1 reads back as OFFLINE.
     */
    OFFLINE(0),
    ONLINE(1);

    private int value;

    VoiceStatus(int value) {
        this.value = value;
    }

    /**
     * Unrecognised codes give OFFLINE.
     */
    public static VoiceStatus fromInteger(int value) {
        switch (value) {
            case 0:
                return OFFLINE;
            case 1:
                return ONLINE;
        }
        return OFFLINE;
    }

    public int getValue() {
        return value;
    }
}
