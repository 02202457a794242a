/*
 * Maps numeric asset-type codes to constants and back; the codes are sparse (0, 1, 3, 7, 8, 9), so
 * store getValue, not ordinal.
 */
package com.quabevel.enums;

public enum AssetType {
    Contact(0),
    Group(1),
    Tier2(3),
    Tetra(7),
    Dispatcher(8),
    Bridge(9);

    private int value;

    AssetType(int value) {
        this.value = value;
    }

    /**
     * Checks run in order and the first match wins, so 7 yields Tetra; any code that matches
     * nothing, such as 2 or 42, falls through to Dispatcher.
     */
    public static AssetType valueFromInt(int value) {
        if (value == AssetType.Contact.getValue()) {
            return AssetType.Contact;
        }

        if (value == AssetType.Tier2.getValue()) {
            return AssetType.Tier2;
        }

        if (value == AssetType.Tetra.getValue()) {
            return AssetType.Tetra;
        }

        if (value == AssetType.Bridge.getValue() || value == 7) {
            return AssetType.Bridge;
        }

        if(value == AssetType.Group.getValue()) {
            return AssetType.Group;
        }

        return AssetType.Dispatcher;
    }

    public int getValue() {
        return value;
    }
}
