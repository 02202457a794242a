/*
 * Translates hardware-button broadcasts from many rugged handsets into one small set of app-level
 * broadcast actions sent through SMisc.notifyBroadcast. RuggearReceiver.onReceive passes each
 * intent to handleIntent, which picks one of three mapping tables: one when SMisc.isTalkPod() is
 * true, one for devices whose details string contains "hf", and a generic table for everything
 * else. Because of this, the same incoming action string can map to different outputs depending on
 * the device. Some events carry a channel number or key code in extras, and those are decoded
 * inline. Keys that send only one action per press are split into down/up pairs, either with the
 * static selector_press toggle or with a release posted later on the main looper, and the static
 * prevChannelNumber carries knob state from one broadcast to the next.
 */
package com.quabevel.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.quabevel.enums.PhoneModels;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.AppLifecycleObserver;

import java.util.Set;

public class RuggearOldModule {
    /**
     * Fully qualified class name, used as the log tag by the receiver below.
     */
    private static final String LOG_TAG = RuggearOldModule.class.getName();

    /**
     * Outgoing action names that handleIntent broadcasts; each value equals its constant's name
     * and is the exact action passed to SMisc.notifyBroadcast. Most come in DOWN/UP pairs, but the
     * SHORT_PRESS and LONG_PRESS selector actions are single events with no matching release.
     */
    public final static String RUGGEAR_YELLOW_BT_DOWN  = "RUGGEAR_YELLOW_BT_DOWN";
    public final static String RUGGEAR_YELLOW_BT_UP    = "RUGGEAR_YELLOW_BT_UP";
    public final static String RUGGEAR_BLACK_BT_DOWN  = "RUGGEAR_BLACK_BT_DOWN";
    public final static String RUGGEAR_BLACK_BT_UP    = "RUGGEAR_BLACK_BT_UP";
    public final static String RUGGEAR_PINK_BT_DOWN  = "RUGGEAR_PINK_BT_DOWN";
    public final static String RUGGEAR_PINK_BT_UP    = "RUGGEAR_PINK_BT_UP";
    public final static String RUGGEAR_GREEN_BT_UP     = "RUGGEAR_GREEN_BT_UP";
    public final static String RUGGEAR_GREEN_BT_DOWN     = "RUGGEAR_GREEN_BT_DOWN";
    public final static String RUGGEAR_PTT_BT_UP       = "RUGGEAR_PTT_BT_UP";
    public final static String RUGGEAR_PTT_BT_DOWN     = "RUGGEAR_PTT_BT_DOWN";
    public final static String RUGGEAR_SOS_BT_UP       = "RUGGEAR_SOS_BT_UP";
    public final static String RUGGEAR_SOS_BT_DOWN     = "RUGGEAR_SOS_BT_DOWN";
    public final static String RUGGEAR_SELECTOR_BT_DOWN = "RUGGEAR_SELECTOR_BT_DOWN";
    public final static String RUGGEAR_SELECTOR_BT_UP   = "RUGGEAR_SELECTOR_BT_UP";
    public final static String RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND   = "RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND";
    public final static String RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND   = "RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND";
    public final static String RUGGEAR_SELECTOR_SHORT_PRESS   = "RUGGEAR_SELECTOR_SHORT_PRESS";
    public final static String RUGGEAR_SELECTOR_LONG_PRESS   = "RUGGEAR_SELECTOR_LONG_PRESS";
    /**
     * Channel-step requests, emitted for knob turns and channel keys; GROUP_UP_REQUEST also stands
     * in for some function keys, such as F1 and F4 in the key-event case.
     */
    public static final String GROUP_UP_REQUEST   = "GROUP_UP_REQUEST";
    public static final String GROUP_DOWN_REQUEST = "GROUP_DOWN_REQUEST";

    /**
     * Kept apart from the RUGGEAR_PTT pair: only BLACKVIEW_PTT_KEY_DOWN/UP and
     * BELFONE_VOICE_DIAL_DOWN/UP emit these, so that key reaches listeners as a separate PTT
     * source.
     */
    public final static String BLACKVIEW_PTT_DOWN = "BLACKVIEW_PTT_DOWN";
    public final static String BLACKVIEW_PTT_UP   = "BLACKVIEW_PTT_UP";

    /**
     * Compared against the key-code extra of SAMSUNG_XCOVER_KEY intents; only these two codes
     * produce broadcasts, and any other code is ignored.
     */
    public static final int SAMSUNG_KEYCODE_PTT = 1015;
    public static final int SAMSUNG_KEYCODE_EMERGENCY = 1079;
    /**
     * Report-type values for that same intent; any other value matches neither branch and sends
     * nothing.
     */
    public static final int SAMSUNG_KEY_ACTION_DOWN = 1;
    public static final int SAMSUNG_KEY_ACTION_UP = 2;

    /**
     * Last channel number seen by both the INRICO_199_KNOB and RG760 knob cases, which share it.
     * Starting at -1 means the first reading of 0 or more counts as a step up. Being public and
     * static, it survives between broadcasts and any class can reset it.
     */
    public static int prevChannelNumber = -1;

    /**
     * The nested constants are the incoming action strings each device family sends, and several
     * families reuse identical strings. For example, TELO_TE390_SOS_DOWN,
     * INTENT_ACTION_SOS_KEY_DOWN and INRICO_T292_SOS_SHORT_PRESS all hold the same value. Java
     * rejects two case labels with the same value in one switch, so a new constant equal to one
     * already used in a table can't be added to that table.
     */
    public static class RuggearReceiver extends BroadcastReceiver {

