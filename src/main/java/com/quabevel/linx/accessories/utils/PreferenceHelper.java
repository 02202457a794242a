/*
 * Stores accessory settings in one private SharedPreferences file: Gson JSON for the external
 * button list, the connected Bluetooth device and a device history, plus plain keycode strings
 * saved under intent names. The constructor fills static preference and editor fields that
 * instance and static methods both read, so getInstance must run once before getJsonButtons,
 * saveKeyCodeForIntent or the intent lookup inside getButton, or those hit a null field. Every
 * button lookup parses the stored JSON again, and getButton first maps an action name to any saved
 * keycode before matching. The button-list writes in addButton, overwriteButton and removeButton
 * all go through setButtons, which trims a trailing duplicate, commits synchronously and
 * broadcasts INTENT_BUTTON_DEFINED.
 */
package com.quabevel.linx.accessories.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quabevel.classes.MyApplication;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.models.ExternalButton;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PreferenceHelper {
    public static final String EXTERNAL_BUTTONS = "external_buttons";
    public static final String CONNECTED_BT_DEVICE = "connected_bt_device";
    public static final String BT_HISTORY = "bluetooth_history";
    private static String logTag = PreferenceHelper.class.getName();
    private static volatile PreferenceHelper prefsInstance;
    /**
     * These are static so the static helpers can reach them, and both stay null until the first
     * getInstance call.
     */
    private static volatile SharedPreferences sharedPreferences;
    private static volatile SharedPreferences.Editor sharedPrefsEditor;
    private static Gson gson = new Gson();

    private PreferenceHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(SMisc.getString(R.string.preferences_file_key), Context.MODE_PRIVATE);
        sharedPrefsEditor = sharedPreferences.edit();
    }

    /**
     * Creates the single instance lazily. The context is used only on the first call, and later
     * calls return the existing instance whatever context they pass.
     */
    public static PreferenceHelper getInstance(Context context) {
        if (prefsInstance == null) {
            prefsInstance = new PreferenceHelper(context);
        }
        return prefsInstance;
    }

    // BT DEVICE --------------------------------------------------------------------------------------
    public void saveConnectedBTDevice(BluetoothDevice btDevice)
    {
        // commit() writes synchronously, and the device is then also merged into the history list.
        sharedPrefsEditor.putString(CONNECTED_BT_DEVICE, gson.toJson(btDevice)).commit();
        saveInBTHistory(btDevice);
    }

    public BluetoothDevice getConnectedBTDevice()
    {
        // An empty string means nothing was saved. A stored value that Gson cannot parse also
        // gives null.
        String json = sharedPreferences.getString(CONNECTED_BT_DEVICE, "");
        if (json.isEmpty()){
            return null;
        }
        else {
            BluetoothDevice btDevice;
            Type listType = new TypeToken<BluetoothDevice>() {}.getType();
            try {
                btDevice = gson.fromJson(json, listType);
            }catch (JsonParseException e){
                e.printStackTrace();
                btDevice =  null;
            }
            return btDevice;
        }
    }

    /**
     * Matches by address: a device already in the history replaces that entry, and an unknown
     * device is appended. Either way the whole list is rewritten.
     */
    public void saveInBTHistory(BluetoothDevice btDevice){
        ArrayList<BluetoothDevice> history = getBTHistory();
        if(history != null && !history.isEmpty()){
            for(int i = 0; i < history.size(); i++){
                // A device with a null address never matches, so it is always appended.
                if(btDevice.getAddress() != null && history.get(i) != null){
                    if(btDevice.getAddress().equals(history.get(i).getAddress())){
                        // Replacing in place keeps the entry's position. For example, history [x,
                        // y] plus a new device with y's address gives [x, new], still two entries.
                        history.set(i,btDevice);
                        sharedPrefsEditor.putString(BT_HISTORY,gson.toJson(history)).commit();
                        return;
                    }}
            }
        }
        history.add(btDevice);
        sharedPrefsEditor.putString(BT_HISTORY,gson.toJson(history)).commit();
    }

    /**
     * A missing entry and a JsonParseException both give a new empty list.
     */
    public ArrayList<BluetoothDevice> getBTHistory(){
        String json = sharedPreferences.getString(BT_HISTORY, "");
        if (json.isEmpty()){
            return new ArrayList<>();
        }
        else {
            ArrayList<BluetoothDevice> history;
            Type listType = new TypeToken<ArrayList<BluetoothDevice>> () {}.getType();
            try {
                history = gson.fromJson(json, listType);
            }catch (JsonParseException e){
                e.printStackTrace();
                history = new ArrayList<>();
            }
            return history;
        }

    }

    // BUTTONS --------------------------------------------------------------------------------------

    public static ArrayList<ExternalButton>  getButtons(SharedPreferences prefs)
    {
        // This form is static so callers holding their own SharedPreferences can read the list. An
        // empty stored string (Gson returns null for it), a null result or any exception all end
        // in an empty list.
        String json = prefs.getString(EXTERNAL_BUTTONS, "");

        ArrayList<ExternalButton> buttons = new ArrayList<>();

        Type listType;
        try {
            listType  = new TypeToken<ArrayList<ExternalButton>>() {
            }.getType();
            buttons = gson.fromJson(json, listType);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (buttons != null)
        {
            return  buttons;
        }
        else
            return new ArrayList<>();
    }

    /**
     * Same as the static form, but reads this helper's preferences.
     */
    public ArrayList<ExternalButton>  getButtons()
    {
        return getButtons(sharedPreferences);
    }

    /**
     * Names are compared case-insensitively, so "Ptt" matches a stored "PTT". An unreadable or
     * empty list gives false.
     */
    public boolean buttonNameExists(String name){
        String json = sharedPreferences.getString(EXTERNAL_BUTTONS, "");


        ArrayList<ExternalButton> buttons = new ArrayList<>();

        Type listType;
        try {
            listType  = new TypeToken<ArrayList<ExternalButton>>() {
            }.getType();
            buttons = gson.fromJson(json, listType);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(buttons != null) {
            for (ExternalButton button : buttons) {
                if (button.getName().toLowerCase().equals(name.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the raw stored JSON, or an empty string when no buttons were saved.
     */
    public static String  getJsonButtons(){

        return sharedPreferences.getString(EXTERNAL_BUTTONS, "");
    }

    public void setButtons(ArrayList<ExternalButton> buttons)
    {
        //Remove duplicate button
        if(buttons.size() > 1){
            // Only the last two entries are compared, which covers a button just appended by
            // addButton or overwriteButton. A duplicate earlier in the list is kept.
            try {
                ExternalButton lastButton = buttons.get(buttons.size() - 1);
                ExternalButton secondLastButton = buttons.get(buttons.size() - 2);

                // A duplicate needs an equal name and an equal keyCode. If the newer entry has
                // input mode 0 the earlier one is kept; otherwise the newer one is kept.
                if (lastButton.getName().equals(secondLastButton.getName()) && lastButton.getKeyCode().equals(secondLastButton.getKeyCode())) {
                    // is duplicate button, remove duplicate based on mode
                    if (lastButton.getInputMode() == 0) {
                        buttons.remove(lastButton);
                    } else {
                        buttons.remove(secondLastButton);
                    }

                    SDebug.Error(logTag, "setButtons: Remove duplicate button");
                }
            }catch (Exception e){
                // A failure here, such as a null name or keyCode, is only logged, and the list is
                // still saved.
                SDebug.Error(logTag, "setButtons Exception: " + e.toString());
            }
        }
        // The caller's list itself is changed and saved. The broadcast after it tells listeners
        // the button set changed.
        sharedPrefsEditor.putString(EXTERNAL_BUTTONS,gson.toJson(buttons)).commit();


        SMisc. notifyBroadcast(MyApplication.getAppContext(), IntentsAccessories.INTENT_BUTTON_DEFINED);
    }

    /**
     * The keycode is stored as a string with the intent name itself as the key, in the same file
     * as the button JSON and Bluetooth entries.
     */
    public static void saveKeyCodeForIntent(String intent,int keycode){
        SDebug.Error(logTag,"saveKeyCodeForIntent: " + intent + " | " + keycode);

        sharedPrefsEditor.putString(intent,keycode+"").commit();
    }

    private static String getKeyCodeForIntent(String intent){
        try {
            // Gives "0" both when nothing is saved and, through the catch, when a non-string value
            // sits under that key. getButton treats "0" as no mapping.
            String keycode = sharedPreferences.getString(intent, "0");
            SDebug.Error(logTag,"getKeyCodeForIntent: " + intent + " | " + keycode);
            return keycode;
        } catch (ClassCastException e) {
            return "0";
        }
    }

    public ExternalButton getButton(String keyCodeOrAction){
        return getButton(sharedPreferences,keyCodeOrAction);
    }

    public static ExternalButton getButton(SharedPreferences prefs, String keyCodeOrAction) {
        // A null or empty argument gives null without reading the button list.
        if(keyCodeOrAction == null || keyCodeOrAction.isEmpty()){
            return null;
        }

        String keyCode;
        // Strings longer than four characters are treated as action names and mapped through any
        // keycode saved for them. Shorter ones are taken as keycodes directly, so "25" skips the
        // lookup.
        if(keyCodeOrAction.length() > 4) {
            //Check if Sonim Devices
            if(keyCodeOrAction.equals("SONIM_EMERG_BT_UP") || keyCodeOrAction.equals("SONIM_EMERG_BT_DOWN")) {
                keyCode = getKeyCodeForIntent(keyCodeOrAction);
                // Below Lollipop, a Sonim action with no saved keycode falls back to keycode 224.
                if(keyCode.equals("0") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    keyCode = "224";
                }
                if(keyCode.equals("0")){
                    keyCode = keyCodeOrAction;
                }
            }
            else {
                //Look up the key code saved for the intent
                keyCode = getKeyCodeForIntent(keyCodeOrAction);

                if (keyCode.equals("0")) {
                    keyCode = keyCodeOrAction;
                }
            }
        }
        else{
            keyCode = keyCodeOrAction;
        }
        SDebug.Error(logTag, "||||||||||||||||||||| getButton: " + keyCodeOrAction + " | " + keyCode);
        ArrayList<ExternalButton> buttons = getButtons(prefs);

        if(buttons == null)
            buttons = new ArrayList<>();

        // The resolved string decides what is compared: under five characters it is checked
        // against each keyCode, otherwise against press and release actions. For example,
        // "INTENT_PTT_PRESS" with a saved "79" matches a button whose keyCode is "79"; with
        // nothing saved, it matches a button whose press or release action is "INTENT_PTT_PRESS".
        // The first match wins.
        if(keyCode.length() < 5){
            for (int a = 0; a < buttons.size(); a++)
            {
                if (buttons.get(a).getKeyCode().equals(keyCode))
                    return buttons.get(a);
            }
        }
        else {
            for (int a = 0; a < buttons.size(); a++) {
                if (buttons.get(a).getPressAction().equals(keyCode) || buttons.get(a).getReleaseAction().equals(keyCode))
                    return buttons.get(a);
            }
        }
        return null;
    }

    public Boolean addButton(ExternalButton newButton)
    {
        // The button is rejected when either action already resolves to a stored button, through
        // the same keycode mapping getButton applies. An empty action resolves to null and does
        // not block it.
        if (getButton(newButton.getPressAction()) != null || getButton(newButton.getReleaseAction()) != null)
        {
            return false;
        }
        else
        {
            ArrayList<ExternalButton> buttonList = getButtons();
            buttonList.add(newButton);
            setButtons(buttonList);
            return true;
        }
    }

    public void overwriteButton(ExternalButton newButton) {
        ArrayList<ExternalButton> allButtons = getButtons();

        // With nothing stored, the new button becomes the only entry.
        if (allButtons == null || allButtons.size() == 0) {//if there are no buttons
            ArrayList<ExternalButton> tempArray = new ArrayList<>();
            tempArray.add(newButton);
            setButtons(tempArray);
            return;
        }
        // button array is not empty, compare presses with each button: if any button matches -> overwrite
        for (int i = 0; i < allButtons.size(); i ++) {//for all buttons

            // Empty actions never match, so a button with only a release action is compared on
            // release alone. The first index that matches on press or release is replaced.
            if (!newButton.getPressAction().isEmpty() && allButtons.get(i).getPressAction().equals(newButton.getPressAction())) {
                //valid can be overwritten
                allButtons.set(i, newButton);
                setButtons(allButtons);
                Log.d(logTag, "SHOULD RETURN");
                return;
            }
            else if (!newButton.getReleaseAction().isEmpty() && allButtons.get(i).getReleaseAction().equals(newButton.getReleaseAction())){
                allButtons.set(i, newButton);
                setButtons(allButtons);
                Log.d(logTag, "SHOULD RETURN");
                return;
            }
        }
        // When nothing matched, the button is appended instead, and setButtons may still drop it
        // if it duplicates the entry before it.
        Log.d(logTag, "INVALID - ERROR");
        allButtons.add(newButton);
        setButtons(allButtons);
    }

    public void removeButton(String buttonPress) {
        ArrayList<ExternalButton> allButtons = getButtons();

        for (int i = 0; i < allButtons.size(); i++) {

            // The argument is compared with both the press and the release action. The save
            // through setButtons also broadcasts even when nothing was removed.
            if (allButtons.get(i).getPressAction().equals(buttonPress) || allButtons.get(i).getReleaseAction().equals(buttonPress)) {
                allButtons.remove(i);
            }
        }
        setButtons(allButtons);
    }

}
