/*
 * Models the PTT state shown in the UI, converting between numeric codes, names and constants and
 * mapping each state to a color, a group or private drawable, and display text. Codes run 1–9 with
 * DEFAULT at 11; both parsers send anything unrecognised to DEFAULT, and the color and drawable
 * getters then treat DEFAULT like OFFLINE.
 */
package com.quabevel.enums;

import android.content.Context;

import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

public enum PTTState {
    IDLE(1),
    PRESSED(2),
    IN_PROGRESS(3),
    RECEIVING(4),
    BUSY(5),
    OFFLINE(6),
    JOINING(7),
    HANGTIME(8),
    RECEIVING_OVERRIDE(9),

    /**
     * DEFAULT (11) is the fallback for codes and names that match no state; no state uses code 10.
     */
    DEFAULT(11);


    private int value;

    PTTState(int value) {
        this.value = value;
    }

    /**
     * Anything but 1–9, including DEFAULT's own 11, returns DEFAULT, so DEFAULT's code still
     * round-trips.
     */
    public static PTTState fromInteger(int value) {
        switch (value) {
            case 1: return PTTState.IDLE;
            case 2: return PTTState.PRESSED;
            case 3: return PTTState.IN_PROGRESS;
            case 4: return PTTState.RECEIVING;
            case 5: return PTTState.BUSY;
            case 6: return PTTState.OFFLINE;
            case 7: return PTTState.JOINING;
            case 8: return PTTState.HANGTIME;
            case 9: return PTTState.RECEIVING_OVERRIDE;

            default: return PTTState.DEFAULT;
        }
    }

    /**
     * Input is trimmed and upper-cased first, so " hangtime " gives HANGTIME; unmatched text gives
     * DEFAULT, and a null argument throws NullPointerException at trim().
     */
    public static PTTState fromString(String stateStr) {
        switch (stateStr.trim().toUpperCase()) {
            case "IDLE": return PTTState.IDLE;
            case "PRESSED": return PTTState.PRESSED;
            case "IN_PROGRESS": return PTTState.IN_PROGRESS;
            case "RECEIVING": return PTTState.RECEIVING;
            case "BUSY": return PTTState.BUSY;
            case "OFFLINE": return PTTState.OFFLINE;
            case "JOINING": return PTTState.JOINING;
            case "HANGTIME": return PTTState.HANGTIME;
            case "RECEIVING_OVERRIDE": return PTTState.RECEIVING_OVERRIDE;

            default: return PTTState.DEFAULT;
        }
    }

    /**
     * OFFLINE has no case of its own and shares the default branch with DEFAULT, so both return
     * "OFFLINE"; parsing that back with fromString yields OFFLINE, so DEFAULT does not survive a
     * string round trip.
     */
    public String getStringValue() {
        switch (this) {
            case IDLE: return "IDLE";
            case PRESSED: return "PRESSED";
            case IN_PROGRESS: return "IN_PROGRESS";
            case RECEIVING: return "RECEIVING";
            case BUSY: return "BUSY";
            case JOINING: return "JOINING";
            case HANGTIME: return "HANGTIME";
            case RECEIVING_OVERRIDE: return "RECEIVING_OVERRIDE";

            default: return "OFFLINE";
        }
    }

    /**
     * OFFLINE and any state not listed, which here means only DEFAULT, share R.color.pttOffline.
     */
    public int getColor() {
        switch (this) {
            case IDLE:
                return R.color.pttIdle;
            case PRESSED:
                return R.color.pttPressed;
            case IN_PROGRESS:
                return R.color.pttInProgress;
            case RECEIVING:
                return R.color.pttReceiving;
            case BUSY:
                return R.color.pttBusy;
            case JOINING:
                return R.color.pttJoining;
            case HANGTIME:
                return R.color.pttHangtime;
            case RECEIVING_OVERRIDE:
                return R.color.pttReceivingOverride;
            case OFFLINE:
            default:
                return R.color.pttOffline;
        }
    }

    public int getGroupDrawableResId() {
        return getDrawableResId(true);
    }

    public int getPrivateDrawableResId() {
        return getDrawableResId(false);
    }

    /**
     * isGroup picks between the group drawable and its _private counterpart, e.g. RECEIVING with
     * false gives ptt_received_private; DEFAULT falls to the offline pair.
     */
    public int getDrawableResId(boolean isGroup) {
        switch (this) {
            case IDLE:
                return isGroup? R.drawable.ptt_idle: R.drawable.ptt_idle_private;

            case PRESSED:
                return isGroup? R.drawable.ptt_pressed: R.drawable.ptt_pressed_private;

            case IN_PROGRESS:
                return isGroup? R.drawable.ptt_in_progress: R.drawable.ptt_in_progress_private;

            case RECEIVING:
                return isGroup? R.drawable.ptt_received: R.drawable.ptt_received_private;

            case BUSY:
                return isGroup? R.drawable.ptt_busy: R.drawable.ptt_busy_private;

            case OFFLINE:
                return isGroup? R.drawable.ptt_offline: R.drawable.ptt_offline_private;

            case JOINING:
                return isGroup? R.drawable.ptt_joining: R.drawable.ptt_joining_private;

            case HANGTIME:
                return isGroup? R.drawable.ptt_hangtime: R.drawable.ptt_hangtime_private;

            case RECEIVING_OVERRIDE:
                return isGroup? R.drawable.ptt_override: R.drawable.ptt_override_private;

            default:
                return isGroup? R.drawable.ptt_offline: R.drawable.ptt_offline_private;
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Text is chosen by numeric code and looked up via SMisc.getString; RECEIVING_OVERRIDE (9)
     * reuses pttReceiving, so it reads the same as RECEIVING, while DEFAULT, unlike in the other
     * getters, gets its own pttDefault text.
     */
    public String toString(Context context) {
        switch (value) {
            case 1: return SMisc.getString(R.string.pttIdle);
            case 2: return SMisc.getString(R.string.pttPressed);
            case 3: return SMisc.getString(R.string.pttInProgress);
            case 4: return SMisc.getString(R.string.pttReceiving);
            case 5: return SMisc.getString(R.string.pttBusy);
            case 6: return SMisc.getString(R.string.pttOffline);
            case 7: return SMisc.getString(R.string.pttJoining);
            case 8: return SMisc.getString(R.string.pttHangtime);
            case 9: return SMisc.getString(R.string.pttReceiving);

            default: return SMisc.getString(R.string.pttDefault);
        }
    }
}