        /**
         * The TELO_TE390 values equal INTENT_ACTION_SOS/PTT and the ESTALKY knob strings below,
         * and the tables use those other names, so these keys are served by the same cases.
         */
        public final static String TELO_TE390_SOS_DOWN = "android.intent.action.SOS.down";
        public final static String TELO_TE390_PTT_DOWN = "android.intent.action.PTT.down";
        public final static String TELO_TE390_SOS_UP = "android.intent.action.SOS.up";
        public final static String TELO_TE390_PTT_UP = "android.intent.action.PTT.up";
        public final static String TELO_TE390_KNOB_FORWARD = "com.android.action.KEYCODE_FORWARD_NEW";
        public final static String TELO_TE390_KNOB_BACKWARD = "com.android.action.KEYCODE_BACKWARD";


        /**
         * Knob actions for this family are one-shot "down" events with no paired release. The
         * generic table maps LEFT to GROUP_DOWN_REQUEST and RIGTH to GROUP_UP_REQUEST.
         */
        public final static String BOXCHIP_S700_POC_KNOB_LEFT = "android.intent.action.pttUp.down";
        public final static String BOXCHIP_S700_POC_KNOB_RIGTH = "android.intent.action.pttDown.down";

        public final static String BOXCHIP_S700_DMR_PTT_DOWN = "com.dfl.s02.pttDown";
        public final static String BOXCHIP_S700_DMR_PTT_UP = "com.dfl.s02.pttup";

        public final static String BOXCHIP_S700_DMR_KNOB_LEFT = "android.intent.action.volumeUpKey.down";
        public final static String BOXCHIP_S700_DMR_KNOB_RIGTH = "android.intent.action.volumeDownKey.down";

        public final static String BOXCHIP_S700_SOS_DOWN = "android.intent.action.BSOS.down";
        public final static String BOXCHIP_S700_SOS_UP = "android.intent.action.BSOS.up";

        public final static String INTENT_ACTION_SOS_KEY_UP = "android.intent.action.SOS.up";
        public final static String INTENT_ACTION_SOS_KEY_DOWN = "android.intent.action.SOS.down";
        public final static String INTENT_ACTION_PTT_KEY_UP = "android.intent.action.PTT.up";
        public final static String INTENT_ACTION_PTT_KEY_DOWN = "android.intent.action.PTT.down";

        /**
         * This SOS action is listed only among the SOS releases, so it sends RUGGEAR_SOS_BT_UP
         * with no preceding DOWN.
         */
        public final static String RG760_INTENT_ACTION_SOS_KEY_UP = "android.intent.action.SOS_BUTTON";
        public final static String RG760_TOP_KNOB = "android.intent.action.MAIN cat";
        /**
         * Both knob actions carry the selected channel in an int extra named "id", which the
         * generic table compares with prevChannelNumber.
         */
        public final static String RG760_BOTTOM_KNOB = "android.intent.action.PTT.CHANNEL";

        /**
         * Both key-event actions, plus HYTERA_SMART_KEY_SHORT_PRESS, carry "action" and "keycode"
         * int extras, which one shared case in the generic table decodes.
         */
        public final static String HYTERA_KEYEVENT_ACTION_PNC380 = "key.intent.action.onkeyevent";
        public final static String HYTERA_KEYEVENT_ACTION_PNC550 = "com.meigsmart.meigkeyaccessibility.onkeyevent";
        public final static String HYTERA_SMART_KEY_SHORT_PRESS = "key.intent.action.smartkey.shortdefine";
        public final static String HYTERA_SMART_KEY_LONG_PRESS = "key.intent.action.smartkey.longdefine";

        public static final String BLACKVIEW_PTT_KEY_DOWN = "com.android.action.PTT_DOWN";
        public static final String BLACKVIEW_PTT_KEY_UP   = "com.android.action.PTT_UP";

        /**
         * One action covers every hardware key; the key code and report type travel in extras and
         * are decoded in the SAMSUNG_XCOVER_KEY case.
         */
        public final static String SAMSUNG_XCOVER_KEY = "com.samsung.android.knox.intent.action.HARD_KEY_REPORT";

        public final static String KIRISUN_W60_65_PTT_DOWN = "android.intent.action.EXT_PTT.down";
        public final static String KIRISUN_W60_65_PTT_UP = "android.intent.action.EXT_PTT.up";
        /**
         * Same value as INRICO_199_KNOB, so it goes through that case's "frequencyNum" channel
         * comparison.
         */
        public final static String KIRISUN_W60_65_KNOB = "com.dfl.knob";

        /**
         * These values equal BELFONE_PTT_DOWN/UP; which mapping applies depends on the branch
         * handleIntent picks from the device details, not on the constant name.
         */
        public final static String INRICO_T292_PTT_DOWN = "unipro.hotkey.ptt.down";
        public final static String INRICO_T292_PTT_UP = "unipro.hotkey.ptt.up";
        /**
         * Equal to INTENT_ACTION_SOS_KEY_DOWN: in the "hf" table it becomes a PINK click, while
         * elsewhere it becomes RUGGEAR_SOS_BT_DOWN.
         */
        public final static String INRICO_T292_SOS_SHORT_PRESS = "android.intent.action.SOS.down";
        public final static String INRICO_T292_SOS_LONG_PRESS = "android.intent.action.SOS.longpress";
        public final static String INRICO_T292_F1_SHORT_PRESS = "unipro.hotkey.p2.shortpress";
        public final static String INRICO_T292_F1_LONG_PRESS = "unipro.hotkey.p2.longpress";
        public final static String INRICO_T292_F2_SHORT_PRESS = "unipro.hotkey.p3.shortpress";
        public final static String INRICO_T292_F2_LONG_PRESS = "unipro.hotkey.p3.longpress";
        /**
         * Equal to BELFONE_MENU_DOWN/UP; the "hf" table maps only the DOWN, while the generic
         * table maps both to the GREEN pair.
         */
        public final static String INRICO_T292_MENU_DOWN = "unipro.hotkey.menu.down";
        public final static String INRICO_T292_MENU_UP = "unipro.hotkey.menu.up";

