package com.quabevel.enums;

import com.quabevel.helpers.PreferenceHelper;

/**
 * Screens that can be chosen as the default screen opened after login. The choice is stored as
 * getValue() under the "default_screen" setting; NONE means no default screen.
 */
public enum Tabs {
    CALL_TAB(0),
    CALL_HISTORY_TAB(1),
    MESSAGES_TAB(2),
    LIVE_TAB(3),
    ALERTS_TAB(4),
    TICKETING_TAB(5),
    TASKS_TAB(6),
    CYRN_TAB(7),
    /**
     * NONE is also the default when nothing is stored, so a stored -1 and a missing setting read
     * the same.
     */
    NONE(-1),
    UNKNOWN(-2);

    private int value;

    Tabs(int value) {
        this.value = value;
    }

    /**
     * Reads the "default_screen" setting. Nothing stored gives NONE; a stored code that matches no
     * tab gives UNKNOWN.
     */
    public static Tabs getTabFromPreference() {
        // Read through getSettingValue, so the logged user's choice wins over an app-wide value.
        int stored = PreferenceHelper.getSettingValue("default_screen", NONE.value);
        for (Tabs tab : values()) {
            if (tab.value == stored) {
                return tab;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }
}
