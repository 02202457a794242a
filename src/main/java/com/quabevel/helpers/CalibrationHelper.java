/*
 * Seeds the stored list of on-screen and hardware buttons with presets, choosing presets by
 * searching a lowercased device-details string for model substrings. The one static method runs a
 * fixed sequence of independent checks. First come four presets that apply to every device, then
 * one block per model substring, each adding one to four ExternalButton objects through a single
 * PreferenceHelper instance. SettingList is the shared state: most presets are guarded by a marker
 * string that is appended after the button is added, and the list is passed to
 * saveLoggerUserSetting at the end. A later call with that saved list therefore skips guarded
 * presets already added. The blocks are plain ifs, not an else chain, so a details string
 * containing several substrings collects buttons from each.
 */
package com.quabevel.helpers;

import android.content.Context;

import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.models.ExternalButton;
import com.quabevel.linx.accessories.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * Has no fields, so nothing is carried between calls here. What must survive from one call to the
 * next lives in the SettingList the caller passes, which the method hands to saveLoggerUserSetting
 * after every block has run.
 */
public class CalibrationHelper {

    /**
     * Changes SettingList in place, so the caller's list holds every marker added here once the
     * method returns, even if an exception stops the final save call. The list must not be null,
     * because the first contains call dereferences it. For the markers to prevent duplicates, the
     * caller must pass the list as saved by an earlier run; a fresh empty list makes every guarded
     * preset be built and added again. Worked case: with an empty list on a device whose details
     * match no model substring, exactly four buttons are added and the list ends with four
     * markers.
     */
    public static void AutoCalibrateExternalButtons(ArrayList<String> SettingList, Context context) {
        // Lowercasing happens once here, and each model literal below is lowercased too, so
        // matching ignores case on both sides. Worked case: details reading "Maker AB12X" become
        // "maker ab12x", a literal "AB12" becomes "ab12", and contains returns true. A null result
        // from getPhoneDetails would throw a NullPointerException on this line, before any button
        // is added or any marker appended.
        String deviceDetails = SMisc.getPhoneDetails(context).toLowerCase();
        // The single instance fetched here receives every addButton call in the method. Presets
        // from all matching blocks therefore go through one object, in the order the blocks appear
        // in the source.
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        // Each SDebug.Error call in this method passes this same tag string as its first argument,
        // so all output from one run can be found under one tag.
        SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "FIRST TIME AUTO CALIBRATION");
        // Passing out the already lowercased string shows the exact text that every contains check
        // below runs against. That is the text to compare with a model literal when a device's
        // block does not fire.
        SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "PHONE DETAILS: " + deviceDetails);

        // The four presets that do not depend on the device come first, so even a device matching
        // no model substring ends up with them. Each uses the guard pattern repeated through the
        // rest of the method: test the marker, build and add the button, then append the marker.
        // The marker is appended only after addButton returns, so an exception there leaves it out
        // and the preset is tried again on the next call.
        if (!SettingList.contains("setting_screen_ptt")) {
            // Only this preset and the next pass "sw_button" and false, and only these two use one
            // string for both the press and release arguments. Every hardware preset below passes
            // true and a distinct down and up pair.
            preferenceHelper.addButton(new ExternalButton(SMisc.getString(R.string.screen_ptt_button), "sw_button", "Audio", "Push to talk", false, "soft_ptt", "soft_ptt"));
            // Appending right after addButton keeps the marker in step with the button just handed
            // over. The list only reaches saveLoggerUserSetting at the very end, after all blocks
            // have run.
            SettingList.add("setting_screen_ptt");
        }

        // This preset has its own marker, tested on its own. Removing only this marker from a
        // saved list makes the next call rebuild this emergency preset without touching the PTT
        // preset above.
        if (!SettingList.contains("setting_screen_emerg")) {
            preferenceHelper.addButton(new ExternalButton(SMisc.getString(R.string.screen_emerg_button), "sw_button", "Emergency", "Short Press", false, "soft_sos", "soft_sos"));
            SettingList.add("setting_screen_emerg");
        }

        // The three presets built with "bluetooth_button" share one shape: keycode text "0" with
        // int 0, input mode 100 and an empty type. They differ only in label, category and the
        // press and release strings.
        if (!SettingList.contains("setting_bluetooth_ptt")) {
            ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.bluetooth_ptt_button), "bluetooth_button", "Audio", "Push to talk", true, "+PTT=P", "+PTT=R");
            externalButton.setKeyCode("0");
            // The int literal -0 is the same value as 0, which is what the other two
            // "bluetooth_button" presets pass.
            externalButton.setKeyCodeValue(-0);
            // The first preset of the first model-matched block also uses 100. The other hardware
            // presets further down use 109 or 0.
            externalButton.setInputMode(100);
            // setType("") is called on every preset built in this method except the two on-screen
            // ones, and no preset here sets a non-empty type.
            externalButton.setType("");
            // These two setters get the same strings as the constructor's last two arguments. Most
            // presets repeat their press and release pair in both places, so a change to either
            // string has to be made twice to keep them equal.
            externalButton.setPressAction("+PTT=P");
            externalButton.setReleaseAction("+PTT=R");
            preferenceHelper.addButton(externalButton);
            SettingList.add("setting_bluetooth_ptt");
            // toString is read after addButton has been called. Since nothing changes the object
            // after that call, the logged text shows the button as it was handed over.
            SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated  Bluetooth PTT: " + externalButton.toString());
        }

        // Unlike the PTT preset above, this one passes "Emergency" and "Short Press" to the
        // constructor. Its keycode, input mode and type are set to the same values as the PTT
        // preset.
        if (!SettingList.contains("setting_bluetooth_sos")) {
            ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.bluetooth_sos_button), "bluetooth_button", "Emergency", "Short Press", true, "+EMER=P", "+EMER=R");
            externalButton.setKeyCode("0");
            externalButton.setKeyCodeValue(0);
            externalButton.setInputMode(100);
            externalButton.setType("");
            externalButton.setPressAction("+EMER=P");
            externalButton.setReleaseAction("+EMER=R");
            preferenceHelper.addButton(externalButton);
            SettingList.add("setting_bluetooth_sos");
            SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated Bluetooth SOS: " + externalButton.toString());
        }

        // A third "bluetooth_button" preset with the same emergency category as the one above. The
        // two are kept apart by their markers and their press and release strings, so both can be
        // in the stored list at once.
        if (!SettingList.contains("setting_bluetooth_aina_sos")) {
            ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.bluetooth_aina_sos_button), "bluetooth_button", "Emergency", "Short Press", true, "+PTTE=P", "+PTTE=R");
            externalButton.setKeyCode("0");
            externalButton.setKeyCodeValue(0);
            externalButton.setInputMode(100);
            externalButton.setType("");
            externalButton.setPressAction("+PTTE=P");
            externalButton.setReleaseAction("+PTTE=R");
            preferenceHelper.addButton(externalButton);
            SettingList.add("setting_bluetooth_aina_sos");
            SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated AINA Bluetooth SOS: " + externalButton.toString());
        }

        // This literal is already lowercase, so unlike the other model checks it needs no
        // toLowerCase call to match the lowercased details. Its two presets are the only
        // "external_button" ones that never get a keycode text through setKeyCode.
        if (deviceDetails.contains("sonim")) {

            if (!SettingList.contains("setting_sonim_ptt")) {
                // No keycode setter is called for this preset, so its keycode stays at whatever
                // the constructor leaves. Its input mode of 100 matches the "bluetooth_button"
                // presets rather than the 109 or 0 used by the other hardware PTT presets.
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sonim_ptt_button), "external_button", "Audio", "Push to talk", true, "SONIM_PTT_BT_DOWN", "SONIM_PTT_BT_UP");
                externalButton.setInputMode(100);
                externalButton.setType("");
                externalButton.setPressAction("SONIM_PTT_BT_DOWN");
                externalButton.setReleaseAction("SONIM_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                // The marker is appended only inside the guard, so on a second call with the saved
                // list this whole body is skipped and no second PTT preset appears for this block.
                SettingList.add("setting_sonim_ptt");
            }

            if (!SettingList.contains("setting_sonim_sos")) {
                // The constructor is given "Short Press", but setTriggerType sets "Long Press"
                // afterwards. Many emergency presets below repeat this pairing. The setter runs
                // after construction, so its value is the last one applied.
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sonim_sos_button), "external_button", "Emergency", "Short Press", true, "SONIM_EMERG_BT_DOWN", "SONIM_EMERG_BT_UP");
                // Only the int keycode is set here, to 0; there is no setKeyCode text call in this
                // preset.
                externalButton.setKeyCodeValue(0);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("SONIM_EMERG_BT_DOWN");
                externalButton.setReleaseAction("SONIM_EMERG_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                // This block adds no log line for either preset, unlike most model blocks below,
                // so only the JSON dump at the end of the method shows what it added.
                SettingList.add("setting_sonim_sos");
            }
        }

        // Each model block from here on is a separate if, so the checks are not exclusive. A
        // details string containing two of the substrings runs both blocks and, since their
        // markers differ, collects the presets of each. This block adds a single PTT preset.
        if ((deviceDetails.contains("RG730".toLowerCase()))) {
            if (!SettingList.contains("setting_ruggear_730_ptt")) {
                // This is the only PTT preset in the method that also calls setTriggerType. Every
                // other PTT preset leaves the constructor's "Push to talk" as its only trigger
                // value.
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                // The keycode is given twice, as the text "181" and as the int 181. The two
                // setters are paired throughout this method, so changing a code means changing
                // both literals.
                externalButton.setKeyCode("181");
                externalButton.setKeyCodeValue(181);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                // The marker carries this block's model number, so it cannot collide with the PTT
                // marker of the next block. A device matching both substrings would get both PTT
                // presets.
                SettingList.add("setting_ruggear_730_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated " + externalButton.toString());
            }
        }

        // 760
        if (deviceDetails.contains("RG760".toLowerCase())) {
            // Same shape as the block above, but with keycode 230 and no trigger setter. The
            // preset sits under a separate marker, so the two blocks never block each other.
            if (!SettingList.contains("setting_ruggear_760_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("230");
                externalButton.setKeyCodeValue(230);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_ruggear_760_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // The emergency preset sets int keycode 135, input mode 0 and a "Long Press" trigger.
            // Most model-specific emergency presets below repeat that combination with their own
            // keycodes.
            if (!SettingList.contains("setting_ruggear_760_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("135 ");
                externalButton.setKeyCodeValue(135);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_ruggear_760_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }
        }


        // This is the only block that logs its model literal before adding anything. That line
        // shows the block matched even when all four markers are already present and no button is
        // added.
        if ((deviceDetails.contains("T710A".toLowerCase()))) {
            SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Model Phone : " + "T710A".toLowerCase());

            // The PTT here uses keycode 229 with input mode 0 and calls setCallType(0). Each PTT
            // preset built with the dynamic_ptt label makes this call; the PTT presets built with
            // the plain ptt label do not.
            if (!SettingList.contains("setting_inrico_t710a_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("229");
                externalButton.setKeyCodeValue(229);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t710a_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // Keycode 23 with a "Long Press" trigger. The four presets of this block use four
            // distinct keycodes, 229, 23, 231 and 230, so no two of them share a code.
            if (!SettingList.contains("setting_inrico_t710a_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("23");
                externalButton.setKeyCodeValue(23);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t710a_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // The selector preset passes "Selector" as its category and sets the same "Short
            // Press" trigger the constructor received. Its two trigger values agree, unlike the
            // emergency preset just above.
            if (!SettingList.contains("setting_inrico_t710a_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("231");
                externalButton.setKeyCodeValue(231);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t710a_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }

            // Keycode 230 is the PTT code of the earlier single-PTT block but the group changing
            // code here. Keycodes are set per block, so the same number can carry different roles
            // for different devices.
            if (!SettingList.contains("setting_inrico_t710a_group_changing")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("230");
                externalButton.setKeyCodeValue(230);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t710a_group_changing");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }

        }

        // This block's markers carry a different model label from the substring it tests. The
        // match depends only on the substring; a marker only has to be unique and spelled
        // identically at its check and its append.
        if ((deviceDetails.contains("SOTEN_XL01A".toLowerCase()))) {

            if (!SettingList.contains("setting_inrico_t199_ptt")) {
                // Same keycode 229 as the PTT of the block above, but with input mode 109 instead
                // of 0.
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("229");
                externalButton.setKeyCodeValue(229);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t199_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t199_sos")) {
                // This emergency preset is built with the PINK press and release pair instead of
                // the SOS pair. Several later presets use the same pair.
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_PINK_BT_DOWN", "RUGGEAR_PINK_BT_UP");
                externalButton.setKeyCode("230");
                externalButton.setKeyCodeValue(230);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_PINK_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PINK_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t199_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }


            // A different local name, selectorButton, is used here. Each guarded body declares its
            // own local in its own scope, so the name has no effect on the result.
            if (!SettingList.contains("setting_inrico_t199_selector")) {
                ExternalButton selectorButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                selectorButton.setKeyCode("231");
                selectorButton.setKeyCodeValue(231);
                selectorButton.setInputMode(0);
                selectorButton.setTriggerType("Short Press");
                selectorButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                selectorButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                selectorButton.setType("");
                preferenceHelper.addButton(selectorButton);
                SettingList.add("setting_inrico_t199_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + selectorButton.toString());
            }
        }

        // PTT, emergency and selector presets with keycodes 276, 278 and 277. In every model
        // block, each preset other than the PTT sets input mode 0; only the PTT varies between 109
        // and 0.
        if ((deviceDetails.contains("T196".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_t526_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("276");
                externalButton.setKeyCodeValue(276);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t526_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // The emergency preset follows the common pattern: constructor "Short Press", then
            // setTriggerType "Long Press" with input mode 0 and this block's own keycode.
            if (!SettingList.contains("setting_inrico_t526_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("278");
                externalButton.setKeyCodeValue(278);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t526_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t526_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("277");
                externalButton.setKeyCodeValue(277);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t526_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // PTT on 141 with mode 109, emergency on 142, selector on 232. Two later blocks use the
        // reverse pairing, 142 for PTT and 141 for emergency, so keycodes copied between blocks
        // must follow each block's own values.
        if ((deviceDetails.contains("T310".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_t310_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("141");
                externalButton.setKeyCodeValue(141);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t310_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t310_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("142");
                externalButton.setKeyCodeValue(142);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t310_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t310_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("232");
                externalButton.setKeyCodeValue(232);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t310_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // The literal contains a hyphen, and contains matches it only when the details hold the
        // hyphen too. Keycodes are 133, 132 and 135, and the emergency preset uses the PINK pair.
        if ((deviceDetails.contains("T199-EM30".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_t529_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("133");
                externalButton.setKeyCodeValue(133);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t529_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t529_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_PINK_BT_DOWN", "RUGGEAR_PINK_BT_UP");
                externalButton.setKeyCode("132");
                externalButton.setKeyCodeValue(132);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_PINK_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PINK_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t529_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t529_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("135");
                externalButton.setKeyCodeValue(135);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t529_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // Four guarded presets with keycodes 129, 135, 88 and 87.
        if ((deviceDetails.contains("PU1Z".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_s100_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("129");
                externalButton.setKeyCodeValue(129);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s100_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // The emergency preset passes "Long Press" both to the constructor and to
            // setTriggerType, so its two trigger values agree.
            if (!SettingList.contains("setting_inrico_s100_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("135");
                externalButton.setKeyCodeValue(135);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s100_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_s100_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("88");
                externalButton.setKeyCodeValue(88);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s100_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_s100_group_changing")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("87");
                externalButton.setKeyCodeValue(87);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s100_group_changing");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }
        }

        // PTT on 229 with input mode 0, then two emergency presets and a selector on 232.
        if ((deviceDetails.contains("S200".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_s200_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("229");
                externalButton.setKeyCodeValue(229);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s200_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // This emergency preset and the acknowledgment preset below share keycode 141 and the
            // same SOS press and release strings. Apart from label and marker, only the trigger
            // separates them: "Long Press" here, "Short Press" there.
            if (!SettingList.contains("setting_inrico_s200_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("141");
                externalButton.setKeyCodeValue(141);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s200_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // Worked case: if neither marker is in the list, both presets sharing 141 are added in
            // this order, emergency first and acknowledgment second, each appending its own
            // marker.
            if (!SettingList.contains("setting_inrico_s200_sos_ack")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos_ack), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("141");
                externalButton.setKeyCodeValue(141);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s200_sos_ack");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_s200_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("232");
                externalButton.setKeyCodeValue(232);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s200_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // Four presets. The PTT is on 142 with mode 109, and the emergency preset is on 141, the
        // reverse of an earlier three-preset block.
        if ((deviceDetails.contains("S300".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_s300_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("142");
                externalButton.setKeyCodeValue(142);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s300_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_s300_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("141");
                externalButton.setKeyCodeValue(141);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s300_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // Here the acknowledgment preset takes keycode 0 and the PINK pair with a "Long Press"
            // trigger. In the block above it shares the emergency keycode instead.
            if (!SettingList.contains("setting_inrico_s300_sos_ack")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos_ack), "external_button", "Emergency", "Long Press", true, "RUGGEAR_PINK_BT_DOWN", "RUGGEAR_PINK_BT_UP");
                externalButton.setKeyCode("0");
                externalButton.setKeyCodeValue(0);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_PINK_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PINK_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s300_sos_ack");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS ACK:" + externalButton.toString());
            }

            // The group changing preset reuses 87, the same code as the group changing preset of
            // the earlier four-preset block.
            if (!SettingList.contains("setting_inrico_s300_group_changing")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("87");
                externalButton.setKeyCodeValue(87);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_s300_group_changing");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }
        }

        // Four alternative substrings joined with ||, with evaluation stopping at the first match.
        // Any one of them leads to the same three presets under the same three markers, so a
        // device whose details hold two of them still gets each preset once.
        if ((deviceDetails.contains("T522A".toLowerCase())) || (deviceDetails.contains("Tvh30".toLowerCase())) || (deviceDetails.contains("T520".toLowerCase())) || (deviceDetails.contains("T620".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_t522a_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("229");
                externalButton.setKeyCodeValue(229);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t522a_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t522a_sos")) {
                // The emergency preset on keycode 76 follows the usual "Short Press" constructor
                // plus "Long Press" setter pattern.
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("76");
                externalButton.setKeyCodeValue(76);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t522a_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // The selector preset on 230 is added without a log line, unlike the other two presets
            // in this block.
            if (!SettingList.contains("setting_inrico_t522a_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("230");
                externalButton.setKeyCodeValue(230);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t522a_selector");
            }

        }

        // The literal has a hyphen and a letter suffix, both lowercased before the test. Keycodes
        // are 230, 135 and 133.
        if ((deviceDetails.contains("TM-7PLUS".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_tm7_8_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("230");
                externalButton.setKeyCodeValue(230);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_tm7_8_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // The emergency preset passes "Long Press" to both the constructor and the setter, so
            // there is no trigger disagreement to resolve here.
            if (!SettingList.contains("setting_inrico_tm7_8_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("135");
                externalButton.setKeyCodeValue(135);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_tm7_8_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_tm7_8_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("133");
                externalButton.setKeyCodeValue(133);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_tm7_8_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated selector:" + externalButton.toString());
            }
        }

        // Four presets with keycodes 142, 135, 20 and 131. The PTT here uses input mode 0, where
        // the hyphenated block above uses 109.
        if ((deviceDetails.contains("TM9".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_tm9_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("142");
                externalButton.setKeyCodeValue(142);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_tm9_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_tm9_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("135");
                externalButton.setKeyCodeValue(135);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_tm9_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_tm9_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("20");
                externalButton.setKeyCodeValue(20);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_tm9_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated selector:" + externalButton.toString());
            }

            // The group changing preset on 131 uses the category "Group Changing" and a "Short
            // Press" trigger in both places.
            if (!SettingList.contains("setting_inrico_tm9_group_changing")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("131");
                externalButton.setKeyCodeValue(131);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_tm9_group_changing");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }
        }

        // Three presets with keycodes 142, 141 and 27.
        if ((deviceDetails.contains("T320".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_t320_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("142");
                externalButton.setKeyCodeValue(142);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t320_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t320_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("141");
                externalButton.setKeyCodeValue(141);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t320_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // The selector sets no trigger type, so only the constructor's "Short Press" is
            // supplied for it.
            if (!SettingList.contains("setting_inrico_t320_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("27");
                externalButton.setKeyCodeValue(27);
                externalButton.setInputMode(0);
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t320_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated selector:" + externalButton.toString());
            }
        }

        // The literal has only two characters, and contains tests substrings, not whole words. Any
        // details string that holds that pair of letters anywhere, in any case, enters this block,
        // even if it also matched another block. Four presets follow, on keycodes 133, 194, 0 and
        // 201.
        if ((deviceDetails.contains("HF".toLowerCase()))) {
            if (!SettingList.contains("setting_inrico_t292_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("133");
                externalButton.setKeyCodeValue(133);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t292_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // The emergency preset uses keycode 194 and passes "Long Press" to both the
            // constructor and the setter.
            if (!SettingList.contains("setting_inrico_t292_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("194");
                externalButton.setKeyCodeValue(194);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t292_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // The acknowledgment preset uses keycode 0, the PINK pair and a "Long Press" trigger,
            // the same settings as the acknowledgment preset of the earlier four-preset block on
            // 142.
            if (!SettingList.contains("setting_inrico_t292_sos_ack")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos_ack), "external_button", "Emergency", "Long Press", true, "RUGGEAR_PINK_BT_DOWN", "RUGGEAR_PINK_BT_UP");
                externalButton.setKeyCode("0");
                externalButton.setKeyCodeValue(0);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_PINK_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PINK_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t292_sos_ack");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS ACK:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_inrico_t292_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("201");
                externalButton.setKeyCodeValue(201);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_inrico_t292_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // Two presets: PTT on 229 with mode 0, and emergency on 309 with "Long Press" in both the
        // constructor and setTriggerType.
        if ((deviceDetails.contains("S69".toLowerCase()))) {
            if (!SettingList.contains("setting_s69_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("229");
                externalButton.setKeyCodeValue(229);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_s69_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_s69_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("309");
                externalButton.setKeyCodeValue(309);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_s69_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }
        }

        // The keycodes here have four digits, 1078 and 1079. The text and int setters take them
        // digit for digit, like the shorter codes elsewhere.
        if ((deviceDetails.contains("IS530".toLowerCase()))) {
            if (!SettingList.contains("setting_is530_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("1078");
                externalButton.setKeyCodeValue(1078);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_is530_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // This emergency preset keeps "Short Press" in both the constructor and
            // setTriggerType. It is one of the few emergency presets not switched to a long press.
            if (!SettingList.contains("setting_is530_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("1079");
                externalButton.setKeyCodeValue(1079);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_is530_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }
        }

        // Built with the plain ptt label, so no setCallType call follows. The keycodes are 278 for
        // PTT and 271 for emergency.
        if ((deviceDetails.contains("S700A".toLowerCase()))) {
            if (!SettingList.contains("setting_boxchip_s700a_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("278");
                externalButton.setKeyCodeValue(278);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_boxchip_s700a_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_boxchip_s700a_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("271");
                externalButton.setKeyCodeValue(271);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_boxchip_s700a_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }
        }

        // Keycodes 261 for PTT and 260 for emergency. Several later blocks repeat this pairing.
        if ((deviceDetails.contains("CM625S".toLowerCase()))) {
            if (!SettingList.contains("setting_beifeng_cm625s_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("261");
                externalButton.setKeyCodeValue(261);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_beifeng_cm625s_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // Here setTriggerType is called before setInputMode, the reverse of the order used in
            // the other emergency presets. Both are still applied before addButton, as in every
            // other preset.
            if (!SettingList.contains("setting_beifeng_cm625s_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("260");
                externalButton.setKeyCodeValue(260);
                externalButton.setTriggerType("Long Press");
                externalButton.setInputMode(0);
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_beifeng_cm625s_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }
        }

        // Keycodes 266 and 267, a pair that several later blocks also use. The PTT uses the plain
        // ptt label, so it gets no setCallType call.
        if ((deviceDetails.contains("E980".toLowerCase()))) {
            if (!SettingList.contains("setting_etera_e980_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("266");
                externalButton.setKeyCodeValue(266);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_etera_e980_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_etera_e980_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("267");
                externalButton.setKeyCodeValue(267);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_etera_e980_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }
        }

        // The outer check matches any details holding this two-character literal. The nested check
        // narrows to a three-character literal that starts with it, so a device matching the inner
        // literal always passes the outer one first. Every device entering here gets the PTT
        // preset on 266; which emergency preset follows depends on the inner test.
        if ((deviceDetails.contains("N5".toLowerCase()))) {
            if (!SettingList.contains("setting_talkpod_n5xa_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("266");
                externalButton.setKeyCodeValue(266);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_talkpod_n5xa_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // Worked case: details containing the three-character literal enter here and get the
            // emergency preset on 306 and the selector on 304, each under its own marker.
            if ((deviceDetails.contains("N50".toLowerCase()))) {
                if (!SettingList.contains("setting_talkpod_n50_sos")) {
                    ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                    externalButton.setKeyCode("306");
                    externalButton.setKeyCodeValue(306);
                    externalButton.setInputMode(0);
                    externalButton.setTriggerType("Long Press");
                    externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                    externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                    externalButton.setType("");
                    preferenceHelper.addButton(externalButton);
                    SettingList.add("setting_talkpod_n50_sos");
                    SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS N50A:" + externalButton.toString());
                }

                if (!SettingList.contains("setting_talkpod_n50_selector")) {
                    ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                    externalButton.setKeyCode("304");
                    externalButton.setKeyCodeValue(304);
                    externalButton.setInputMode(0);
                    externalButton.setTriggerType("Short Press");
                    externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                    externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                    externalButton.setType("");
                    preferenceHelper.addButton(externalButton);
                    SettingList.add("setting_talkpod_n50_selector");
                    SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
                }
            }

            // The negated inner test keeps devices that matched the three-character literal from
            // also getting this emergency preset on 309. Devices that did not match it get this
            // preset instead of the one on 306.
            if (!(deviceDetails.contains("N50".toLowerCase())) && !SettingList.contains("setting_talkpod_n5x_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("309");
                externalButton.setKeyCodeValue(309);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_talkpod_n5x_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // Unlike the emergency preset above, this selector check has no negated inner test. It
            // runs for every device in the block, including those that already got the selector on
            // 304.
            if (!SettingList.contains("setting_talkpod_n5x_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("313");
                externalButton.setKeyCodeValue(313);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_talkpod_n5x_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // Keycodes 266, 267 and 270, with the PTT on input mode 109 and setCallType(0) called
        // before setType.
        if ((deviceDetails.contains("E550".toLowerCase()))) {
            if (!SettingList.contains("setting_estalky_e550_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("266");
                externalButton.setKeyCodeValue(266);
                externalButton.setInputMode(109);
                externalButton.setCallType(0);
                externalButton.setType("");
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_estalky_e550_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            // The emergency preset keeps "Short Press" in both places.
            if (!SettingList.contains("setting_estalky_e550_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("267");
                externalButton.setKeyCodeValue(267);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_estalky_e550_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // The selector passes "Long Press" to the constructor and has no setTriggerType call
            // after it, so the constructor's value is the only trigger given.
            if (!SettingList.contains("setting_estalky_e550_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Long Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("270");
                externalButton.setKeyCodeValue(270);
                externalButton.setInputMode(0);
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_estalky_e550_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // Four presets on keycodes 261, 260, 265 and 266. The PTT uses input mode 0 and
        // setCallType(0), like the other dynamic_ptt presets in this stretch.
        if ((deviceDetails.contains("A760L".toLowerCase()))) {
            if (!SettingList.contains("setting_abell_a760l_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("261");
                externalButton.setKeyCodeValue(261);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_abell_a760l_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_abell_a760l_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("260");
                externalButton.setKeyCodeValue(260);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_abell_a760l_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS :" + externalButton.toString());
            }

            // The missing space after if in this guard and the next changes nothing; the marker
            // check works as in the other presets.
            if(!SettingList.contains("setting_abell_a760l_selector")) {
                ExternalButton externalButton= new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("265");
                externalButton.setKeyCodeValue(265);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_abell_a760l_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }

            if(!SettingList.contains("setting_abell_a760l_group_changing")) {
                ExternalButton externalButton= new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("266");
                externalButton.setKeyCodeValue(266);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_abell_a760l_group_changing");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }
        }

        // Two presets on keycodes 261 and 260, with the same input modes, triggers and call type
        // as the first two presets of the block above.
        if ((deviceDetails.contains("UV350".toLowerCase()))) {
            if (!SettingList.contains("setting_uv350_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("261");
                externalButton.setKeyCodeValue(261);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_uv350_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_uv350_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("260");
                externalButton.setKeyCodeValue(260);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_uv350_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS :" + externalButton.toString());
            }
        }

        // Keycodes 261, 260, 19 and 20.
        if ((deviceDetails.contains("GP-588".toLowerCase()))) {
            if (!SettingList.contains("setting_gp588_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("261");
                externalButton.setKeyCodeValue(261);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_gp588_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_gp588_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("260");
                externalButton.setKeyCodeValue(260);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_gp588_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS :" + externalButton.toString());
            }

            if(!SettingList.contains("setting_gp588_selector")) {
                ExternalButton externalButton= new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("19");
                externalButton.setKeyCodeValue(19);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_gp588_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }

            // The group changing marker has no underscore between its last two words. Whatever the
            // spelling, the check and the append must use the identical literal, or the guard
            // never finds the marker and the preset is rebuilt on each call.
            if(!SettingList.contains("setting_gp588_groupchanging")) {
                ExternalButton externalButton= new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("20");
                externalButton.setKeyCodeValue(20);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_gp588_groupchanging");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }
        }

        // Keycodes 261, 260 and 267. The hyphen in the literal is matched as an ordinary character
        // by contains.
        if ((deviceDetails.contains("H-28Y".toLowerCase()))) {
            if (!SettingList.contains("setting_h28y_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("261");
                externalButton.setKeyCodeValue(261);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_h28y_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_h28y_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("260");
                externalButton.setKeyCodeValue(260);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_h28y_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS :" + externalButton.toString());
            }

            if(!SettingList.contains("setting_h28y_selector")) {
                ExternalButton externalButton= new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("267");
                externalButton.setKeyCodeValue(267);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_h28y_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // The literal begins with digits, which lowercasing leaves unchanged, and ends in a letter
        // that becomes lowercase. Keycodes are 142, 132 and 131.
        if ((deviceDetails.contains("3288T".toLowerCase()))) {
            if (!SettingList.contains("setting_3288t_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("142");
                externalButton.setKeyCodeValue(142);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_3288t_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_3288t_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("132");
                externalButton.setKeyCodeValue(132);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_3288t_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_3288t_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("131");
                externalButton.setKeyCodeValue(131);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_3288t_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated selector:" + externalButton.toString());
            }
        }


        // This literal contains a space, so it matches only details that hold the space as well;
        // the next block tests both spellings of its own model. Keycodes are 142, 132, 131 and
        // 133, with the PTT on input mode 109.
        if ((deviceDetails.contains("PNC 370".toLowerCase()))) {
            if (!SettingList.contains("setting_hytera_pnc370_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("142");
                externalButton.setKeyCodeValue(142);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc370_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_hytera_pnc370_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("132");
                externalButton.setKeyCodeValue(132);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc370_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS :" + externalButton.toString());
            }

            if (!SettingList.contains("setting_hytera_pnc370_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("131");
                externalButton.setKeyCodeValue(131);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc370_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }

            // This marker has one more underscore than the other three markers in this block.
            // Check and append use the same literal, so the guard still finds it on a later call.
            if (!SettingList.contains("setting_hytera_pnc_370_group_changing")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("133");
                externalButton.setKeyCodeValue(133);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc_370_group_changing");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }
        }


        // Both spellings, with and without the space, are accepted through ||, and both lead to
        // the same markers. Details holding either spelling get each of the four presets once.
        // Keycodes are 142, 132, 1 and 134, with the PTT on input mode 0.
        if ((deviceDetails.contains("PNC380".toLowerCase())) || (deviceDetails.contains("PNC 380".toLowerCase()))) {
            if (!SettingList.contains("setting_hytera_pnc380_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("142");
                externalButton.setKeyCodeValue(142);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc380_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_hytera_pnc380_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("132");
                externalButton.setKeyCodeValue(132);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc380_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS :" + externalButton.toString());
            }

            if (!SettingList.contains("setting_hytera_pnc380_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("1");
                externalButton.setKeyCodeValue(1);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc380_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_hytera_pnc380_group_changing")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("134");
                externalButton.setKeyCodeValue(134);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc380_group_changing");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }
        }

        // Two presets on 142 and 132, with input mode 0 for the PTT. The plain ptt label means no
        // setCallType call.
        if ((deviceDetails.contains("PNC550".toLowerCase()))) {
            if (!SettingList.contains("setting_hytera_pnc550_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("142");
                externalButton.setKeyCodeValue(142);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc550_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_hytera_pnc550_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Long Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("132");
                externalButton.setKeyCodeValue(132);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_hytera_pnc550_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS :" + externalButton.toString());
            }
        }


        // Two presets, with keycodes 142 and 132. The PTT takes input mode 109, and the emergency
        // preset gets a "Long Press" trigger after a "Short Press" constructor argument.
        if ((deviceDetails.contains("Xcover".toLowerCase()))) {
            ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
            externalButton.setKeyCode("142");
            externalButton.setKeyCodeValue(142);
            externalButton.setInputMode(109);
            externalButton.setType("");
            externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
            externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
            preferenceHelper.addButton(externalButton);
            SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());

            // A new ExternalButton is assigned to the same variable rather than editing the one
            // already passed to addButton. The PTT object handed over above is never modified
            // after that call.
            externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
            externalButton.setKeyCode("132");
            externalButton.setKeyCodeValue(132);
            externalButton.setInputMode(0);
            externalButton.setTriggerType("Long Press");
            externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
            externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
            externalButton.setType("");
            preferenceHelper.addButton(externalButton);
            SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
        }

        // The literal contains a hyphen. Keycodes are 417 and 416, with the same input modes and
        // triggers as the two presets of the block above.
        if ((deviceDetails.contains("core-x4".toLowerCase()))) {
            ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
            externalButton.setKeyCode("417");
            externalButton.setKeyCodeValue(417);
            externalButton.setInputMode(109);
            externalButton.setType("");
            externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
            externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
            preferenceHelper.addButton(externalButton);
            SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());

            // The variable is again reassigned to a fresh object, so the PTT preset passed to
            // addButton just above stays as it was built.
            externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
            externalButton.setKeyCode("416");
            externalButton.setKeyCodeValue(416);
            externalButton.setInputMode(0);
            externalButton.setTriggerType("Long Press");
            externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
            externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
            externalButton.setType("");
            preferenceHelper.addButton(externalButton);
            SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
        }

        // Three alternative substrings joined with ||, all leading to the same four markers. The
        // PTT, emergency and acknowledgment presets all take keycode 0; only the selector has a
        // nonzero code, 132.
        if ((deviceDetails.contains("CS22XA".toLowerCase())) || (deviceDetails.contains("CS45XA".toLowerCase())) || (deviceDetails.contains("CM17".toLowerCase()))) {
            if (!SettingList.contains("setting_cyrus_cs22xa_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("0");
                externalButton.setKeyCodeValue(0);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_cyrus_cs22xa_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_cyrus_cs22xa_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("0");
                externalButton.setKeyCodeValue(0);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_cyrus_cs22xa_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // The acknowledgment preset is guarded by a marker ending in free rather than in
            // sos_ack. The marker is only a key, and its check and append use the same literal.
            if (!SettingList.contains("setting_cyrus_cs22xa_free")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos_ack), "external_button", "Emergency", "Long Press", true, "RUGGEAR_PINK_BT_DOWN", "RUGGEAR_PINK_BT_UP");
                externalButton.setKeyCode("0");
                externalButton.setKeyCodeValue(0);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_PINK_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PINK_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_cyrus_cs22xa_free");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS ACK:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_cyrus_cs22xa_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("132");
                externalButton.setKeyCodeValue(132);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_cyrus_cs22xa_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SELECTOR:" + externalButton.toString());
            }
        }

        // Six alternative substrings joined with ||, with evaluation stopping at the first that
        // matches. Every matching device shares the same three markers, so each preset is added
        // once whichever literal matched.
        if ((deviceDetails.contains("TE390".toLowerCase())) || (deviceDetails.contains("TE300".toLowerCase())) || (deviceDetails.contains("TE320".toLowerCase())) || (deviceDetails.contains("TE580".toLowerCase())) || (deviceDetails.contains("TE590P".toLowerCase())) || (deviceDetails.contains("TE620".toLowerCase()))) {
            if (!SettingList.contains("setting_telo_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("266");
                externalButton.setKeyCodeValue(266);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_telo_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_telo_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("267");
                externalButton.setKeyCodeValue(267);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_telo_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_telo390_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                // The selector keycode is chosen by a second substring test. Details holding the
                // first of the six literals get 270, those holding the fourth get 268, and all
                // others get 269. Worked case: details matching only the second literal fail both
                // tests and fall through to 269. Details holding both the first and fourth get
                // 270, since the first test runs first.
                if (deviceDetails.contains("TE390".toLowerCase())) {
                    externalButton.setKeyCode("270");
                    externalButton.setKeyCodeValue(270);
                } else if (deviceDetails.contains("TE580".toLowerCase())) {
                    externalButton.setKeyCode("268");
                    externalButton.setKeyCodeValue(268);
                } else {
                    externalButton.setKeyCode("269");
                    externalButton.setKeyCodeValue(269);
                }

                // The selector sets no trigger type, so the constructor's "Short Press" is the
                // only trigger value given.
                externalButton.setInputMode(0);
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_telo390_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated selector:" + externalButton.toString());
            }
        }

        // Two short literals joined with ||; either one anywhere in the details enters the block.
        // Keycodes are 283, 281, 284 and 285.
        if ((deviceDetails.contains("M6".toLowerCase())) || (deviceDetails.contains("M5".toLowerCase()))) {
            if (!SettingList.contains("setting_telox_m6_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("283");
                externalButton.setKeyCodeValue(283);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_telox_m6_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_telox_m6_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("281");
                externalButton.setKeyCodeValue(281);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_telox_m6_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }

            // The selector on 284 has no setTriggerType call, while the group changing preset
            // below sets "Short Press" explicitly.
            if (!SettingList.contains("setting_telox_m6_selector")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.selector), "external_button", "Selector", "Short Press", true, "RUGGEAR_SELECTOR_BT_DOWN", "RUGGEAR_SELECTOR_BT_UP");
                externalButton.setKeyCode("284");
                externalButton.setKeyCodeValue(284);
                externalButton.setInputMode(0);
                externalButton.setPressAction("RUGGEAR_SELECTOR_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SELECTOR_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_telox_m6_selector");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated selector:" + externalButton.toString());
            }

            if (!SettingList.contains("setting_telox_m6_group_changing")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.group_changing), "external_button", "Group Changing", "Short Press", true, "RUGGEAR_GROUP_CHANGING_BT_DOWN", "RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setKeyCode("285");
                externalButton.setKeyCodeValue(285);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Short Press");
                externalButton.setPressAction("RUGGEAR_GROUP_CHANGING_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_GROUP_CHANGING_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_telox_m6_group_changing");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated group changing:" + externalButton.toString());
            }
        }

        // A two-character literal, matched anywhere in the details. Keycodes are 266 and 267, the
        // pair used by several blocks above, with the PTT on input mode 0.
        if ((deviceDetails.contains("T8".toLowerCase()))) {
            if (!SettingList.contains("setting_t8_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.dynamic_ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("266");
                externalButton.setKeyCodeValue(266);
                externalButton.setInputMode(0);
                externalButton.setType("");
                externalButton.setCallType(0);
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_t8_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_t8_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("267");
                externalButton.setKeyCodeValue(267);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_t8_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }
        }

        // The literal mixes cases and is lowercased before the test, like the rest. Keycodes are
        // 266 and 267, with input mode 109 for the PTT, which uses the plain ptt label and so
        // makes no setCallType call.
        if ((deviceDetails.contains("iTALK".toLowerCase()))) {
            if (!SettingList.contains("setting_kirisun_ptt")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.ptt), "external_button", "Audio", "Push to talk", true, "RUGGEAR_PTT_BT_DOWN", "RUGGEAR_PTT_BT_UP");
                externalButton.setKeyCode("266");
                externalButton.setKeyCodeValue(266);
                externalButton.setInputMode(109);
                externalButton.setType("");
                externalButton.setPressAction("RUGGEAR_PTT_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_PTT_BT_UP");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_kirisun_ptt");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated PTT: " + externalButton.toString());
            }

            if (!SettingList.contains("setting_kirisun_sos")) {
                ExternalButton externalButton = new ExternalButton(SMisc.getString(R.string.sos), "external_button", "Emergency", "Short Press", true, "RUGGEAR_SOS_BT_DOWN", "RUGGEAR_SOS_BT_UP");
                externalButton.setKeyCode("267");
                externalButton.setKeyCodeValue(267);
                externalButton.setInputMode(0);
                externalButton.setTriggerType("Long Press");
                externalButton.setPressAction("RUGGEAR_SOS_BT_DOWN");
                externalButton.setReleaseAction("RUGGEAR_SOS_BT_UP");
                externalButton.setType("");
                preferenceHelper.addButton(externalButton);
                SettingList.add("setting_kirisun_sos");
                SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", "Auto calibrated SOS:" + externalButton.toString());
            }
        }

        // The setting list is stored through the helpers package PreferenceHelper, not the accessories one
        com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("SETTING_LIST", SettingList);
        // This runs after the setting list has been passed to saveLoggerUserSetting, so it is the
        // last step. getJsonButtons is called on the accessories class itself, not on the instance
        // that received the addButton calls.
        SDebug.Error("CalibrationHelper_AutoCalibrateExternalButtons", PreferenceHelper.getJsonButtons());
    }
}