        /**
         * BUTTON1 becomes a selector only on the INRICO_T320 model, BUTTON2 is treated as SOS, and
         * each encoder action is a single knob step.
         */
        public final static String INRICO_BUTTON1_DOWN = "android.intent.zrk.button1.down";
        public final static String INRICO_BUTTON1_UP = "android.intent.zrk.button1.up";
        public final static String INRICO_BUTTON2_DOWN = "android.intent.zrk.button2.down";
        public final static String INRICO_BUTTON2_UP = "android.intent.zrk.button2.up";
        public final static String INRICO_KNOB_RIGTH = "android.intent.zrk.encoder.n";
        public final static String INRICO_KNOB_LEFT = "android.intent.zrk.encoder.p";

        public final static String INRICO_520_KNOB_RIGTH = "android.intent.action.knob.right";
        public final static String INRICO_520_KNOB_LEFT = "android.intent.action.knob.left";

        public final static String INRICO_522_KNOB_RIGTH = "com.android.knob.add";
        public final static String INRICO_522_KNOB_LEFT = "com.android.knob.sub";
        /**
         * INRICO_199_KNOB equals KIRISUN_W60_65_KNOB. The extKey button pairs map to PINK or the
         * selector toggle (button 0), SELECTOR (button 1), SOS or YELLOW (button 2), and YELLOW
         * (button 3).
         */
        public static final String INRICO_199_PTT_DOWN = "com.dfl.a9.camdown";
        public static final String INRICO_199_PTT_UP = "com.dfl.a9.camup";
        public static final String INRICO_199_KNOB = "com.dfl.knob";
        public static final String INRICO_199_BUTTON0_UP = "com.android.extKey.voice.up";
        public static final String INRICO_199_BUTTON0_DOWN = "com.android.extKey.voice.down";
        public static final String INRICO_199_BUTTON1_UP = "com.android.extKey.one.up";
        public static final String INRICO_199_BUTTON1_DOWN = "com.android.extKey.one.down";
        public static final String INRICO_199_BUTTON2_UP = "com.android.extKey.two.up";
        public static final String INRICO_199_BUTTON2_DOWN = "com.android.extKey.two.down";
        public static final String INRICO_199_BUTTON3_UP = "com.android.extKey.three.up";
        public static final String INRICO_199_BUTTON3_DOWN = "com.android.extKey.three.down";
        public final static String INRICO_TM78_BUTTON1_DOWN = "android.intent.action.P1.down";
        public final static String INRICO_TM78_BUTTON1_UP = "android.intent.action.P1.up";
        public final static String INRICO_TM78_BUTTON2_DOWN = "android.intent.action.P2.down";
        public final static String INRICO_TM78_BUTTON2_UP = "android.intent.action.P2.up";
        public final static String INRICO_TM78_BUTTON3_DOWN = "android.intent.action.P3.down";
        public final static String INRICO_TM78_BUTTON3_UP = "android.intent.action.P3.up";
        public final static String INRICO_TM78_BUTTON4_DOWN = "android.intent.action.P4.down";
        public final static String INRICO_TM78_BUTTON4_UP = "android.intent.action.P4.up";

        public final static String BELFONE_PTT_DOWN = "unipro.hotkey.ptt.down";
        public final static String BELFONE_PTT_UP = "unipro.hotkey.ptt.up";
        public final static String BELFONE_SOS_DOWN = "unipro.hotkey.sos.down";
        public final static String BELFONE_SOS_UP = "unipro.hotkey.sos.up";
        public final static String BELFONE_P1_DOWN = "unipro.hotkey.p1.down";
        public final static String BELFONE_P1_UP = "unipro.hotkey.p1.up";
        public final static String BELFONE_P2_DOWN = "unipro.hotkey.p2.down";
        public final static String BELFONE_P2_UP = "unipro.hotkey.p2.up";
        public final static String BELFONE_P3_DOWN = "unipro.hotkey.p3.down";
        public final static String BELFONE_P3_UP = "unipro.hotkey.p3.up";
        public final static String BELFONE_MENU_DOWN = "unipro.hotkey.menu.down";
        public final static String BELFONE_MENU_UP = "unipro.hotkey.menu.up";
        public final static String BELFONE_VOICE_DIAL_DOWN = "unipro.hotkey.vb.down";
        public final static String BELFONE_VOICE_DIAL_UP = "unipro.hotkey.vb.up";

        /**
         * The TE580 knob values equal the ETERA_980 channel ".up" actions, so they produce the
         * same GROUP requests. The SPK key is treated as a background selector short press.
         */
        public final static String TELO_TE580_KNOB_UP_UP = "android.intent.action.CHANNELUP.up";
        public final static String TELO_TE580_KNOB_DOWN_UP = "android.intent.action.CHANNELDOWN.up";
        public final static String TELO_TE580_SELECTOR = "android.intent.action.SPK.down";

