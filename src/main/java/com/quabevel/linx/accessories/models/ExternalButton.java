package com.quabevel.linx.accessories.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calibrated button: an on-screen button, a Bluetooth accessory button or a hardware key of the
 * phone. PreferenceHelper stores the list as JSON through Gson, so the field names are the JSON
 * keys, and they are matched by key code (4 characters or fewer) or by press/release action.
 */
public class ExternalButton implements Parcelable {
    private String name = "";
    /** "sw_button", "bluetooth_button" or "external_button". */
    private String type = "";
    /** "Audio", "Emergency", "Selector" or "Group Changing". */
    private String category = "";
    /** "Push to talk", "Toggle", "Short Press" or "Long Press". */
    private String triggerType = "";
    /** False for the on-screen buttons, true for accessory and hardware buttons. */
    private boolean isExternal;
    private String pressAction = "";
    private String releaseAction = "";
    /** Decimal key code as text (see keyCodeToString), "" when the button has no key code. */
    private String keyCode = "";
    private int keyCodeValue;
    /** 0 for the default handling; 100 and 109 select the device-specific modes. */
    private int inputMode;
    /** 0 follows the selected tab, 1 forces a group call, 2 a private call. */
    private int callType;

    // Used by Gson, so the defaults above apply to keys missing from older JSON.
    private ExternalButton() {
    }

    /**
     * keyCode, keyCodeValue, inputMode and callType are not set here; they stay "" or 0 until
     * their setters are called.
     */
    public ExternalButton(String name, String type, String category, String triggerType, boolean isExternal, String pressAction, String releaseAction) {
        this.name = name;
        this.type = type;
        this.category = category;
        this.triggerType = triggerType;
        this.isExternal = isExternal;
        this.pressAction = pressAction;
        this.releaseAction = releaseAction;
    }

    /**
     * Key events are looked up by their key code written as a decimal string, e.g. 142 -> "142".
     */
    public static String keyCodeToString(Integer keyCode) {
        // A null key code gives "", the same value keyCode holds for a button without one, so the
        // two compare equal.
        return keyCode == null ? "" : String.valueOf(keyCode);
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public String getPressAction() {
        return pressAction;
    }

    public void setPressAction(String pressAction) {
        this.pressAction = pressAction;
    }

    public String getReleaseAction() {
        return releaseAction;
    }

    public void setReleaseAction(String releaseAction) {
        this.releaseAction = releaseAction;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public void setKeyCodeValue(int keyCodeValue) {
        this.keyCodeValue = keyCodeValue;
    }

    public int getInputMode() {
        return inputMode;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    @Override
    public String toString() {
        // Lists every field, so a logged button can be compared with its stored JSON.
        return "ExternalButton{name=" + name + ", type=" + type + ", category=" + category +
                ", triggerType=" + triggerType + ", isExternal=" + isExternal +
                ", pressAction=" + pressAction + ", releaseAction=" + releaseAction +
                ", keyCode=" + keyCode + ", keyCodeValue=" + keyCodeValue +
                ", inputMode=" + inputMode + ", callType=" + callType + "}";
    }

    // Parcelable: the read order must match writeToParcel.
    protected ExternalButton(Parcel in) {
        name = in.readString();
        type = in.readString();
        category = in.readString();
        triggerType = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        isExternal = in.readByte() != 0;
        pressAction = in.readString();
        releaseAction = in.readString();
        keyCode = in.readString();
        keyCodeValue = in.readInt();
        inputMode = in.readInt();
        callType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; a new field must
        // go at the same place in both, or every later field is read shifted.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(category);
        dest.writeString(triggerType);
        dest.writeByte((byte) (isExternal ? 1 : 0));
        dest.writeString(pressAction);
        dest.writeString(releaseAction);
        dest.writeString(keyCode);
        dest.writeInt(keyCodeValue);
        dest.writeInt(inputMode);
        dest.writeInt(callType);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    public static final Creator<ExternalButton> CREATOR = new Creator<ExternalButton>() {
        @Override
        public ExternalButton createFromParcel(Parcel in) {
            return new ExternalButton(in);
        }

        @Override
        public ExternalButton[] newArray(int size) {
            return new ExternalButton[size];
        }
    };
}