        /**
         * Only the two ".up" channel actions are mapped, so each key press yields one channel step
         * when its release arrives; the ".down" forms match no case.
         */
        public final static String ETERA_980_CHANNEL_UP_DOWN = "android.intent.action.CHANNELUP.down";
        public final static String ETERA_980_CHANNEL_UP_UP = "android.intent.action.CHANNELUP.up";
        public final static String ETERA_980_CHANNEL_DOWN_DOWN = "android.intent.action.CHANNELDOWN.down";
        public final static String ETERA_980_CHANNEL_DOWN_UP = "android.intent.action.CHANNELDOWN.up";
        public final static String ETERA_CALL_UP = "android.intent.action.call.up";
        public final static String ETERA_CALL_DOWN = "android.intent.action.call.down";
        /**
         * MUTE_UP holds "MUTE.on" and MUTE_DOWN holds "MUTE.off"; the tables send YELLOW_BT_UP for
         * the first and YELLOW_BT_DOWN for the second.
         */
        public final static String ETERA_MUTE_UP = "android.intent.action.MUTE.on";
        public final static String ETERA_MUTE_DOWN = "android.intent.action.MUTE.off";

        /**
         * CYRUS_PTT carries a KeyEvent extra that gives its direction. CYRUS_SELECTOR and
         * CYRUS_FREE_UP arrive once per press and are split into down/up by the selector_press
         * toggle, CYRUS_FREE_UP only on the listed models.
         */
        public final static String CYRUS_PTT = "com.cyrus.intent.action.PTT_BUTTON";
        public final static String CYRUS_SELECTOR = "com.cyrus.intent.action.FPB_Button_2";
        public final static String CYRUS_FREE_UP = "com.cyrus.intent.action.FPB_Button";
        public final static String CYRUS_SOS_UP = "android.intent.action.SOS";

        public final static String KODIAK_PTT_BUTTON = "com.kodiak.intent.action.PTT_BUTTON";

        public final static String CYRUS_SOS_ASSIGNED_TO_PHONE_UP = "cyrus.intent.action.SOS";

        public final static String KYOCERA_PTT_BUTTON = "com.kyocera.android.intent.action.PTT_BUTTON";

        /**
         * The short emergency press becomes an immediate SOS down/up pair, and the long press gets
         * its release two seconds later. PTT uses KEY_DOWN_PRESS and RELEASE_PTT as its pair.
         */
        public static final String CROSSCALL_CORE_X4_KEY_DOWN_PRESS_EMERGENCY = "android.intent.action.FUNCTION_KEY1_DOWN_PRESSED";
        public static final String CROSSCALL_CORE_X4_RELEASE_EMERGENCY = "android.intent.action.FUNCTION_KEY1_RELEASED";
        public static final String CROSSCALL_CORE_X4_LONG_PRESS_EMERGENCY = "android.intent.action.FUNCTION_KEY1_LONG_PRESSED";
        public static final String CROSSCALL_CORE_X4_SHORT_PRESS_EMERGENCY = "android.intent.action.FUNCTION_KEY1_SHORT_PRESSED";
        public static final String CROSSCALL_CORE_X4_KEY_DOWN_PRESS = "android.intent.action.FUNCTION_KEY_DOWN_PRESSED";
        public static final String CROSSCALL_CORE_X4_RELEASE_PTT = "android.intent.action.FUNCTION_KEY_RELEASED";
        public static final String CROSSCALL_CORE_X4_LONG_PRESS_PTT = "android.intent.action.FUNCTION_KEY_LONG_PRESSED";
        public static final String CROSSCALL_CORE_X4_SHORT_PRESS_PTT = "android.intent.action.FUNCTION_KEY_SHORT_PRESSED";
        public final static String ESTALKY_SOS_LONG_PRESS = "android.intent.action.FUNC_LONG_PRESS";
        public final static String ESTALKY_SOS_DOWN = "android.intent.action.FUNC.down";
        /**
         * Toggle for keys that send one action per press: true means the next event is reported as
         * SELECTOR_BT_DOWN, false means SELECTOR_BT_UP. A single flag serves both CYRUS_SELECTOR
         * and the toggling models' BELFONE_P2_UP/CYRUS_FREE_UP/INRICO_199_BUTTON0_UP case, so an
         * event on one key also moves the phase for the other.
         */
        private static boolean selector_press = true;
        /**
         * The click is sent as the background selector short press, and KEYCODE_BACK as the
         * background long press.
         */
        public final static String ESTALKY_KNOB_CONFIRMATION_CLICK = "com.android.action.KEYCODE_SURE";
        public final static String ESTALKY_KNOB_CONFIRMATION_DOUBLE_CLICK = "com.android.action.KEYCODE_DOUBLE_SURE";
        public final static String ESTALKY_KNOB_CONFIRMATION_LONG_PRESS = "com.android.action.KEYCODE_BACK";
        public final static String ESTALKY_KNOB_BACKWARD = "com.android.action.KEYCODE_BACKWARD";
        public final static String ESTALKY_KNOB_FORWARD = "com.android.action.KEYCODE_FORWARD_NEW";
        /**
         * These actions are read only in the first branch of handleIntent, which is taken when
         * SMisc.isTalkPod() is true.
         */
        public final static String TALKPOD_KNOB_BACKWARD = "com.talkpod.channel.left";
        public final static String TALKPOD_KNOB_FOWRARD = "com.talkpod.channel.right";
        public final static String TALKPOD_SOS_LONG_PRESS = "com.talkpod.sos.long";
        public final static String TALKPOD_SOS_CLICK = "com.talkpod.sos.down";
        public final static String TALKPOD_SOS_UP = "com.talkpod.sos.up";
        public final static String TALKPOD_PTT_PRESS = "com.talkpod.ptt.down";
        public final static String TALKPOD_PTT_RELEASE = "com.talkpod.ptt.up";
        public final static String TALKPOD_SIDE1_LONG = "com.talkpod.b1.long";
        public final static String TALKPOD_SIDE1_DOWN = "com.talkpod.b1.down";
        public final static String TALKPOD_SIDE1_UP = "com.talkpod.b1.up";
        public final static String TALKPOD_SIDE2_LONG = "com.talkpod.b2.long";
        public final static String TALKPOD_SIDE2_DOWN = "com.talkpod.b2.down";
        public final static String TALKPOD_SIDE2_UP = "com.talkpod.b2.up";

        /**
         * Logs every intent at error level and then maps it; all the work runs synchronously
         * inside onReceive.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            SDebug.Error(LOG_TAG, "intent: " + intent);

            handleIntent(context, intent);
        }


        /**
         * Maps one incoming action to zero, one or two outgoing broadcasts, plus a delayed release
         * in the long-press cases. It is static, so it needs no receiver instance. It reads the
         * device details through SMisc and updates the static selector_press and
         * prevChannelNumber, so each result can depend on earlier calls.
         */
        public static void handleIntent(final Context context, Intent intent) {
            final String intentAction = intent.getAction();
            // Lowercased because the model-list checks below compare it against lowercased
            // literals.
            String deviceModel = SMisc.getPhoneDetails(context).toLowerCase();

            // An intent without an action produces no broadcast and leaves both static fields
            // unchanged.
            if (intentAction == null) {
                return;
            }
            SDebug.Error(LOG_TAG, "RUGGEAR_MODULE action: " + intentAction);
            // Branch order matters: this table wins even when the details also contain "hf". An
            // action with no match in the chosen table is dropped rather than tried in the next
            // table; for example, "android.intent.action.PTT.down" sends nothing on an "hf"
            // device.
            if (SMisc.isTalkPod()) {
                switch (intentAction) {
                    case TALKPOD_PTT_PRESS:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_DOWN);
                            break;
                    case TALKPOD_PTT_RELEASE:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_UP);
                            break;
                    case TALKPOD_SIDE1_DOWN:
                    // The long-press action is folded into the same DOWN as the plain press, so
                    // listeners can't tell them apart.
                    case TALKPOD_SIDE1_LONG:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_DOWN);
                            break;
                    case TALKPOD_SIDE2_DOWN:
                    case TALKPOD_SIDE2_LONG:
                    // Side key 2 and both SOS press actions all count as SOS down.
                    case TALKPOD_SOS_LONG_PRESS:
                    case TALKPOD_SOS_CLICK:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                            break;
                    case TALKPOD_SIDE1_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_UP);
                            break;
                    case TALKPOD_SIDE2_UP:
                    case TALKPOD_SOS_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_UP);
                            break;
                    // Knob turns become single channel steps, with backward meaning down.
                    case TALKPOD_KNOB_BACKWARD:
                        SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_DOWN_REQUEST);
                            break;
                    case TALKPOD_KNOB_FOWRARD:
                        SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_UP_REQUEST);
                            break;
                }
            } else if (SMisc.getPhoneDetails(context).toLowerCase().contains("HF".toLowerCase())) {

                // Chosen by a case-insensitive substring test: any details string containing "hf",
                // in any case, selects this table.
                switch (intentAction) {
                    case INRICO_T292_PTT_DOWN:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_DOWN);
                        break;
                    case INRICO_T292_PTT_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_UP);
                        break;
                    case INRICO_T292_MENU_DOWN:
                        // The menu key's press is reported as a GREEN release, and
                        // INRICO_T292_MENU_UP has no case in this table.
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_GREEN_BT_UP);
                        break;
                    // The long press arrives as a single action, so the SOS release is
                    // synthesised: a main-looper Handler posts RUGGEAR_SOS_BT_UP 2000 ms later,
                    // holding SOS down for two seconds as listeners see it. The Runnable captures
                    // context, which is why the parameter is final.
                    case INRICO_T292_SOS_LONG_PRESS:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                        Handler handlerSOS = new Handler(Looper.getMainLooper());
                        handlerSOS.postDelayed(new Runnable() {
                            public void run() {
                                SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_UP);
                            }
                        }, 2000);
                        break;
                    // A short SOS press here is a PINK click, with down and up sent back to back,
                    // not an SOS.
                    case INRICO_T292_SOS_SHORT_PRESS:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PINK_BT_DOWN);
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PINK_BT_UP);
                        break;
                    // F1's long and short presses become selector long and short press events.
                    // F2's long press becomes BLACK_BT_DOWN with no release, and its short press
                    // becomes a channel-down step.
                    case INRICO_T292_F1_LONG_PRESS:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_LONG_PRESS);
                        break;
                    case INRICO_T292_F2_LONG_PRESS:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_BLACK_BT_DOWN);
                        break;
                    case INRICO_T292_F1_SHORT_PRESS:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_SHORT_PRESS);
                        break;
                    case INRICO_T292_F2_SHORT_PRESS:
                        SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_DOWN_REQUEST);
                        break;
                }
            }
            else {
                // Generic table for every other device; each case group gathers action strings
                // from different families that mean the same button.
                switch (intentAction) {
                    case BLACKVIEW_PTT_KEY_DOWN:
                    case BELFONE_VOICE_DIAL_DOWN:
                        SMisc.notifyBroadcast(context, RuggearOldModule.BLACKVIEW_PTT_DOWN);
                        break;
                    case BLACKVIEW_PTT_KEY_UP:
                    case BELFONE_VOICE_DIAL_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.BLACKVIEW_PTT_UP);
                        break;
                    case INTENT_ACTION_SOS_KEY_UP:
                    case BOXCHIP_S700_SOS_UP:
                    case RG760_INTENT_ACTION_SOS_KEY_UP:
                    case ESTALKY_SOS_DOWN:
                    case ESTALKY_SOS_LONG_PRESS:
                    case CYRUS_SOS_ASSIGNED_TO_PHONE_UP:
                    case CYRUS_SOS_UP:
                    case BELFONE_SOS_UP:
                    case INRICO_BUTTON2_UP:
                        // These four actions have no matching DOWN case in this table, so a DOWN
                        // is sent first to give listeners a full press. The rest of this group
                        // have separate DOWN actions, handled below, and send only the UP.
                        if (
                                intentAction.equals(ESTALKY_SOS_DOWN) ||
                                intentAction.equals(ESTALKY_SOS_LONG_PRESS) ||
                                intentAction.equals(CYRUS_SOS_ASSIGNED_TO_PHONE_UP) ||
                                        intentAction.equals(CYRUS_SOS_UP)
                        ) {
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                        }
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_UP);
                        break;

                    // Press half of the SOS pairs whose release is handled in the group above.
                    case BELFONE_SOS_DOWN:
                    case INTENT_ACTION_SOS_KEY_DOWN:
                    case BOXCHIP_S700_SOS_DOWN:
                    case INRICO_BUTTON2_DOWN:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                        break;

                    // GREEN key releases for three families; the matching press actions are in the
                    // next case.
                    case ETERA_CALL_UP:
                    case BELFONE_MENU_UP:
                    case INRICO_TM78_BUTTON4_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_GREEN_BT_UP);
                        break;
                    case ETERA_CALL_DOWN:
                    case BELFONE_MENU_DOWN:
                    case INRICO_TM78_BUTTON4_DOWN:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_GREEN_BT_DOWN);
                        break;
                    case BELFONE_P2_UP:
                    case CYRUS_FREE_UP:
                    case INRICO_199_BUTTON0_UP:
                        // Models whose lowercased details contain any of these seven substrings
                        // use the toggle. The same list is repeated in the BELFONE_P2_DOWN case
                        // further down, and both copies must change together; otherwise one model
                        // would get both the toggle and a PINK down from the same key.
                        if (deviceModel.contains("T620".toLowerCase()) || deviceModel.contains("T522A".toLowerCase()) || deviceModel.contains("Tvh30".toLowerCase()) || deviceModel.contains("T520".toLowerCase()) || deviceModel.contains("CS45XA".toLowerCase()) || deviceModel.contains("CS22XA".toLowerCase()) || deviceModel.contains("CM17".toLowerCase())) {
                            // the key only reports one action, so presses alternate between down and up
                            if (selector_press) {
                                SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_DOWN);
                                selector_press = false;
                            } else {
                                SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_UP);
                                selector_press = true;
                            }
                        } else {
                            // Every other model gets a complete PINK click from this single
                            // release event.
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PINK_BT_DOWN);
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PINK_BT_UP);
                        }
                        break;
                    case BELFONE_P1_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_BLACK_BT_UP);
                        break;
                    case BELFONE_P3_UP:
                    case INRICO_TM78_BUTTON3_UP:
                    case ETERA_MUTE_UP:
                    case INRICO_199_BUTTON3_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_YELLOW_BT_UP);
                        break;
                    // The short emergency press arrives as one action, so it is expanded into an
                    // immediate SOS down/up pair.
                    case CROSSCALL_CORE_X4_SHORT_PRESS_EMERGENCY:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_UP);
                        break;
                    // Same two-second synthetic release as the long SOS press in the "hf" table.
                    case CROSSCALL_CORE_X4_LONG_PRESS_EMERGENCY:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_UP);
                            }
                        }, 2000);
                        break;

                    // Channel-down sources: the TM78 button 2 release, the left knob turns and the
                    // channel-down key release each map to one step.
                    case INRICO_TM78_BUTTON2_UP:
                    case INRICO_KNOB_LEFT:
                    case BOXCHIP_S700_POC_KNOB_LEFT:
                    case BOXCHIP_S700_DMR_KNOB_LEFT:
                    case ESTALKY_KNOB_BACKWARD:
                    case INRICO_522_KNOB_LEFT:
                    case INRICO_520_KNOB_LEFT:
                    case ETERA_980_CHANNEL_DOWN_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_DOWN_REQUEST);
                        break;
                    case INRICO_TM78_BUTTON1_UP:
                    case INRICO_BUTTON1_UP:
                    case INRICO_KNOB_RIGTH:
                    case BOXCHIP_S700_POC_KNOB_RIGTH:
                    case BOXCHIP_S700_DMR_KNOB_RIGTH:
                    case ESTALKY_KNOB_FORWARD:
                    case INRICO_522_KNOB_RIGTH:
                    case ETERA_980_CHANNEL_UP_UP:
                    case INRICO_520_KNOB_RIGTH:
                        // On the INRICO_T320 model these inputs act as the selector release,
                        // pairing with INRICO_BUTTON1_DOWN below, which sends the selector press
                        // only on that model. Everywhere else they step the channel up.
                        if (SMisc.getPhoneDetails(context).toLowerCase().contains(PhoneModels.INRICO_T320.toLowerCase())){
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_UP);
                        }else {
                            SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_UP_REQUEST);
                        }
                        break;
                    // PTT press for six families; each has its release in the next case.
                    case INTENT_ACTION_PTT_KEY_DOWN:
                    case BOXCHIP_S700_DMR_PTT_DOWN:
                    case KIRISUN_W60_65_PTT_DOWN:
                    case CROSSCALL_CORE_X4_KEY_DOWN_PRESS:
                    case INRICO_199_PTT_DOWN:
                    case BELFONE_PTT_DOWN:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_DOWN);
                        break;
                    case INTENT_ACTION_PTT_KEY_UP:
                    case BOXCHIP_S700_DMR_PTT_UP:
                    case KIRISUN_W60_65_PTT_UP:
                    case CROSSCALL_CORE_X4_RELEASE_PTT:
                    case INRICO_199_PTT_UP:
                    case BELFONE_PTT_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_UP);
                        break;

                    case INRICO_199_KNOB:
                        try {
                            // The direction comes from comparing the reported channel with the
                            // previous one. For example, with prev 5, a frequencyNum of 4 gives
                            // GROUP_DOWN_REQUEST, while 5 or 6 gives GROUP_UP_REQUEST, because an
                            // equal value counts as up. Without the extra, nothing is sent and
                            // prevChannelNumber keeps its value.
                            if (intent.hasExtra("frequencyNum")) {
                                int currentChannelNumber = intent.getIntExtra("frequencyNum", 0);
                                if (currentChannelNumber < prevChannelNumber) {
                                    SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_DOWN_REQUEST);
                                } else {
                                    SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_UP_REQUEST);
                                }
                                // Saved after the comparison so the next turn is measured from
                                // this one. The field is shared with the RG760 knob case, so
                                // events from the two sources are compared against each other.
                                prevChannelNumber = currentChannelNumber;
                            }
                        } catch (Exception e) {
                            SDebug.Error("Exception on KIRISUN_W60_65_KNOB/INRICO_199_KNOB " + e.toString());
                        }

                        break;
                    case ESTALKY_KNOB_CONFIRMATION_CLICK:
                    case TELO_TE580_SELECTOR:
                        // Logged, then sent as the _IN_BACKGROUND variant of the selector short
                        // press; the plain SHORT_PRESS action is sent only by the "hf" table.
                        SDebug.Error(LOG_TAG, "SHORT_PRESS");
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND);
                        break;
                    case ESTALKY_KNOB_CONFIRMATION_LONG_PRESS:
                        SDebug.Error(LOG_TAG, "LONG_PRESS");
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND);
                        break;
                    case HYTERA_KEYEVENT_ACTION_PNC550:
                    case HYTERA_KEYEVENT_ACTION_PNC380:
                    case HYTERA_SMART_KEY_SHORT_PRESS:
                        try {
                            // Missing extras default to 0. An action of 0 is KeyEvent.ACTION_DOWN,
                            // so an event without "action" counts as a press, and a keycode of 0
                            // matches no case. released is true only for ACTION_UP.
                            int action = intent.getIntExtra("action", 0);
                            int keycode = intent.getIntExtra("keycode", 0);
                            boolean released = (action == KeyEvent.ACTION_UP);
                            switch (keycode) {
                                // D-pad steps fire only on release, so a press/release pair gives
                                // one step; they are ignored when AppParams.isPnc370 is set.
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    if (!AppParams.isPnc370) {
                                        if (released) {
                                            SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_DOWN_REQUEST);
                                        }
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    if (!AppParams.isPnc370) {
                                        if (released) {
                                            SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_UP_REQUEST);
                                        }
                                    }
                                    break;
                                // F1 is used only when isPnc370 is set and the app is not in the
                                // foreground. It does not check the action, so every event
                                // received sends a channel-up request.
                                case KeyEvent.KEYCODE_F1:
                                    if (AppParams.isPnc370 && !AppLifecycleObserver.isAppForeground) {
                                        SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_UP_REQUEST);
                                    }
                                    break;
                                case KeyEvent.KEYCODE_F2:
                                    // This condition reduces to "not isPnc370, or the app not in
                                    // the foreground". The direction follows the key event: the
                                    // press sends SOS down and the release sends SOS up.
                                    if (!AppParams.isPnc370 || (AppParams.isPnc370 && !AppLifecycleObserver.isAppForeground)) {
                                        SMisc.notifyBroadcast(context, released ? RuggearOldModule.RUGGEAR_SOS_BT_UP : RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                                    }
                                    break;
                                // F12 is PTT in every configuration, with the direction taken from
                                // the key event.
                                case KeyEvent.KEYCODE_F12:
                                    SMisc.notifyBroadcast(context, released ? RuggearOldModule.RUGGEAR_PTT_BT_UP : RuggearOldModule.RUGGEAR_PTT_BT_DOWN);
                                    break;
                                // F4 sends channel up on every event, whatever its direction,
                                // unless isPnc370 is set.
                                case KeyEvent.KEYCODE_F4:
                                    if (!AppParams.isPnc370) {
                                        SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_UP_REQUEST);
                                    }
                                    break;
                                // F3 maps press and release to the PINK pair in every
                                // configuration.
                                case KeyEvent.KEYCODE_F3:
                                    SMisc.notifyBroadcast(context, released ? RuggearOldModule.RUGGEAR_PINK_BT_UP : RuggearOldModule.RUGGEAR_PINK_BT_DOWN);
                                    break;
                            }
                        } catch (Exception e) {
                            SDebug.Error("Exception on HYTERA PNCXXX " + e.toString());
                        }
                        break;
                    case RG760_BOTTOM_KNOB:
                    case RG760_TOP_KNOB:

                        try {
                            // The knob reports an absolute channel in "id". The same less-than
                            // test as INRICO_199_KNOB picks the direction, and the value is then
                            // stored in the shared prevChannelNumber; with no extras at all,
                            // nothing is sent.
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                if (intent.hasExtra("id")) {
                                    int currentChannelNumber = intent.getIntExtra("id", 0);
                                    if (currentChannelNumber < prevChannelNumber) {
                                        SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_DOWN_REQUEST);
                                    } else {
                                        SMisc.notifyBroadcast(context, RuggearOldModule.GROUP_UP_REQUEST);
                                    }
                                    prevChannelNumber = currentChannelNumber;
                                }

                            }

                        } catch (Exception e) {
                            SDebug.Error("Exception on RG760_KNOB " + e.toString());
                        }
                        break;
                    case BELFONE_P1_DOWN:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_BLACK_BT_DOWN);
                        break;
                    case INRICO_BUTTON1_DOWN:
                        // Press half of the selector on the INRICO_T320 model; other models ignore
                        // this action.
                        if (SMisc.getPhoneDetails(context).toLowerCase().contains(PhoneModels.INRICO_T320.toLowerCase())) {

                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_DOWN);
                        }
                        break;
                    case BELFONE_P3_DOWN:
                    case INRICO_TM78_BUTTON3_DOWN:
                    case ETERA_MUTE_DOWN:
                    case INRICO_199_BUTTON3_DOWN:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_YELLOW_BT_DOWN);
                        break;

                    case BELFONE_P2_DOWN:
                    case INRICO_199_BUTTON0_DOWN:
                        // The models that use the single-event toggle on the UP action handle this
                        // key there, so their DOWN is skipped to avoid an extra PINK.
                        if (!(deviceModel.contains("T620".toLowerCase()) || deviceModel.contains("T522A".toLowerCase()) || deviceModel.contains("Tvh30".toLowerCase()) || deviceModel.contains("T520".toLowerCase()) || deviceModel.contains("CS45XA".toLowerCase()) || deviceModel.contains("CS22XA".toLowerCase()) || deviceModel.contains("CM17".toLowerCase())))
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PINK_BT_DOWN);
                        break;
                    case SAMSUNG_XCOVER_KEY:
                        try {
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                // Each extra is read as a boxed Integer and unboxed. A missing
                                // extra or one of another type throws inside the try; it is only
                                // logged, and no broadcast is sent.
                                int keyCode = ((Integer) extras.get("com.samsung.android.knox.intent.extra.KEY_CODE")).intValue();
                                int action = ((Integer) extras.get("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE")).intValue();

                                switch (keyCode) {
                                    case SAMSUNG_KEYCODE_PTT:
                                        if (action == SAMSUNG_KEY_ACTION_DOWN) {
                                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_DOWN);
                                        } else if (action == SAMSUNG_KEY_ACTION_UP) {
                                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_UP);
                                        }
                                        break;
                                    case SAMSUNG_KEYCODE_EMERGENCY:
                                        if (action == SAMSUNG_KEY_ACTION_DOWN) {
                                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                                        } else if (action == SAMSUNG_KEY_ACTION_UP) {
                                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_UP);
                                        }
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            SDebug.Error("Exception on Samsung Xcover extras " + e.toString());

                        }
                        break;
                    case CYRUS_PTT:

                        try {
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                Set<String> set = extras.keySet();

                                // Every extra is logged key by key before decoding; a failure
                                // reading one value is logged and the loop moves on.
                                for (String key : set) {
                                    try {
                                        SDebug.Error(LOG_TAG, "CYRUS_CS22XA_PTT key: " + key);
                                        SDebug.Error(LOG_TAG, "CYRUS_CS22XA_PTT: value: " + extras.get(key));

                                    } catch (Exception ex) {
                                        SDebug.Error(LOG_TAG, "CYRUS_CS22XA_PTT Ex: " + ex.toString());
                                    }
                                }

                                // The direction comes from the KeyEvent extra: ACTION_DOWN sends
                                // PTT down, and any other action, not only ACTION_UP, sends PTT
                                // up. Without a KeyEvent extra nothing is sent, and an extra of
                                // another type throws and is only logged.
                                if (extras.get("android.intent.extra.KEY_EVENT") != null) {
                                    KeyEvent k = (KeyEvent) extras.get("android.intent.extra.KEY_EVENT");
                                    boolean pressed = (k.getAction() == KeyEvent.ACTION_DOWN);

                                    if (pressed) {
                                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_DOWN);
                                    } else {
                                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_PTT_BT_UP);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            SDebug.Error("Exception on RG760_KNOB " + e.toString());
                        }
                        break;
                    case CYRUS_SELECTOR:
                        // Uses the shared selector_press flag: the first event after the process
                        // starts sends SELECTOR_BT_DOWN, the next sends SELECTOR_BT_UP, and so on
                        // alternately.
                        if (selector_press) {
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_DOWN);
                            selector_press = false;
                        } else {
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_UP);
                            selector_press = true;
                        }
                        break;
                    // Extension button 1 maps straight to the selector press, with no model check;
                    // its release is the last case below.
                    case INRICO_199_BUTTON1_DOWN:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_DOWN);
                        break;
                    case INRICO_199_BUTTON2_DOWN:
                        // Button 2 is YELLOW on models whose details contain either
                        // PhoneModels.INRICO_T522A or PhoneModels.INRICO_T522A_Tvh30, and SOS
                        // everywhere else. The DOWN and UP cases use the same test, so a press and
                        // its release land in the same pair as long as the details string stays
                        // the same.
                        if (SMisc.getPhoneDetails(context).toLowerCase().contains(PhoneModels.INRICO_T522A.toLowerCase()) || SMisc.getPhoneDetails(context).toLowerCase().contains(PhoneModels.INRICO_T522A_Tvh30.toLowerCase())) {
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_YELLOW_BT_DOWN);
                        } else {
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_DOWN);
                        }
                        break;
                    case INRICO_199_BUTTON2_UP:
                        if (SMisc.getPhoneDetails(context).toLowerCase().contains(PhoneModels.INRICO_T522A.toLowerCase()) || SMisc.getPhoneDetails(context).toLowerCase().contains(PhoneModels.INRICO_T522A_Tvh30.toLowerCase())) {
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_YELLOW_BT_UP);
                        } else {
                            SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SOS_BT_UP);
                        }
                        break;
                    case INRICO_199_BUTTON1_UP:
                        SMisc.notifyBroadcast(context, RuggearOldModule.RUGGEAR_SELECTOR_BT_UP);
                        break;
                }
            }
        }
    }
}
