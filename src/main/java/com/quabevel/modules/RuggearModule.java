/*
 * Translates hardware-button broadcasts from many device models into one shared set of app-level
 * button events. onReceive passes each Intent to handleIntent. handleIntent first sends actions
 * prefixed "quabevel." to a fixed map, then picks a per-model handler from the device model, then
 * falls back to a generic "android.intent.action." map and finally to RuggearOldModule. Each
 * handler switches on the action string and re-emits outer-class event names through
 * SMisc.notifyBroadcast, sometimes expanding one hardware signal into a down/up pair or delaying
 * the up. Static state is shared across handlers: prevChannelNumber turns absolute knob channels
 * into steps, selector_press alternates down and up for single-intent buttons, and
 * pressTimeSelector/releaseTimeSelector time selector holds.
 */
package com.quabevel.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;

import java.util.ArrayList;

/**
 * Every field and constant here is static, so the class acts as a namespace. The String constants
 * are the event names the receiver re-broadcasts, so listeners must match these exact string
 * values, not the constant names.
 */
public class RuggearModule {

    /**
     * Prefix for each handler's log tag; each method appends its own suffix, so handleIntent logs
     * under LOG_TAG + "_handleIntent".
     */
    private final static String LOG_TAG = RuggearModule.class.getCanonicalName();
    /**
     * Last channel number reported by a channel knob, shared by the T199, T526, T520_T620 and
     * RUGGEAR handlers. Because it starts at -1, the first knob report of the process compares as
     * greater for any non-negative channel and becomes GROUP_UP_REQUEST.
     */
    public static int prevChannelNumber = -1;

    /**
     * Button events come as _DOWN/_UP pairs. Handlers emit the _UP after the _DOWN, either from
     * two separate hardware intents, or back to back or with a delay when the hardware announces
     * the press with a single intent.
     */
    public static final String RUGGEAR_PINK_BT_DOWN = "RUGGEAR_PINK_BT_DOWN";
    public static final String RUGGEAR_PINK_BT_UP = "RUGGEAR_PINK_BT_UP";

    public static final String RUGGEAR_BLACK_BT_DOWN = "RUGGEAR_BLACK_BT_DOWN";
    public static final String RUGGEAR_BLACK_BT_UP = "RUGGEAR_BLACK_BT_UP";

    public static final String RUGGEAR_GREEN_BT_DOWN = "RUGGEAR_GREEN_BT_DOWN";
    public static final String RUGGEAR_GREEN_BT_UP = "RUGGEAR_GREEN_BT_UP";

    public static final String RUGGEAR_YELLOW_BT_DOWN = "RUGGEAR_YELLOW_BT_DOWN";
    public static final String RUGGEAR_YELLOW_BT_UP = "RUGGEAR_YELLOW_BT_UP";

    /**
     * Push-to-talk edges. No handler here builds a synthetic PTT pair, so the down and the up each
     * follow one hardware press or release signal.
     */
    public static final String RUGGEAR_PTT_BT_DOWN = "RUGGEAR_PTT_BT_DOWN";
    public static final String RUGGEAR_PTT_BT_UP = "RUGGEAR_PTT_BT_UP";

    /**
     * The SOS button has two vocabularies: the _BT_DOWN/_BT_UP edge pair and the ready-made
     * _SHORT_PRESS/_LONG_PRESS results. The T310, S100, S200, GP588 and T710A handlers send the
     * press results; every other handler that maps SOS sends edges.
     */
    public static final String RUGGEAR_SOS_BT_DOWN = "RUGGEAR_SOS_BT_DOWN";
    public static final String RUGGEAR_SOS_BT_UP = "RUGGEAR_SOS_BT_UP";
    public static final String RUGGEAR_SOS_SHORT_PRESS = "RUGGEAR_SOS_SHORT_PRESS";
    public static final String RUGGEAR_SOS_LONG_PRESS = "RUGGEAR_SOS_LONG_PRESS";

    /**
     * The constant name lacks the _IN_FOREGROUND suffix that its value carries, and listeners
     * receive the value, so a filter written from the name alone would not match. The
     * _IN_BACKGROUND twin is sent by the ESTALKY handler and for the TELO SPK.down action.
     */
    public static final String RUGGEAR_SELECTOR_SHORT_PRESS = "RUGGEAR_SELECTOR_SHORT_PRESS_IN_FOREGROUND";
    public static final String RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND = "RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND";

    /**
     * Named like the short press, so this value also ends in _IN_FOREGROUND. Selector press
     * results are sent as single events with no separate down or up.
     */
    public static final String RUGGEAR_SELECTOR_LONG_PRESS = "RUGGEAR_SELECTOR_LONG_PRESS_IN_FOREGROUND";
    public static final String RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND = "RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND";

    /**
     * Group stepping requests are one-shot events with no matching release; each mapped knob,
     * channel or button intent sends exactly one of them.
     */
    public static final String GROUP_DOWN_REQUEST = "GROUP_DOWN_REQUEST";
    public static final String GROUP_UP_REQUEST = "GROUP_UP_REQUEST";

    /**
     * Emitted here only by ProcessIntentForBELFONE, for its voice-dial key.
     */
    public static final String BLACKVIEW_PTT_DOWN = "BLACKVIEW_PTT_DOWN";
    public static final String BLACKVIEW_PTT_UP = "BLACKVIEW_PTT_UP";

    /**
     * Selector edges are used where the hardware reports press and release separately. Handlers
     * whose input already tells a short hold from a long one send the selector press results
     * instead.
     */
    public static final String RUGGEAR_SELECTOR_BT_DOWN = "RUGGEAR_SELECTOR_BT_DOWN";
    public static final String RUGGEAR_SELECTOR_BT_UP = "RUGGEAR_SELECTOR_BT_UP";
    /**
     * Emitted here only by ProcessIntentForInricoS100, for the left-button press.
     */
    public static final String RUGGEAR_GROUP_CHANGING_BT_DOWN = "RUGGEAR_GROUP_CHANGING_BT_DOWN";
    public static final String RUGGEAR_GROUP_CHANGING_BT_UP = "RUGGEAR_GROUP_CHANGING_BT_UP";

    /**
     * Compared in ProcessIntentForSAMSUNG with the two Integer extras of the hard-key report: the
     * first two against the report type, the last two against the key code.
     */
    public static final int SAMSUNG_KEY_ACTION_DOWN = 1;
    public static final int SAMSUNG_KEY_ACTION_UP = 2;
    public static final int SAMSUNG_KEYCODE_PTT = 1015;
    public static final int SAMSUNG_KEYCODE_EMERGENCY = 1079;

    /**
     * Receiver and static dispatcher. handleIntent is public and static, so callers can pass any
     * Context and Intent to it without going through onReceive. The per-model handlers are private
     * and are reached through handleIntent.
     */
    public static class RuggearReceiver extends BroadcastReceiver {

        // TalkPod S69
        public static final String TALKPOD_S69_PTT_DOWN = "android.intent.action.PTT.down";
        /**
         * Many device sections below declare the same action string under different names; this
         * one equals INTENT_ACTION_PTT_KEY_UP, INRICO_710_BUTTON_PTT_UP and UV350_PTT_UP, among
         * others. A switch cannot hold two case labels with equal values, so each handler names
         * one alias. What a shared string means depends on which handler handleIntent picks for
         * the model.
         */
        public static final String TALKPOD_S69_PTT_UP = "android.intent.action.PTT.up";
        public static final String TALKPOD_S69_SOS_DOWN = "android.intent.action.SOS.down";
        public static final String TALKPOD_S69_SOS_UP= "android.intent.action.SOS.up";

        public static final String BLACKVIEW_PTT_KEY_DOWN = "com.android.action.PTT_DOWN";
        public static final String BLACKVIEW_PTT_KEY_UP = "com.android.action.PTT_UP";

        /**
         * The upper-case SOS pair and the lower-case sos pair are different strings because a
         * switch on String compares exactly. ProcessIntentForIS530 handles the lower-case pair;
         * ProcessStandardIntents and the TELOX handler handle the upper-case one.
         */
        public static final String  INTENT_ACTION_SOS_KEY_UP = "android.intent.action.SOS.up";
        public static final String  INTENT_ACTION_SOS_KEY_DOWN = "android.intent.action.SOS.down";
        public static final String  INTENT_ACTION_SOS_KEY_UP2 = "android.intent.action.sos.up";
        public static final String  INTENT_ACTION_SOS_KEY_DOWN2 = "android.intent.action.sos.down";

        public static final String  INTENT_ACTION_PTT_KEY_UP = "android.intent.action.PTT.up";
        public static final String  INTENT_ACTION_PTT_KEY_DOWN = "android.intent.action.PTT.down";

        // INRICO T710A
        public static final String INRICO_710_BUTTON_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String INRICO_710_BUTTON_PTT_UP = "android.intent.action.PTT.up";

        public static final String INRICO_710_BUTTON1_UP = "com.android.extKey.one.up";   //side 1
        public static final String INRICO_710_BUTTON1_DOWN = "com.android.extKey.one.down";
        public static final String INRICO_710_OK_BUTTON_DOWN = "android.intent.action.ok.down"; // ok button short press -> SOS button
        public static final String INRICO_710_OK_BUTTON_LONGPRESS = "android.intent.action.ok.longpress"; // ok button long press -> SOS button
        /**
         * In the T710A handler, button 2 steps groups through its short and long press actions,
         * and button 1 gives selector edges. The button 2 down/up strings have no case there.
         */
        public static final String INRICO_710_BUTTON2_DOWN = "com.android.extKey.two.down";
        public static final String INRICO_710_BUTTON2_UP = "com.android.extKey.two.up";
        public static final String INRICO_710_BUTTON2_SHORTPRESS = "com.android.extKey.two.shortpress";
        public static final String INRICO_710_BUTTON2_LONGPRESS = "com.android.extKey.two.longpress";

        /**
         * Together these cover PTT, SOS, selector and group changing as press and release pairs.
         * In ProcessIntentForQuabevel the groupchanging pair becomes the one-shot
         * GROUP_UP_REQUEST/GROUP_DOWN_REQUEST instead of edges.
         */
        public static final String QUABEVEL_PTT_DOWN = "quabevel.ptt.down";
        public static final String QUABEVEL_PTT_UP = "quabevel.ptt.up";
        public static final String QUABEVEL_GROUPCHANGING_DOWN = "quabevel.groupchanging.down";
        public static final String QUABEVEL_GROUPCHANGING_UP = "quabevel.groupchanging.up";
        public static final String QUABEVEL_SELECTOR_DOWN = "quabevel.selector.down";
        public static final String QUABEVEL_SELECTOR_UP = "quabevel.selector.up";
        public static final String QUABEVEL_SOS_DOWN = "quabevel.sos.down";
        public static final String QUABEVEL_SOS_UP= "quabevel.sos.up";

        //ESTALKY
        public static final String ESTALKY_KNOB_BACKWARD = "com.android.action.KEYCODE_BACKWARD";
        /**
         * These knob strings equal TELO_TE390_KNOB_FORWARD/BACKWARD; on TELO models
         * ProcessIntentForTELO handles them with the same up/down meaning.
         */
        public static final String ESTALKY_KNOB_FORWARD = "com.android.action.KEYCODE_FORWARD_NEW";
        public static final String ESTALKY_KNOB_CONFIRMATION_CLICK = "com.android.action.KEYCODE_SURE";
        public static final String ESTALKY_KNOB_CONFIRMATION_DOUBLE_CLICK = "com.android.action.KEYCODE_DOUBLE_SURE";

        public static final String ESTALKY_KNOB_CONFIRMATION_LONG_PRESS = "com.android.action.KEYCODE_BACK";
        /**
         * ESTALKY_SOS_DOWN equals TELO_FUNC_DOWN ("android.intent.action.FUNC.down").
         * ProcessIntentForESTALKY treats it as an SOS press, while ProcessIntentForTELO treats it
         * as a selector down.
         */
        public static final String ESTALKY_SOS_DOWN = "android.intent.action.FUNC.down";
        public static final String ESTALKY_SOS_LONG_PRESS = "android.intent.action.FUNC_LONG_PRESS";

        //TELO
        public static final String TELO_FUNC_DOWN = "android.intent.action.FUNC.down";
        public static final String TELO_FUNC_UP = "android.intent.action.FUNC.up";
        public static final String TELO_FUNC_LONGPRESS = "android.intent.action.FUNC.longpress";
        /**
         * The P1 strings use "FUN" and the FUNC strings use "FUNC", so they are distinct actions;
         * ProcessIntentForTELO maps them to different selector events.
         */
        public static final String TELO_P1_DOWN = "android.intent.action.FUN.down";
        public static final String TELO_P1_UP = "android.intent.action.FUN.up";
        public static final String TELO_P1_LONGPRESS = "android.intent.action.FUN.longpress";
        public static final String TELO_P2_DOWN = "android.intent.action.FUN1.down";
        public static final String TELO_P2_UP = "android.intent.action.FUN1.up";
        public static final String TELO_P2_LONGPRESS = "android.intent.action.FUN1.longpress";

        public static final String TELO_TE390_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String TELO_TE390_PTT_UP = "android.intent.action.PTT.up";
        public static final String TELO_TE390_SOS_DOWN = "android.intent.action.SOS.down";
        public static final String TELO_TE390_SOS_UP = "android.intent.action.SOS.up";
        public static final String TELO_TE390_KNOB_FORWARD = "com.android.action.KEYCODE_FORWARD_NEW";
        public static final String TELO_TE390_KNOB_BACKWARD = "com.android.action.KEYCODE_BACKWARD";

        /**
         * These are the same strings as ANDROID_INTENT_ACTION_CHANNEL_UP/DOWN, which
         * ProcessIntentsForTELOX_M5_M6 also maps to group steps.
         */
        public static final String TELO_TE590P_CHANNELUP = "android.intent.action.CHANNELUP";
        public static final String TELO_TE590P_CHANNELDOWN = "android.intent.action.CHANNELDOWN";

        // to make a difference between foreground notification and background notification
        public static final String TELO_TE580_KNOB_UP_UP ="android.intent.action.CHANNELUP.up";
        public static final String TELO_TE580_KNOB_DOWN_UP ="android.intent.action.CHANNELDOWN.up";
        /**
         * SPK.down is the action mapped to the _IN_BACKGROUND selector short press, while FUN.down
         * gives the foreground one.
         */
        public static final String TELO_TE580_SELECTOR ="android.intent.action.SPK.down";

        public static final String TELO_T8_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String TELO_T8_PTT_UP = "android.intent.action.PTT.up";
        public static final String TELO_T8_SOS_DOWN = "android.intent.action.SOS.down";
        public static final String TELO_T8_SOS_UP = "android.intent.action.SOS.up";

        //INRICO
        public static final String INRICO_BUTTON1_DOWN = "android.intent.zrk.button1.down";
        /**
         * The zrk button and encoder strings are shared with the T320 section;
         * ProcessIntentForT320 steps up on encoder.n and down on encoder.p.
         */
        public static final String INRICO_BUTTON1_UP = "android.intent.zrk.button1.up";
        public static final String INRICO_BUTTON2_DOWN = "android.intent.zrk.button2.down";
        public static final String INRICO_BUTTON2_UP = "android.intent.zrk.button2.up";
        public static final String INRICO_KNOB_RIGTH = "android.intent.zrk.encoder.n";
        public static final String INRICO_KNOB_LEFT = "android.intent.zrk.encoder.p";

        //S100
        public static final String INRICO_S100_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String INRICO_S100_PTT_UP = "android.intent.action.PTT.up";
        /**
         * On models routed to the T310, S100, S200 and S300 handlers, the plain SOS.down string is
         * read as a finished short press and SOS.longpress as a long one, not as edges.
         */
        public static final String INRICO_S100_SOS_LONG_PRESS = "android.intent.action.SOS.longpress";
        public static final String INRICO_S100_SOS_SHORT_PRESS = "android.intent.action.SOS.down";
        /**
         * The S100 maps its left button to the group-changing edge and its right button to
         * selector edges.
         */
        public static final String INRICO_S100_GROUP_CHANGING_DOWN = "android.intent.action.left.down";
        public static final String INRICO_S100_GROUP_CHANGING_UP = "android.intent.action.left.up";
        public static final String INRICO_S100_SELECTOR_DOWN = "android.intent.action.right.down";
        public static final String INRICO_S100_SELECTOR_UP = "android.intent.action.right.up";



        //T320
        public static final String INRICO_T320_SOS_SHORT_PRESS = "android.intent.action.SOS.down";
        public static final String INRICO_T320_SOS_LONG_PRESS = "android.intent.action.SOS.longpress";
        public static final String INRICO_T320_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String INRICO_T320_PTT_UP = "android.intent.action.PTT.up";
        public static final String INRICO_T320_KNOB_RIGHT = "android.intent.zrk.encoder.n";
        public static final String INRICO_T320_KNOB_LEFT = "android.intent.zrk.encoder.p";
        public static final String INRICO_T320_BUTTON1_DOWN = "android.intent.zrk.button1.down";
        public static final String INRICO_T320_BUTTON1_UP = "android.intent.zrk.button1.up";
        public static final String INRICO_T320_BUTTON2_DOWN = "android.intent.zrk.button2.down";
        public static final String INRICO_T320_BUTTON2_UP = "android.intent.zrk.button2.up";

        public static final String INRICO_T310_SOS_LONG_PRESS = "android.intent.action.SOS.longpress";
        public static final String INRICO_T310_SOS_SHORT_PRESS = "android.intent.action.SOS.down";
        public static final String INRICO_T310_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String INRICO_T310_PTT_UP = "android.intent.action.PTT.up";

        // INRICO T199
        public static final String INRICO_199_PTT_DOWN = "com.dfl.a9.camdown";
        /**
         * The "com.dfl.a9.camdown"/"camup" pair serves as PTT in the T199, T526, T520_T620 and
         * S200 handlers alike.
         */
        public static final String INRICO_199_PTT_UP = "com.dfl.a9.camup";
        public static final String INRICO_199_BUTTON1_DOWN = "com.android.extKey.one.down";
        public static final String INRICO_199_BUTTON1_UP = "com.android.extKey.one.up";
        public static final String INRICO_199_BUTTON2_DOWN = "com.android.extKey.two.down";
        public static final String INRICO_199_BUTTON2_UP = "com.android.extKey.two.up";
        public static final String INRICO_199_BUTTON3_DOWN = "com.android.extKey.three.down";
        public static final String INRICO_199_BUTTON3_UP = "com.android.extKey.three.up";
        public static final String INRICO_199_BUTTON0_DOWN = "com.android.extKey.voice.down";
        public static final String INRICO_199_BUTTON0_UP = "com.android.extKey.voice.up";
        /**
         * The "com.dfl.knob" action carries the current channel in the int extra "frequencyNum".
         * The knob handlers turn it into a step by comparing it with prevChannelNumber.
         */
        public static final String INRICO_199_KNOB = "com.dfl.knob";

        //T196 & INRICO T526
        public static final String INRICO_526_PTT_DOWN = "com.dfl.a9.camdown";
        public static final String INRICO_526_PTT_UP = "com.dfl.a9.camup";
        public static final String INRICO_526_BUTTON1_DOWN = "com.android.extKey.one.down";
        public static final String INRICO_526_BUTTON1_UP = "com.android.extKey.one.up";
        public static final String INRICO_526_BUTTON2_DOWN = "com.android.extKey.two.down";
        public static final String INRICO_526_BUTTON2_UP = "com.android.extKey.two.up";
        public static final String INRICO_526_VOICEBUTTON_DOWN = "com.android.extKey.voice.down";
        public static final String INRICO_526_VOICEBUTTON_UP = "com.android.extKey.voice.up";
        public static final String INRICO_526_KNOB = "com.dfl.knob";

        //INRICO T520
        public static final String INRICO_520_KNOB_RIGTH = "android.intent.action.knob.right";
        /**
         * These equal ANDROID_INTENT_ACTION_KNOB_RIGHT/LEFT. ProcessIntentForInricoT520_T620 steps
         * up on right and down on left, while ProcessStandardIntents and the TELOX handler map
         * left up and right down. The direction therefore depends on which branch the model
         * reaches.
         */
        public static final String INRICO_520_KNOB_LEFT = "android.intent.action.knob.left";

        // INRICO T520 / T620
        public static final String INRICO_T520_BUTTON0_DOWN = "com.android.extKey.voice.down";
        public static final String INRICO_T520_BUTTON0_UP = "com.android.extKey.voice.up";

        //INRICO 522A
        public static final String INRICO_522_PTT_DOWN = "com.dfl.a9.camdown";
        public static final String INRICO_522_PTT_UP = "com.dfl.a9.camup";
        public static final String INRICO_522_BUTTON0_DOWN = "com.android.extKey.voice.down";
        public static final String INRICO_522_BUTTON0_UP = "com.android.extKey.voice.up";
        public static final String INRICO_522_BUTTON2_DOWN = "com.android.extKey.two.down";
        public static final String INRICO_522_BUTTON2_UP = "com.android.extKey.two.up";
        public static final String INRICO_522_KNOB = "com.dfl.knob";
        public static final String INRICO_522_KNOB_LEFT = "com.android.knob.sub";
        /**
         * ProcessIntentForInricoT520_T620 handles both the sub/add step actions and the
         * "com.dfl.knob" channel report.
         */
        public static final String INRICO_522_KNOB_RIGTH = "com.android.knob.add";

        //INRICO TM7/TM8/TM9
        public static final String INRICO_TM78_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String INRICO_TM78_PTT_UP = "android.intent.action.PTT.up";
        public static final String INRICO_TM78_SOS_DOWN = "android.intent.action.SOS.down";
        public static final String INRICO_TM78_SOS_UP= "android.intent.action.SOS.up";
        /**
         * The upper-case P1..P4 strings equal ANDROID_INTENT_ACTION_BTN_P1..P4. On TM-7PLUS and
         * TM9, the P1/P2 releases step groups, whereas ProcessStandardIntents maps P1 to selector
         * edges.
         */
        public static final String INRICO_TM78_BUTTON1_DOWN = "android.intent.action.P1.down";
        public static final String INRICO_TM78_BUTTON1_UP = "android.intent.action.P1.up";
        public static final String INRICO_TM78_BUTTON2_DOWN = "android.intent.action.P2.down";
        public static final String INRICO_TM78_BUTTON2_UP = "android.intent.action.P2.up";
        public static final String INRICO_TM78_BUTTON3_DOWN = "android.intent.action.P3.down";
        public static final String INRICO_TM78_BUTTON3_UP = "android.intent.action.P3.up";
        public static final String INRICO_TM78_BUTTON4_DOWN = "android.intent.action.P4.down";
        public static final String INRICO_TM78_BUTTON4_UP = "android.intent.action.P4.up";

        // 3288T
        public static final String INTENT_3288T_PTT_DOWN = "android.intent.action.ptt.down";
        public static final String INTENT_3288T_PTT_UP = "android.intent.action.ptt.up";
        /**
         * ProcessIntentFor3288T maps ptt, p1, p2 and the up/down d-pad presses; the centre, back
         * and d-pad release strings have no case there.
         */
        public static final String INTENT_3288T_OK_DOWN = "android.intent.action.center.dpad.down";
        public static final String INTENT_3288T_OK_UP = "android.intent.action.center.dpad.up";
        public static final String INTENT_3288T_UP_DOWN = "android.intent.action.up.dpad.down";
        public static final String INTENT_3288T_UP_UP = "android.intent.action.up.dpad.up";
        public static final String INTENT_3288T_DOWN_DOWN = "android.intent.action.down.dpad.down";
        public static final String INTENT_3288T_DOWN_UP = "android.intent.action.down.dpad.up";
        public static final String INTENT_3288T_BACK_DOWN = "android.intent.action.back.down";
        public static final String INTENT_3288T_BACK_UP = "android.intent.action.back.up";
        /**
         * p1/p2 equal ANDROID_INTENT_ACTION_P1/P2 in lower case. ProcessIntentFor3288T uses p1 for
         * SOS edges and p2 for selector edges.
         */
        public static final String INTENT_3288T_P1_DOWN = "android.intent.action.p1.down";
        public static final String INTENT_3288T_P1_UP = "android.intent.action.p1.up";
        public static final String INTENT_3288T_P2_DOWN = "android.intent.action.p2.down";
        public static final String INTENT_3288T_P2_UP = "android.intent.action.p2.up";

        // Inrico S200
        public static final String INRICO_S200_BUTTON0_DOWN = "com.android.extKey.voice.down";
        public static final String INRICO_S200_BUTTON0_UP = "com.android.extKey.voice.up";
        public static final String INRICO_S200_PTT_DOWN = "com.dfl.a9.camdown";
        public static final String INRICO_S200_PTT_UP = "com.dfl.a9.camup";
        public static final String INRICO_S200_BUTTON1_DOWN = "com.android.extKey.one.down";
        public static final String INRICO_S200_BUTTON1_UP = "com.android.extKey.one.up";
        public static final String INRICO_S200_BUTTON2_DOWN = "com.android.extKey.two.down";
        public static final String INRICO_S200_BUTTON2_UP = "com.android.extKey.two.up";
        /**
         * The S200 handler receives SOS as short or long press results; SOS.up has no case there.
         */
        public static final String INRICO_S200_SOS_LONG_PRESS = "android.intent.action.SOS.longpress";
        public static final String INRICO_S200_SOS_SHORT_PRESS = "android.intent.action.SOS.down";
        public static final String INRICO_S200_SOS_UP = "android.intent.action.SOS.up";

        // Inrico S300
        public static final String INRICO_S300_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String INRICO_S300_PTT_UP = "android.intent.action.PTT.up";
        public static final String INRICO_S300_SOS_LONG_PRESS = "android.intent.action.SOS.longpress";
        public static final String INRICO_S300_SOS_SHORT_PRESS = "android.intent.action.SOS.down";

        // Inrico T292
        public static final String INRICO_T292_PTT_DOWN = "unipro.hotkey.ptt.down";
        /**
         * The unipro hotkey strings are shared by the T292, BELFONE, GP-588, H-28Y and A760L
         * sections, with a different meaning in each handler. For example, "unipro.hotkey.p2.down"
         * is a BELFONE pink press but starts the A760L selector timing.
         */
        public static final String INRICO_T292_PTT_UP = "unipro.hotkey.ptt.up";
        public static final String INRICO_T292_SOS_LONG_PRESS = "android.intent.action.SOS.longpress";
        public static final String INRICO_T292_SOS_SHORT_PRESS = "android.intent.action.SOS.down";
        public static final String INRICO_T292_F1_SHORT_PRESS = "unipro.hotkey.p2.shortpress";
        public static final String INRICO_T292_F1_LONG_PRESS = "unipro.hotkey.p2.longpress";
        public static final String INRICO_T292_F2_SHORT_PRESS = "unipro.hotkey.p3.shortpress";
        public static final String INRICO_T292_F2_LONG_PRESS = "unipro.hotkey.p3.longpress";
        public static final String INRICO_T292_MENU_DOWN = "unipro.hotkey.menu.down";
        public static final String INRICO_T292_MENU_UP = "unipro.hotkey.menu.up";


        /**
         * P1, P2, P3 and menu become black, pink, yellow and green button edges, and voice dial
         * becomes the BLACKVIEW_PTT pair.
         */
        public static final String BELFONE_PTT_DOWN = "unipro.hotkey.ptt.down";
        public static final String BELFONE_PTT_UP = "unipro.hotkey.ptt.up";
        public static final String BELFONE_P1_DOWN = "unipro.hotkey.p1.down";
        public static final String BELFONE_P1_UP = "unipro.hotkey.p1.up";
        public static final String BELFONE_P2_DOWN = "unipro.hotkey.p2.down";
        public static final String BELFONE_P2_UP = "unipro.hotkey.p2.up";
        public static final String BELFONE_P3_DOWN = "unipro.hotkey.p3.down";
        public static final String BELFONE_P3_UP = "unipro.hotkey.p3.up";
        public static final String BELFONE_SOS_DOWN = "unipro.hotkey.sos.down";
        public static final String BELFONE_SOS_UP = "unipro.hotkey.sos.up";
        public static final String BELFONE_VOICE_DIAL_DOWN = "unipro.hotkey.vb.down";
        public static final String BELFONE_VOICE_DIAL_UP = "unipro.hotkey.vb.up";
        public static final String BELFONE_MENU_DOWN = "unipro.hotkey.menu.down";
        public static final String BELFONE_MENU_UP = "unipro.hotkey.menu.up";

        // generic button, knob and channel intents
        public static final String ANDROID_INTENT_ACTION_BTN_P1_DOWN = "android.intent.action.P1.down";
        /**
         * Two spellings coexist: upper-case P (the BTN_ names) and lower-case p. Because switches
         * compare exactly, ProcessStandardIntents lists both spellings for P1 and P2, while
         * ProcessIntentsForTELOX_M5_M6 lists only the lower-case forms.
         */
        public static final String ANDROID_INTENT_ACTION_BTN_P1_UP = "android.intent.action.P1.up";
        public static final String ANDROID_INTENT_ACTION_BTN_P2_DOWN = "android.intent.action.P2.down";
        public static final String ANDROID_INTENT_ACTION_BTN_P2_UP = "android.intent.action.P2.up";
        public static final String ANDROID_INTENT_ACTION_BTN_P3_DOWN = "android.intent.action.P3.down";
        public static final String ANDROID_INTENT_ACTION_BTN_P3_UP = "android.intent.action.P3.up";
        public static final String ANDROID_INTENT_ACTION_BTN_P4_DOWN = "android.intent.action.P4.down";
        public static final String ANDROID_INTENT_ACTION_BTN_P4_UP = "android.intent.action.P4.up";
        public static final String ANDROID_INTENT_ACTION_P1_DOWN = "android.intent.action.p1.down";
        public static final String ANDROID_INTENT_ACTION_P1_UP = "android.intent.action.p1.up";
        public static final String ANDROID_INTENT_ACTION_P2_DOWN = "android.intent.action.p2.down";
        public static final String ANDROID_INTENT_ACTION_P2_UP = "android.intent.action.p2.up";
        public static final String ANDROID_INTENT_ACTION_P3_DOWN = "android.intent.action.p3.down";
        public static final String ANDROID_INTENT_ACTION_P3_UP = "android.intent.action.p3.up";
        public static final String ANDROID_INTENT_ACTION_P4_DOWN = "android.intent.action.p4.down";
        public static final String ANDROID_INTENT_ACTION_P4_UP = "android.intent.action.p4.up";
        public static final String ANDROID_INTENT_ACTION_MAP_DOWN = "android.intent.action.MAP.down";
        public static final String ANDROID_INTENT_ACTION_MAP_UP = "android.intent.action.MAP.up";
        public static final String ANDROID_INTENT_ACTION_CHANNEL_DOWN = "android.intent.action.CHANNELDOWN";
        public static final String ANDROID_INTENT_ACTION_CHANNEL_UP = "android.intent.action.CHANNELUP";
        public static final String ANDROID_INTENT_ACTION_KNOB_LEFT = "android.intent.action.knob.left";
        public static final String ANDROID_INTENT_ACTION_KNOB_RIGHT = "android.intent.action.knob.right";


        // ETERA
        public static final String ETERA_MUTE_UP = "android.intent.action.MUTE.on";
        /**
         * The ETERA handler maps MUTE.on to the yellow release and MUTE.off to the yellow press.
         */
        public static final String ETERA_MUTE_DOWN = "android.intent.action.MUTE.off";
        public static final String ETERA_CALL_UP = "android.intent.action.call.up";
        public static final String ETERA_CALL_DOWN = "android.intent.action.call.down";
        /**
         * The channel .up strings equal the TELO_TE580 knob strings. The ETERA handler steps only
         * on these releases, so the .down strings fall to its default.
         */
        public static final String ETERA_980_CHANNEL_UP_UP= "android.intent.action.CHANNELUP.up";
        public static final String ETERA_980_CHANNEL_UP_DOWN= "android.intent.action.CHANNELUP.down";
        public static final String ETERA_980_CHANNEL_DOWN_UP= "android.intent.action.CHANNELDOWN.up";
        public static final String ETERA_980_CHANNEL_DOWN_DOWN= "android.intent.action.CHANNELDOWN.down";


        // TalkPod N50
        public static final String TALKPOD_PTT_PRESS = "com.talkpod.ptt.down";
        /**
         * ProcessIntentForTALKPOD folds side button 2 into SOS and side button 1 into the
         * selector, with the channel left/right actions stepping groups.
         */
        public static final String TALKPOD_PTT_RELEASE = "com.talkpod.ptt.up";
        public static final String TALKPOD_SIDE1_DOWN = "com.talkpod.b1.down";
        public static final String TALKPOD_SIDE1_UP = "com.talkpod.b1.up";
        public static final String TALKPOD_SIDE1_LONG = "com.talkpod.b1.long";
        public static final String TALKPOD_SIDE2_DOWN = "com.talkpod.b2.down";
        public static final String TALKPOD_SIDE2_UP = "com.talkpod.b2.up";
        public static final String TALKPOD_SIDE2_LONG = "com.talkpod.b2.long";
        public static final String TALKPOD_SOS_CLICK = "com.talkpod.sos.down";
        public static final String TALKPOD_SOS_UP = "com.talkpod.sos.up";
        public static final String TALKPOD_SOS_LONG_PRESS = "com.talkpod.sos.long";
        public static final String TALKPOD_KNOB_FOWRARD = "com.talkpod.channel.right";
        public static final String TALKPOD_KNOB_BACKWARD = "com.talkpod.channel.left";

        /**
         * Hard-key report broadcast. The key and whether it went down or up arrive as Integer
         * extras, which ProcessIntentForSAMSUNG decodes.
         */
        public static final String SAMSUNG_XCOVER_KEY = "com.samsung.android.knox.intent.action.HARD_KEY_REPORT";


        // CROSSCALL CORE X4
        public static final String CROSSCALL_CORE_X4_KEY_DOWN_PRESS = "android.intent.action.FUNCTION_KEY_DOWN_PRESSED"; // PTT down
        public static final String CROSSCALL_CORE_X4_KEY_DOWN_PRESS_EMERGENCY = "android.intent.action.FUNCTION_KEY1_DOWN_PRESSED"; // emergency down
        public static final String CROSSCALL_CORE_X4_SHORT_PRESS_PTT = "android.intent.action.FUNCTION_KEY_SHORT_PRESSED"; // PTT short press, not used
        public static final String CROSSCALL_CORE_X4_SHORT_PRESS_EMERGENCY = "android.intent.action.FUNCTION_KEY1_SHORT_PRESSED"; // emergency short press
        public static final String CROSSCALL_CORE_X4_LONG_PRESS_EMERGENCY = "android.intent.action.FUNCTION_KEY1_LONG_PRESSED"; // emergency long press
        public static final String CROSSCALL_CORE_X4_LONG_PRESS_PTT = "android.intent.action.FUNCTION_KEY_LONG_PRESSED"; // PTT long press, not used
        public static final String CROSSCALL_CORE_X4_RELEASE_PTT = "android.intent.action.FUNCTION_KEY_RELEASED"; // PTT release
        public static final String CROSSCALL_CORE_X4_RELEASE_EMERGENCY = "android.intent.action.FUNCTION_KEY1_RELEASED"; // emergency release

        // BOX-CHIP
        public static final String BOXCHIP_S700_DMR_PTT_DOWN = "com.dfl.s02.pttDown";
        public static final String BOXCHIP_S700_DMR_PTT_UP = "com.dfl.s02.pttup";
        public static final String BOXCHIP_S700_POC_KNOB_LEFT = "android.intent.action.pttUp.down";
        public static final String BOXCHIP_S700_POC_KNOB_RIGTH = "android.intent.action.pttDown.down";
        public static final String BOXCHIP_S700_DMR_KNOB_LEFT = "android.intent.action.volumeUpKey.down";
        public static final String BOXCHIP_S700_DMR_KNOB_RIGTH = "android.intent.action.volumeDownKey.down";
        public static final String BOXCHIP_S700_SOS_DOWN = "android.intent.action.BSOS.down";
        public static final String BOXCHIP_S700_SOS_UP= "android.intent.action.BSOS.up";

        /**
         * These key intents are generic: the action names the source, the int extra "keycode"
         * names the key, and "action" gives the edge. HYTERA_KEYEVENT_ACTION and
         * HYTERA_KEYEVENT_ACTION_PNC380 are the same string, as are
         * HYTERA_ACCESSIBILITY_KEYEVENT_ACTION and HYTERA_KEYEVENT_ACTION_PNC550.
         */
        public static final String HYTERA_KEYEVENT_ACTION = "key.intent.action.onkeyevent";
        public static final String HYTERA_SMART_KEY_LONG_PRESS ="key.intent.action.smartkey.longdefine";
        public static final String HYTERA_SMART_KEY_SHORT_PRESS= "key.intent.action.smartkey.shortdefine";

        public static final String HYTERA_KEYEVENT_ACTION_PNC550 = "com.meigsmart.meigkeyaccessibility.onkeyevent";
        public static final String HYTERA_KEYEVENT_ACTION_PNC380 = "key.intent.action.onkeyevent";

        public static final String HYTERA_ACCESSIBILITY_KEYEVENT_ACTION="com.meigsmart.meigkeyaccessibility.onkeyevent";

        // CYRUS
        public static final String CYRUS_PTT = "com.cyrus.intent.action.PTT_BUTTON";
        /**
         * Except for PTT, whose KeyEvent extra carries the edge, these actions come one per button
         * use. The Cyrus handler pairs the SOS edges itself and alternates the selector edges.
         */
        public static final String CYRUS_SELECTOR = "com.cyrus.intent.action.FPB_Button_2";
        public static final String CYRUS_SOS_ASSIGNED_TO_PHONE_UP = "cyrus.intent.action.SOS";
        public static final String CYRUS_SOS_UP = "android.intent.action.SOS";
        public static final String CYRUS_FREE_UP = "com.cyrus.intent.action.FPB_Button";

        //KIRISUN
        public static final String KIRISUN_W60_65_PTT_UP = "android.intent.action.EXT_PTT.up";
        /**
         * ProcessIntentForKIRISUN maps the EXT_PTT pair to PTT edges.
         */
        public static final String KIRISUN_W60_65_PTT_DOWN = "android.intent.action.EXT_PTT.down";
        public static final String KIRISUN_W60_65_KNOB = "com.dfl.knob";

        // RUGGEAR RG760
        public static final String RG760_TOP_KNOB = "android.intent.action.MAIN cat";
        /**
         * The RG760 knob actions carry the channel in the int extra "id". ProcessIntentForRUGGEAR
         * compares it with prevChannelNumber in the same way the other handlers compare
         * "frequencyNum".
         */
        public static final String RG760_BOTTOM_KNOB = "android.intent.action.PTT.CHANNEL";
        public static final String RG760_INTENT_ACTION_SOS_KEY_UP = "android.intent.action.SOS_BUTTON";

        // UV350
        public static final String UV350_PTT_DOWN = "android.intent.action.PTT.down";
        public static final String UV350_PTT_UP = "android.intent.action.PTT.up";
        public static final String UV350_SOS_DOWN = "android.intent.action.SOS.down";
        public static final String UV350_SOS_UP= "android.intent.action.SOS.up";

        // GP-588
        public static final String GP588_PTT_DOWN = "unipro.hotkey.ptt.down";
        public static final String GP588_PTT_UP = "unipro.hotkey.ptt.up";
        /**
         * ProcessIntentForGP588 uses the up d-pad as the selector, the down d-pad press as a
         * group-down step, and the back key's down/long actions as SOS short and long presses.
         */
        public static final String GP588_P1_DOWN = "unipro.hotkey.up.dpad.down";
        public static final String GP588_P1_UP = "unipro.hotkey.up.dpad.up";
        public static final String GP588_P1_LONG = "unipro.hotkey.up.dpad.long";
        public static final String GP588_P2_DOWN = "unipro.hotkey.down.dpad.down";
        public static final String GP588_P2_UP = "unipro.hotkey.down.dpad.up";
        public static final String GP588_P2_LONG = "unipro.hotkey.down.dpad.long";
        public static final String GP588_SOS_SHORT = "unipro.hotkey.back.down";
        public static final String GP588_SOS_LONG = "unipro.hotkey.back.long";

        // H-28Y
        public static final String H28Y_PTT_DOWN = "unipro.hotkey.ptt.down";
        public static final String H28Y_PTT_UP = "unipro.hotkey.ptt.up";
        public static final String H28Y_SOS_DOWN = "unipro.hotkey.sos.down";
        public static final String H28Y_SOS_UP= "unipro.hotkey.sos.up";
        public static final String H28Y_SELECTOR_DOWN = "unipro.hotkey.vb.down";
        public static final String H28Y_SELECTOR_UP= "unipro.hotkey.vb.up";
        /**
         * The group-changing pair is two separate presses, right d-pad and left d-pad, not a press
         * and release of one key; ProcessIntentForH28Y sends a group step for each.
         */
        public static final String H28Y_GROUPCHANGING_DOWN = "unipro.hotkey.right.dpad.down";
        public static final String H28Y_GROUPCHANGING_UP= "unipro.hotkey.left.dpad.down";

        /**
         * Toggle shared by the Cyrus selector and the T520/T620 voice button. True means the next
         * single-intent report becomes a selector down, and false an up. It starts true, so the
         * first report after process start is a down.
         */
        private static boolean selector_press = true;


        // ABELL
        public static final String ABELL_PTT_DOWN = "unipro.hotkey.ptt.down";
        public static final String ABELL_PTT_UP = "unipro.hotkey.ptt.up";  // PTT button
        /**
         * ProcessIntentForAbell_A760L maps the PTT and SOS edges, times P2 to detect a long
         * selector press, and steps groups down on the P3 press. The LONG, P1, knob, d-pad and
         * back strings have no case there.
         */
        public static final String ABELL_PTT_LONG = "unipro.hotkey.ptt.long";
        public static final String ABELL_P1_DOWN = "unipro.hotkey.p1.down";  // FN button
        public static final String ABELL_P1_UP = "unipro.hotkey.p1.up";      // FN button
        public static final String ABELL_P1_LONG = "unipro.hotkey.p1.long";
        public static final String ABELL_P2_DOWN = "unipro.hotkey.p2.down";   // selector button down
        public static final String ABELL_P2_UP = "unipro.hotkey.p2.up";
        public static final String ABELL_P2_LONG = "unipro.hotkey.p2.long";
        public static final String ABELL_P3_DOWN = "unipro.hotkey.p3.down"; // group changing button
        public static final String ABELL_P3_UP = "unipro.hotkey.p3.up";
        public static final String ABELL_P3_LONG = "unipro.hotkey.p3.long";
        public static final String ABELL_SOS_DOWN = "unipro.hotkey.sos.down";  // SOS button
        public static final String ABELL_SOS_UP = "unipro.hotkey.sos.up";  // SOS button
        public static final String ABELL_SOS_LONG = "unipro.hotkey.sos.long";
        public static final String ABELL_KNOB_CLOCKWISE = "unipro.hotkey.volume.up"; // group changing knob
        public static final String ABELL_KNOB_ANTICLOCKWISE = "unipro.hotkey.volume.down"; // group changing knob

        public static final String ABELL_DPAD_DOWN = "unipro.hotkey.center.dpad.down"; // ok button in the middle of the cross navigation buttons
        public static final String ABELL_DPAD_UP = "unipro.hotkey.center.dpad.up"; // ok button in the middle of the cross navigation buttons
        public static final String ABELL_BACK_DOWN = "unipro.hotkey.back.down"; // return (back) button
        public static final String ABELL_BACK_UP = "unipro.hotkey.bak.up"; // return (back) button

        /**
         * Start time of the current selector hold, from System.currentTimeMillis, or 0 when no
         * hold is recorded. The A760L and both PNC handlers share it and reset it to 0 after each
         * release.
         */
        static private long pressTimeSelector;
        /**
         * Release time of the last selector hold. It is read only inside the release branch that
         * sets it, and it is reset to 0 together with the start time.
         */
        static private long releaseTimeSelector;

        /**
         * Logs each received intent through SDebug.Error and hands it to handleIntent; the
         * receiver sets no result for the sender.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            SDebug.Error(LOG_TAG + "_onReceive", "intent: " + intent);
            handleIntent(context, intent);
        }

        /**
         * Routes one intent to a single handler. The first matching branch wins and later branches
         * are not tried, so the order below decides which map a model gets. A handler that does
         * not know the action only logs it and does not pass it on to ProcessStandardIntents or
         * RuggearOldModule. The one exception is ProcessIntentForInricoT522A, which forwards
         * unknown actions to ProcessIntentForInricoT520_T620.
         */
        public static void handleIntent(Context context, Intent intent){
            final String TAG = LOG_TAG + "_handleIntent";

            // The action must be non-null: it is lower-cased below without a check, and the chosen
            // handler switches on it.
            String action = intent.getAction();
            SDebug.Error(TAG, "intent: " + intent + " | action: " + action);

            // The "quabevel." prefix is checked before any model test, so these app-defined
            // actions behave the same on every device. The test is case-insensitive, but
            // ProcessIntentForQuabevel matches the lower-case constants exactly.
            if (action.toLowerCase().startsWith("quabevel.")) {
                ProcessIntentForQuabevel(context, intent);
            }
            else if (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // The model tests run in order. Each anonymous ArrayList subclass is built anew
                // for every intent, and how a model name matches is decided inside SMisc.
                add("SOTEN_XL01A");
                add("T199-EM30");
            }})) {
                // SOTEN_XL01A shares the T199 key map.
                ProcessIntentForT199(context, intent);
            }
            else if (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // All three names use the Cyrus map, including its static selector toggle.
                add("CM17");
                add("CS22XA");
                add("CS45XA");
            }})) {
                ProcessIntentForCyrus(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("HF")) {
                // The model "HF" uses the T292 key map.
                ProcessIntentForT292(context, intent);
            }
            else if  (SMisc.isSpecifiedPhoneModel("T320")) {
                ProcessIntentForT320(context, intent);
            }
            else if  (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // These two names reach the T522A handler, which handles the voice-button press
                // and release as separate edges before delegating to the T520/T620 map.
                add("T522A");
                add("Tvh30");
            }})) {
                ProcessIntentForInricoT522A(context, intent);
            }
            else if  (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // T520 and T620 get the map in which the voice-button release alone is turned into
                // alternating selector edges.
                add("T520");
                add("T620");
            }})) {
                ProcessIntentForInricoT520_T620(context, intent);
            }
            else if  (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // The five N-series names share ProcessIntentForTALKPOD.
                add("N5");
                add("N50");
                add("N56");
                add("N57");
                add("N59");
            }})) {
                ProcessIntentForTALKPOD(context, intent);
            }
            else if  (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // The seven names share ProcessIntentForTELO, so an action defined for one of
                // them, such as the TE580 SPK.down, is honoured on the others as well.
                add("TE390");
                add("TE580");
                add("TE300");
                add("TE320");
                add("TE620");
                add("TE590P");
                add("T8");
            }})) {
                ProcessIntentForTELO(context, intent);
            }
            else if  (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // TM-7PLUS and TM9 use the TM7_8_9 map, in which the P1/P2 releases step groups.
                add("TM-7PLUS");
                add("TM9");
            }})) {
                ProcessIntentForInricoTM7_8_9(context, intent);
            }
            else if  (SMisc.isSpecifiedPhoneModel("S200")) {
                // S200, S300 and T310 have separate handlers even though they share the SOS.down
                // and SOS.longpress strings, because each maps those strings to different events.
                ProcessIntentForInricoS200(context, intent);
            }
            else if  (SMisc.isSpecifiedPhoneModel("S300")) {
                ProcessIntentForInricoS300(context, intent);
            }
            else if  (SMisc.isSpecifiedPhoneModel("T310")) {
                ProcessIntentForInricoT310(context, intent);
            }
            else if  (SMisc.isSpecifiedPhoneModel("PU1Z")) {
                // The model "PU1Z" uses the S100 map.
                ProcessIntentForInricoS100(context, intent);
            }
            else if  (SMisc.isSpecifiedPhoneModel("T196")) {
                // The model "T196" uses the T526 map.
                ProcessIntentForT526(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("PNC 370")) {
                // PNC 370, spelled with a space, has its own handler, which steps groups on
                // release of key 133; the PNC380 branch below steps on press of key 134 or a
                // missing key code.
                ProcessIntentForHYTERA_PNC370(context, intent);
            }
            else if (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // Both spellings of the PNC380 name are listed, and PNC550 shares the handler, so
                // its accessibility key-event action is parsed the same way.
                add("PNC380");
                add("PNC 380");
                add("PNC550");
              }})) {
                ProcessIntentForHYTERA_PNC380(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("A760L")) {
                // The A760L handler times its selector key itself and sends only a long-press
                // result.
                ProcessIntentForAbell_A760L(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("IS530")) {
                // The IS530 map expects the lower-case sos strings; the upper-case SOS actions
                // fall to its default.
                ProcessIntentForIS530(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("H-28Y")) {
                ProcessIntentForH28Y(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("3288T")) {
                ProcessIntentFor3288T(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("S69")) {
                ProcessIntentForTalkPodS69(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("UV350")) {
                ProcessIntentForUV350(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("GP-588")) {
                ProcessIntentForGP588(context, intent);
            }
            else if (SMisc.isInSpecifiedPhoneModels(new ArrayList<String>() {{
                // M5 and M6 use the TELOX map, which covers PTT, SOS, P2 and the channel and knob
                // intents.
                add("M5");
                add("M6");
            }})) {
                ProcessIntentsForTELOX_M5_M6(context, intent);
            }
            else if (SMisc.isSpecifiedPhoneModel("T710A")) {
                // T710A is the last model branch; actions its map does not name are only logged.
                ProcessIntentsForInrico710A(context, intent);
            }

                /// DO NOT ADD MORE elseif AFTER THIS
            else if (action.toLowerCase().startsWith("android.intent.action.")) {
                // This branch catches any unlisted model whose action starts with
                // "android.intent.action." in any letter case. Model branches must stay above it:
                // many device actions share this prefix, so a model test placed after it would
                // never see them.
                ProcessStandardIntents(context, intent);
            }

            else {
                //default processing
                SDebug.Error(TAG, Build.MODEL + " is not processed here ");
                // Reached for actions of unlisted models that carry neither the "quabevel." nor
                // the "android.intent.action." prefix; they go to RuggearOldModule's handler with
                // the same context and intent.
                RuggearOldModule.RuggearReceiver.handleIntent(context, intent);
            }
        }


        /**
         * Maps T199 actions: the camdown/camup pair to PTT edges, button 3 to yellow, button 2 to
         * SOS, button 1 to selector edges, the voice button to pink, and the knob's channel report
         * to a group step.
         */
        private static void ProcessIntentForT199(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForT199";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_199_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INRICO_199_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case INRICO_199_BUTTON3_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_YELLOW_BT_UP);
                    break;

                case INRICO_199_BUTTON3_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_YELLOW_BT_DOWN);
                    break;

                case INRICO_199_BUTTON2_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;
                case INRICO_199_BUTTON2_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case INRICO_199_BUTTON1_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;
                case INRICO_199_BUTTON1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case INRICO_199_BUTTON0_DOWN:  //PINK TOP BUTTON down and UP
                    SMisc.notifyBroadcast(context, RUGGEAR_PINK_BT_DOWN);
                    break;

                // The release emits a pink down immediately before the pink up, so a full press
                // and release produces PINK_BT_DOWN, PINK_BT_DOWN, PINK_BT_UP in that order.
                case INRICO_199_BUTTON0_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PINK_BT_DOWN);
                    SMisc.notifyBroadcast(context, RUGGEAR_PINK_BT_UP);
                    break;

                case INRICO_199_KNOB:
                    // the knob reports a channel number, the direction comes from the previous one
                    try {
                        // Trace with prevChannelNumber at -1: frequencyNum 5 gives 5 < -1 false,
                        // so GROUP_UP_REQUEST is sent and prev becomes 5. Then 4 gives 4 < 5, so
                        // GROUP_DOWN_REQUEST. Then 4 again is not smaller, so GROUP_UP_REQUEST. An
                        // intent without the extra sends nothing and leaves prev unchanged.
                        if (intent.hasExtra("frequencyNum")) {
                            // Thanks to hasExtra, the default 0 is not used for a missing extra.
                            // An extra of another type does read as 0, because getIntExtra returns
                            // the default in that case, and 0 is then compared like any channel.
                            int channel_number = intent.getIntExtra("frequencyNum", 0);
                            if (channel_number < prevChannelNumber)
                                SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                            else
                                SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);

                            // Stored after the broadcast. The field is shared with the other knob
                            // handlers, so the last report from any of them is the baseline for
                            // the next comparison.
                            prevChannelNumber = channel_number;
                        }
                    } catch (Exception ex) {
                        // The exception is logged and swallowed. No group step is sent, and
                        // prevChannelNumber keeps its old value if the failure came before the
                        // assignment.
                        SDebug.Error("Exception on INRICO_199_KNOB " + ex.toString());
                    }
                    break;

                default:
                    // Unknown actions are logged and dropped; nothing is forwarded to the generic
                    // or old handlers.
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Maps T292 hotkeys. PTT gives edges, SOS short press is reused as the pink button, SOS
         * long press gives delayed SOS edges, the F1/F2 short and long presses become selector
         * results and group or black events, and menu down gives a green event.
         */
        private static void ProcessIntentForT292(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForT292";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_T292_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;
                case INRICO_T292_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;
                // A long press is the only SOS signal, so the handler builds both edges itself:
                // the down at once, and the up through notifyBroadcastWithDelay with a delay
                // argument of 2000.
                case INRICO_T292_SOS_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcastWithDelay(context, RUGGEAR_SOS_BT_UP, 2000);
                    break;
                // A short SOS press maps to the pink button, not to SOS, and is sent as an
                // immediate down/up pair.
                case INRICO_T292_SOS_SHORT_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_PINK_BT_DOWN);
                    SMisc.notifyBroadcast(context, RUGGEAR_PINK_BT_UP);
                    break;

                // F1 gives the selector press results. F2 short press steps groups down, and F2
                // long press sends only a black down.
                case INRICO_T292_F1_SHORT_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_SHORT_PRESS);
                    break;
                case INRICO_T292_F1_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_LONG_PRESS);
                    break;
                case INRICO_T292_F2_SHORT_PRESS:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;
                case INRICO_T292_F2_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_BLACK_BT_DOWN);
                    break;
                case INRICO_T292_MENU_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_GREEN_BT_UP);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * These buttons mostly send one intent per use, so the handler either pairs the SOS edges
         * itself, reads the PTT edge from a KeyEvent extra, or alternates selector edges through
         * selector_press. Unknown actions are dropped without the log line the other per-model
         * handlers write.
         */
        private static void ProcessIntentForCyrus(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForCyrus";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                // Both SOS actions are named as releases, so the handler sends SOS down and then
                // up back to back to give listeners a complete press.
                case CYRUS_SOS_UP:
                case CYRUS_SOS_ASSIGNED_TO_PHONE_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;
                case CYRUS_PTT:
                    try {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            // Logs every extra for diagnosis. The inner catch keeps one failing
                            // value from ending the loop or skipping the PTT decision below.
                            for (String key : extras.keySet()) {
                                try {
                                    SDebug.Error(TAG, "CYRUS_CS22XA_PTT key: " + key);
                                    SDebug.Error(TAG, "CYRUS_CS22XA_PTT: value: " + extras.get(key));
                                } catch (Exception ex) {
                                    SDebug.Error(TAG, "CYRUS_CS22XA_PTT Ex: " + ex.toString());
                                }
                            }

                            // The edge comes from the standard KEY_EVENT extra: ACTION_DOWN
                            // becomes PTT down, and any other action value becomes PTT up. If the
                            // extra is not a KeyEvent, the cast throws, the outer catch logs it,
                            // and nothing is sent.
                            if (extras.get("android.intent.extra.KEY_EVENT") != null) {
                                boolean isDown = ((KeyEvent) (extras.get("android.intent.extra.KEY_EVENT"))).getAction() == KeyEvent.ACTION_DOWN;
                                SMisc.notifyBroadcast(context, isDown ? RUGGEAR_PTT_BT_DOWN : RUGGEAR_PTT_BT_UP);
                            }
                        }
                    } catch (Exception ex) {
                        SDebug.Error("Exception on RG760_KNOB " + ex.toString());
                    }
                    break;
                case CYRUS_SELECTOR:
                case CYRUS_FREE_UP:
                    // the button sends a single intent, so down and up alternate
                    if (selector_press) {
                        // From process start, the first intent sends SELECTOR_BT_DOWN and sets the
                        // flag false, and the second sends SELECTOR_BT_UP and sets it true. The
                        // flag is the static shared with ProcessIntentForInricoT520_T620, so both
                        // handlers continue the same alternation.
                        SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                        selector_press = false;
                    }
                    else {
                        SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                        selector_press = true;
                    }
                    break;

                // Unmatched actions fall here and are ignored without logging.
                default:
                    //ignore
            }
        }

        /**
         * Maps T320 actions: PTT edges, SOS short press as an immediate down/up pair, SOS long
         * press as a down plus a delayed up, encoder steps, and button 1 as selector edges. The
         * button 2 strings have no case.
         */
        private static void ProcessIntentForT320(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForT320";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_T320_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case INRICO_T320_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INRICO_T320_SOS_SHORT_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                // The up is handed to notifyBroadcastWithDelay with 2000, so the long press
                // reaches listeners as a down followed later by an up, while the short press above
                // sends both at once.
                case INRICO_T320_SOS_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcastWithDelay(context, RUGGEAR_SOS_BT_UP, 2000);
                    break;

                // Encoder n steps groups up and encoder p steps them down; each intent is one
                // step.
                case INRICO_T320_KNOB_RIGHT:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                case INRICO_T320_KNOB_LEFT:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                case INRICO_T320_BUTTON1_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case INRICO_T320_BUTTON1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Maps the BELFONE_* hotkeys. PTT, SOS and menu give their edges, P1/P2/P3 give black,
         * pink and yellow edges, and voice dial gives the BLACKVIEW_PTT pair.
         */
        private static void ProcessIntentForBELFONE(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForBELFONE";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case BELFONE_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;
                case BELFONE_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;
                case BELFONE_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;
                case BELFONE_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;
                case BELFONE_VOICE_DIAL_DOWN:
                    SMisc.notifyBroadcast(context, BLACKVIEW_PTT_DOWN);
                    break;
                case BELFONE_VOICE_DIAL_UP:
                    SMisc.notifyBroadcast(context, BLACKVIEW_PTT_UP);
                    break;
                case BELFONE_P1_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_BLACK_BT_DOWN);
                    break;
                case BELFONE_P1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_BLACK_BT_UP);
                    break;

                case BELFONE_P2_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PINK_BT_DOWN);
                    break;
                // The P2 release sends a pink down just before the pink up, so a full press
                // produces down, down, up.
                case BELFONE_P2_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PINK_BT_DOWN);
                    SMisc.notifyBroadcast(context, RUGGEAR_PINK_BT_UP);
                    break;
                case BELFONE_P3_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_YELLOW_BT_DOWN);
                    break;
                case BELFONE_P3_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_YELLOW_BT_UP);
                    break;
                case BELFONE_MENU_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_GREEN_BT_DOWN);
                    break;
                case BELFONE_MENU_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_GREEN_BT_UP);
                    break;
                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * SOS arrives as finished short and long presses and is forwarded as press results, not
         * edges; PTT passes through as edges.
         */
        private static void ProcessIntentForInricoT310(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForInricoT310";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_T310_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case INRICO_T310_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INRICO_T310_SOS_SHORT_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_SHORT_PRESS);
                    break;

                case INRICO_T310_SOS_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_LONG_PRESS);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Maps S100 actions. PTT gives edges, SOS gives short or long press results, the right
         * button gives selector edges, and the left button gives the group-changing down.
         */
        private static void ProcessIntentForInricoS100(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForInricoS100";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_S100_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;
                case INRICO_S100_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INRICO_S100_SOS_SHORT_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_SHORT_PRESS);
                    break;

                case INRICO_S100_SOS_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_LONG_PRESS);
                    break;

                // The left-button press gives the group-changing down event; its release (left.up)
                // has no case and is only logged.
                case INRICO_S100_GROUP_CHANGING_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_GROUP_CHANGING_BT_DOWN);
                    break;

                case INRICO_S100_SELECTOR_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;
                case INRICO_S100_SELECTOR_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Uses the same action strings as the T199 map, but button 1 is SOS, the voice button is
         * the selector, and buttons 2 and 3 have no case. The knob works the same way through
         * prevChannelNumber.
         */
        private static void ProcessIntentForT526(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForT526";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_526_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INRICO_526_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case INRICO_526_BUTTON1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case INRICO_526_BUTTON1_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case INRICO_526_VOICEBUTTON_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;
                case INRICO_526_VOICEBUTTON_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;


                // Same channel comparison as the T199 knob, on the same shared prevChannelNumber,
                // so after process start the first report steps up.
                case INRICO_526_KNOB:
                    try {
                        if (intent.hasExtra("frequencyNum")) {
                            int channel_number = intent.getIntExtra("frequencyNum", 0);
                            if (channel_number < prevChannelNumber)
                                SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                            else
                                SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);

                            prevChannelNumber = channel_number;
                        }
                    } catch (Exception ex) {
                        SDebug.Error("Exception on INRICO_526_KNOB " + ex.toString());
                    }
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Adds voice-button edges on top of the T520/T620 map. These two cases must stay here:
         * ProcessIntentForInricoT520_T620 swallows the voice-button press and toggles
         * selector_press on the release, so delegating them would turn each press-and-release into
         * one alternating event.
         */
        private static void ProcessIntentForInricoT522A(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForInricoT522A";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_T520_BUTTON0_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;
                case INRICO_T520_BUTTON0_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;
                // All other actions go through the T520/T620 map, which logs the action a second
                // time under its own tag.
                default:
                    ProcessIntentForInricoT520_T620(context, intent);
            }
        }

        /**
         * Maps T520/T620 actions. The camdown/camup pair gives PTT edges, two knob families give
         * group steps, the voice button gives alternating selector edges from its release, button
         * 2 gives yellow edges, and the "com.dfl.knob" channel report gives a step through
         * prevChannelNumber.
         */
        private static void ProcessIntentForInricoT520_T620(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForInricoT520_T620";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_522_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;
                case INRICO_522_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;
                // Two knob families step groups: the 522 sub/add actions and the 520
                // knob.right/left actions, with add or right meaning up.
                case INRICO_522_KNOB_RIGTH:
                case INRICO_520_KNOB_RIGTH:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;
                case INRICO_522_KNOB_LEFT:
                case INRICO_520_KNOB_LEFT:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;
                // The press is ignored, and the toggle on the release stands for both edges, so
                // one physical press and release produces one selector event.
                case INRICO_T520_BUTTON0_DOWN:
                    break;
                case INRICO_T520_BUTTON0_UP:
                    // only the release is reported, so down and up alternate
                    if(selector_press) {
                        SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                        selector_press = false;
                    }
                    else {
                        SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                        selector_press = true;
                    }
                    break;
                case INRICO_522_BUTTON2_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_YELLOW_BT_DOWN);
                    break;
                case INRICO_522_BUTTON2_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_YELLOW_BT_UP);
                    break;
                // Same channel comparison as the T199 and T526 knobs, sharing prevChannelNumber
                // with them.
                case INRICO_522_KNOB:
                    try {
                        if (intent.hasExtra("frequencyNum")) {
                            int channel_number = intent.getIntExtra("frequencyNum", 0);
                            if (channel_number < prevChannelNumber)
                                SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                            else
                                SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);

                            prevChannelNumber = channel_number;
                        }
                    } catch (Exception ex) {
                        SDebug.Error("Exception on INRICO_522_KNOB " + ex.toString());
                    }
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Maps TM-7PLUS/TM9 actions. P1 and P2 step groups on release only, and their press
         * strings fall to the default, giving one step per press. P3 gives selector edges and P4
         * gives green edges.
         */
        private static void ProcessIntentForInricoTM7_8_9(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForInricoTM7_8_9";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_TM78_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INRICO_TM78_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case INRICO_TM78_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case INRICO_TM78_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case INRICO_TM78_BUTTON1_UP:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                case INRICO_TM78_BUTTON2_UP:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                case INRICO_TM78_BUTTON3_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case INRICO_TM78_BUTTON3_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case INRICO_TM78_BUTTON4_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_GREEN_BT_UP);
                    break;

                case INRICO_TM78_BUTTON4_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_GREEN_BT_DOWN);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * SOS arrives as short and long press results, button 2 gives selector edges, and the
         * voice-button press gives one group-down step. Its release, button 1 and SOS.up fall to
         * the default log.
         */
        private static void ProcessIntentForInricoS200(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForInricoS200";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_S200_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INRICO_S200_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case INRICO_S200_SOS_SHORT_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_SHORT_PRESS);
                    break;

                case INRICO_S200_SOS_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_LONG_PRESS);
                    break;

                case INRICO_S200_BUTTON2_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case INRICO_S200_BUTTON2_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case INRICO_S200_BUTTON0_DOWN:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }



        /**
         * Unlike the S200 handler, this one turns the SOS press results into edges. A short press
         * gives an immediate down/up pair; a long press gives a down plus an up sent with delay
         * argument 2000.
         */
        private static void ProcessIntentForInricoS300(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForInricoS300";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_S300_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;
                case INRICO_S300_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;
                case INRICO_S300_SOS_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcastWithDelay(context, RUGGEAR_SOS_BT_UP, 2000);
                    break;
                case INRICO_S300_SOS_SHORT_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;
                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Maps the lower-case sos edges and the upper-case PTT edges. Any other spelling,
         * including the upper-case SOS strings, is only logged.
         */
        private static void ProcessIntentForIS530(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForIS530";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INTENT_ACTION_SOS_KEY_DOWN2:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;
                case INTENT_ACTION_SOS_KEY_UP2:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;
                case INTENT_ACTION_PTT_KEY_DOWN:
                    SMisc.notifyBroadcast(context,RUGGEAR_PTT_BT_DOWN);
                    break;
                case INTENT_ACTION_PTT_KEY_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Maps H-28Y hotkeys: PTT, SOS and voice-button selector edges, plus one group step per
         * d-pad press, down for right and up for left.
         */
        private static void ProcessIntentForH28Y(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForH28Y";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case H28Y_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case H28Y_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case H28Y_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case H28Y_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case H28Y_SELECTOR_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case H28Y_SELECTOR_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case H28Y_GROUPCHANGING_DOWN:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                case H28Y_GROUPCHANGING_UP:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * p1 gives SOS edges and p2 gives selector edges. The up and down d-pad presses each send
         * one group step, and their releases fall to the default.
         */
        private static void ProcessIntentFor3288T(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentFor3288T";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INTENT_3288T_P1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case INTENT_3288T_P2_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case INTENT_3288T_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case INTENT_3288T_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INTENT_3288T_P1_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case INTENT_3288T_P2_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case INTENT_3288T_UP_DOWN:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                case INTENT_3288T_DOWN_DOWN:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }


        /**
         * Maps the A760L: PTT and SOS edges, the P3 press as one group-down step, and the P2
         * selector timed between its press and release.
         */
        private static void ProcessIntentForAbell_A760L(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForAbell_A760L";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case ABELL_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case ABELL_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case ABELL_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case ABELL_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case ABELL_P2_UP:  // selector, only the long press is reported
                    // The hold time is the release time minus the stored press time. Example:
                    // press at 50 000 ms and release at 52 500 ms gives 2 500, which is at least
                    // 2000, so SELECTOR_LONG_PRESS is sent; a 1 500 ms hold sends nothing. A
                    // release with no recorded press sees pressTimeSelector at 0, so the hold
                    // equals the current epoch time and counts as long.
                    releaseTimeSelector = System.currentTimeMillis();
                    long pressP2 = releaseTimeSelector - pressTimeSelector;

                    if (pressP2 >= 2000) { // more than 2 seconds
                        SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_LONG_PRESS);
                    }
                    // Resetting both times to 0 marks that no hold is in progress for the next
                    // release, which the PNC handlers also read.
                    pressTimeSelector = releaseTimeSelector = 0;
                    break;

                case ABELL_P2_DOWN:
                    pressTimeSelector = System.currentTimeMillis();
                    break;
                // The P3 press sends one group-down step; its release has no case.
                case ABELL_P3_DOWN:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;
                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Handles three actions that carry the key in int extras. "keycode" picks the key, and
         * "action" equal to 1 means release while any other value, including a missing extra read
         * as 0, means press. PTT and SOS become edges, the group knob becomes a group-down step on
         * press, and the selector is timed into short or long results.
         */
        private static void ProcessIntentForHYTERA_PNC380(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForHYTERA_PNC380";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case HYTERA_KEYEVENT_ACTION:
                case HYTERA_ACCESSIBILITY_KEYEVENT_ACTION:
                case HYTERA_SMART_KEY_SHORT_PRESS: {
                    int keyCode = intent.getIntExtra("keycode", 0);
                    int keyAction = intent.getIntExtra("action", 0);
                    boolean isKeyUp = keyAction == 1;

                    switch (keyCode) {
                        case 142: // PTT
                            SDebug.Error(TAG, "PTT =>  keycode :" + keyCode + " isKeyUp:" + isKeyUp);
                            SMisc.notifyBroadcast(context, isKeyUp ? RUGGEAR_PTT_BT_UP : RUGGEAR_PTT_BT_DOWN);
                            break;
                        case 132: // SOS button
                            SDebug.Error(TAG, "SOS => keycode :" + keyCode + " isKeyUp:" + isKeyUp);
                            SMisc.notifyBroadcast(context, isKeyUp ? RUGGEAR_SOS_BT_UP : RUGGEAR_SOS_BT_DOWN);
                            break;
                        // A missing "keycode" reads as 0, as on the smart-key short-press intent,
                        // and is handled like the group knob. Only the press sends one group
                        // down; the release sends nothing.
                        case 0:   // no key code, as sent with the smart key
                        case 134: // group changing knob
                            SDebug.Error(TAG, "GROUP CHANGING => keycode :" + keyCode + " isKeyUp:" + isKeyUp);
                            if (!isKeyUp)
                                SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                            break;
                        case 1: // selector
                            SDebug.Error(TAG, "Selector => keycode :" + keyCode + " isKeyUp:" + isKeyUp);
                            // The press stores the start time, and the release below computes the
                            // hold. Example: press at 10 000 ms and release at 11 200 ms gives 1
                            // 200 < 2000, a short press. A hold of 2 000 ms or more, or a release
                            // with no stored press (start 0, so the hold is the whole epoch time),
                            // gives a long press.
                            if (!isKeyUp) {
                                pressTimeSelector = System.currentTimeMillis();
                            }
                            if (isKeyUp) {

                                releaseTimeSelector = System.currentTimeMillis();
                                long totalClickTimeSelector = releaseTimeSelector - pressTimeSelector;

                                if (totalClickTimeSelector < 2000)
                                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_SHORT_PRESS);
                                else
                                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_LONG_PRESS);

                                // Both times return to 0, so a stale press time from this or the
                                // A760L handler is not reused.
                                pressTimeSelector = releaseTimeSelector = 0;
                            }
                            break;

                        default:
                            SDebug.Error(TAG, "undefined key code: " + keyCode);
                    }
                    break;
                }

                // The smart key's long-press action sends the selector short-press result
                // directly, without reading any extras.
                case HYTERA_SMART_KEY_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_SHORT_PRESS);
                    break;

                // Other actions are ignored without logging.
                default:
                    break;
            }
        }


        /**
         * Reads the same extras as the PNC380 handler but through an if-chain with different keys.
         * Key 133 steps groups down on release, not on press, and keys 1 and 131 are the selector.
         * A missing keycode reads as 0 and is only logged here, whereas the PNC380 handler treats
         * 0 as the group knob. The smart-key actions have no case.
         */
        private static void ProcessIntentForHYTERA_PNC370(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForHYTERA_PNC370";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {

                case HYTERA_KEYEVENT_ACTION:
                case HYTERA_ACCESSIBILITY_KEYEVENT_ACTION:
                    int keyAction = intent.getIntExtra("action", 0);
                    int keyCode = intent.getIntExtra("keycode", 0);

                    boolean isKeyUp = keyAction == 1;

                    if (keyCode == 142) { // PTT
                        SDebug.Error(TAG, "PTT =>  keycode :" + keyCode + " isKeyUp:" + isKeyUp);
                        SMisc.notifyBroadcast(context, (isKeyUp) ? RUGGEAR_PTT_BT_UP : RUGGEAR_PTT_BT_DOWN);
                    }
                    else if (keyCode == 132) { // SOS button
                        SDebug.Error(TAG, "SOS => keycode :" + keyCode + " isKeyUp:" + isKeyUp);
                        SMisc.notifyBroadcast(context, (isKeyUp) ? RUGGEAR_SOS_BT_UP : RUGGEAR_SOS_BT_DOWN);
                    }
                    else if (keyCode == 133) { // group changing button
                        SDebug.Error(TAG, "GROUP CHANGING => keycode :" + keyCode + " isKeyUp:" + isKeyUp);
                        if (isKeyUp)
                            SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    }
                    else if (keyCode == 1 || keyCode == 131) { // selector
                        SDebug.Error(TAG, "Selector => keycode :" + keyCode + " isKeyUp:" + isKeyUp);
                        if (!isKeyUp) {
                            pressTimeSelector = System.currentTimeMillis();
                        }
                        if (isKeyUp) {

                            releaseTimeSelector = System.currentTimeMillis();
                            long totalClickTimeSelector = releaseTimeSelector - pressTimeSelector;

                            if (totalClickTimeSelector < 2000)
                                SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_SHORT_PRESS);
                            else
                                SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_LONG_PRESS);

                            pressTimeSelector = releaseTimeSelector = 0;
                        }
                    }
                    else {
                        SDebug.Error(TAG, "undefined key code: " + keyCode);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Maps the S700 actions: the DMR PTT and BSOS pairs to edges, and both the DMR and POC
         * knob pairs to group steps, with left meaning down and right meaning up.
         */
        private static void ProcessIntentForBOXCHIP(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForBOXCHIP";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {


                case BOXCHIP_S700_DMR_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case BOXCHIP_S700_DMR_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case BOXCHIP_S700_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case BOXCHIP_S700_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;


                case BOXCHIP_S700_DMR_KNOB_LEFT:
                case BOXCHIP_S700_POC_KNOB_LEFT:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                case BOXCHIP_S700_DMR_KNOB_RIGTH:
                case BOXCHIP_S700_POC_KNOB_RIGTH:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Only the EXT_PTT pair is mapped here; everything else is logged.
         */
        private static void ProcessIntentForKIRISUN(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForKIRISUN";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case KIRISUN_W60_65_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case KIRISUN_W60_65_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Both knob actions report an absolute channel in the int extra "id" and feed the same
         * prevChannelNumber comparison as the "frequencyNum" knobs. The SOS button is known only
         * by its release and sends just SOS_BT_UP.
         */
        private static void ProcessIntentForRUGGEAR(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForRUGGEAR";

            String action = intent.getAction();
            int channel_number = 0;
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case RG760_TOP_KNOB:
                case RG760_BOTTOM_KNOB:
                    try {
                        Bundle extras = intent.getExtras();
                        // Both an extras bundle and an "id" entry are required; otherwise the knob
                        // intent sends nothing and leaves prevChannelNumber unchanged. Trace from
                        // -1: id 2 steps up, then id 1 steps down, then id 1 again steps up.
                        if ((extras != null)) {
                            if (intent.hasExtra("id")) {
                                channel_number = intent.getIntExtra("id", 0);
                                if (channel_number < prevChannelNumber)
                                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                                else
                                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);

                                prevChannelNumber = channel_number;
                            }
                        }
                    } catch (Exception ex) {
                        SDebug.Error("Exception on RG760_KNOB " + ex.toString());
                    }
                    break;

                case RG760_INTENT_ACTION_SOS_KEY_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }


        /**
         * Plain one-to-one map of the PTT and SOS edges.
         */
        private static void ProcessIntentForUV350(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForUV350";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case UV350_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case UV350_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case UV350_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case UV350_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }


        /**
         * Maps GP-588 hotkeys: PTT edges, the back key's down and long actions as SOS short and
         * long presses, the up d-pad as selector edges, and the down d-pad press as one group-down
         * step.
         */
        private static void ProcessIntentForGP588(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForGP588";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case GP588_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case GP588_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case GP588_SOS_SHORT:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_SHORT_PRESS);
                    break;

                case GP588_SOS_LONG:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_LONG_PRESS);
                    break;

                case GP588_P1_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case GP588_P1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case GP588_P2_DOWN:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }


        /**
         * Several physical inputs collapse onto one event. SOS click, SOS long press, side-2 press
         * and side-2 long press all send SOS_BT_DOWN, and both SOS and side-2 releases send
         * SOS_BT_UP. Side 1 likewise gives selector edges, and the channel right/left actions step
         * groups up and down.
         */
        private static void ProcessIntentForTALKPOD(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForTALKPOD";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case TALKPOD_SOS_CLICK:
                case TALKPOD_SOS_LONG_PRESS:
                case TALKPOD_SIDE2_DOWN:
                case TALKPOD_SIDE2_LONG:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case TALKPOD_SOS_UP:
                case TALKPOD_SIDE2_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case TALKPOD_PTT_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case TALKPOD_PTT_RELEASE:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case TALKPOD_SIDE1_DOWN:
                case TALKPOD_SIDE1_LONG:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case TALKPOD_SIDE1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case TALKPOD_KNOB_FOWRARD:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                case TALKPOD_KNOB_BACKWARD:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * The knob click and long press give the _IN_BACKGROUND selector results, the SOS down and
         * long-press actions each give an immediate SOS pair, and the knob turns step groups. The
         * double-click action has no case.
         */
        private static void ProcessIntentForESTALKY(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForESTALKY";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case ESTALKY_KNOB_CONFIRMATION_CLICK:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND);
                    break;

                case ESTALKY_KNOB_CONFIRMATION_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_LONG_PRESS_IN_BACKGROUND);
                    break;

                case ESTALKY_SOS_DOWN:
                case ESTALKY_SOS_LONG_PRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case ESTALKY_KNOB_FORWARD:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                case ESTALKY_KNOB_BACKWARD:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }


        /**
         * One map for all seven TELO models. The P1 (FUN) key gives foreground selector results,
         * SPK.down gives the background short press, FUNC gives selector edges plus a long press,
         * and three knob or channel sources each step groups.
         */
        private static void ProcessIntentForTELO(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForTELO";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {

                case TELO_TE390_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case TELO_TE390_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case TELO_TE390_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case TELO_TE390_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case TELO_P1_DOWN:  // In foreground
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_SHORT_PRESS);
                    break;

                case TELO_TE580_SELECTOR: //selector in background
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_SHORT_PRESS_IN_BACKGROUND);
                    break;

                case TELO_FUNC_LONGPRESS:
                case TELO_P1_LONGPRESS: // in foreground
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_LONG_PRESS);
                    break;

                case TELO_FUNC_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case TELO_FUNC_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                // The TE390 knob, the TE580 channel-down release and the TE590P channel-down all
                // step down. The TE580 press strings have no case, so each press and release gives
                // one step.
                case TELO_TE390_KNOB_BACKWARD:
                case TELO_TE580_KNOB_DOWN_UP:
                case TELO_TE590P_CHANNELDOWN :
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                case TELO_TE390_KNOB_FORWARD:
                case TELO_TE580_KNOB_UP_UP:
                case TELO_TE590P_CHANNELUP :
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Maps the mute and call keys to yellow and green edges, and steps groups only on the .up
         * forms of the channel keys.
         */
        private static void ProcessIntentForETERA(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForETERA";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case ETERA_MUTE_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_YELLOW_BT_UP);
                    break;

                case ETERA_MUTE_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_YELLOW_BT_DOWN);
                    break;

                case ETERA_CALL_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_GREEN_BT_UP);
                    break;

                case ETERA_CALL_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_GREEN_BT_DOWN);
                    break;
                case ETERA_980_CHANNEL_DOWN_UP:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                case ETERA_980_CHANNEL_UP_UP:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Plain one-to-one map of the S69 PTT and SOS edges.
         */
        private static void ProcessIntentForTalkPodS69(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForTalkPodS69";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);

            switch (action) {
                case TALKPOD_S69_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case TALKPOD_S69_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case TALKPOD_S69_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case TALKPOD_S69_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }



        /**
         * Decodes the hard-key report. Both extras are read as Integer and unboxed, so a missing
         * or non-Integer value throws, the catch logs it, and nothing is sent. For the PTT or
         * emergency key code, report type 1 sends the down edge and type 2 the up; other types and
         * other key codes are ignored.
         */
        private static void ProcessIntentForSAMSUNG(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForSAMSUNG";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case SAMSUNG_XCOVER_KEY:
                    try {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            int keyCode = (Integer) extras.get("com.samsung.android.knox.intent.extra.KEY_CODE");
                            int keyReportType = (Integer) extras.get("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE");

                            switch (keyCode) {
                                case SAMSUNG_KEYCODE_PTT:
                                    if(keyReportType == SAMSUNG_KEY_ACTION_DOWN)
                                        SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                                    else if (keyReportType == SAMSUNG_KEY_ACTION_UP)
                                        SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                                    break;
                                case SAMSUNG_KEYCODE_EMERGENCY:
                                    if(keyReportType == SAMSUNG_KEY_ACTION_DOWN)
                                        SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                                    else if (keyReportType == SAMSUNG_KEY_ACTION_UP)
                                        SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                                    break;
                            }
                        }

                    } catch(Exception ex) {
                        SDebug.Error("Exception on Samsung Xcover extras " + ex.toString());
                    }
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Maps the function keys: PTT down and release give edges. The emergency short press gives
         * an immediate SOS pair, and the long press gives a down with the up sent through the
         * delay call (2000). The emergency down and release and the PTT short and long presses
         * have no case.
         */
        private static void ProcessIntentForCROSSCALL(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForCROSSCALL";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case CROSSCALL_CORE_X4_KEY_DOWN_PRESS: // PTT down
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                case CROSSCALL_CORE_X4_RELEASE_PTT: // PTT release
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case CROSSCALL_CORE_X4_LONG_PRESS_EMERGENCY: // emergency long press
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcastWithDelay(context, RUGGEAR_SOS_BT_UP, 2000);
                    break;

                case CROSSCALL_CORE_X4_SHORT_PRESS_EMERGENCY: // emergency short press
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;
                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Button 2 steps groups through its press results, long press down and short press up.
         * Button 1 gives selector edges, the OK key gives the SOS short and long press results,
         * and PTT gives edges.
         */
        private static void ProcessIntentsForInrico710A(Context context, Intent intent) {
            final String TAG = LOG_TAG + "ProcessIntentsForInrico710A";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case INRICO_710_BUTTON2_LONGPRESS:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;
                case INRICO_710_BUTTON2_SHORTPRESS:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;
                case INRICO_710_BUTTON1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;
                case INRICO_710_BUTTON1_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;
                case INRICO_710_OK_BUTTON_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_SHORT_PRESS);
                    break;
                case INRICO_710_OK_BUTTON_LONGPRESS:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_LONG_PRESS);
                    break;
                case INRICO_710_BUTTON_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;
                case INRICO_710_BUTTON_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;
                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * Only the lower-case p2/p3/p4 strings are matched. The P4 release, channel up and left
         * knob step up; the P3 release, channel down and right knob step down. p2 gives selector
         * edges, and the upper-case PTT and SOS strings give edges.
         */
        private static void ProcessIntentsForTELOX_M5_M6(Context context, Intent intent) {
            final String TAG = LOG_TAG + "ProcessIntentsForTELOX_M5_M6";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {

                case ANDROID_INTENT_ACTION_P4_UP:
                case ANDROID_INTENT_ACTION_CHANNEL_UP:
                case ANDROID_INTENT_ACTION_KNOB_LEFT:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                case ANDROID_INTENT_ACTION_P3_UP:
                case ANDROID_INTENT_ACTION_CHANNEL_DOWN:
                case ANDROID_INTENT_ACTION_KNOB_RIGHT:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                case ANDROID_INTENT_ACTION_P2_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case ANDROID_INTENT_ACTION_P2_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                case INTENT_ACTION_PTT_KEY_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;


                case INTENT_ACTION_PTT_KEY_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INTENT_ACTION_SOS_KEY_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case INTENT_ACTION_SOS_KEY_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

        /**
         * One-to-one map of the app-defined actions; the groupchanging pair becomes one-shot group
         * steps rather than edges.
         */
        private static void ProcessIntentForQuabevel(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessIntentForQuabevel";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);
            switch (action) {
                case QUABEVEL_SOS_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case QUABEVEL_SOS_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case QUABEVEL_PTT_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case QUABEVEL_PTT_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;
                case QUABEVEL_GROUPCHANGING_UP:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;
                case QUABEVEL_GROUPCHANGING_DOWN:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;
                case QUABEVEL_SELECTOR_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;
                case QUABEVEL_SELECTOR_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }


        /**
         * Generic map for unlisted models. It covers the upper-case PTT and SOS edges, P1 as
         * selector edges in both spellings, and group steps from the P2 release and the knob.
         */
        private static void ProcessStandardIntents(Context context, Intent intent) {
            final String TAG = LOG_TAG + "_ProcessStandardIntents";

            String action = intent.getAction();
            SDebug.Error(TAG, "action: " + action);

            switch (action) {
                // These four cases are the upper-case SOS and PTT strings; lower-case sos or ptt
                // variants fall to the default.
                case INTENT_ACTION_SOS_KEY_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_UP);
                    break;

                case INTENT_ACTION_SOS_KEY_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SOS_BT_DOWN);
                    break;

                case INTENT_ACTION_PTT_KEY_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_UP);
                    break;

                case INTENT_ACTION_PTT_KEY_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_PTT_BT_DOWN);
                    break;

                // Both the upper-case BTN and the lower-case P1 spellings give selector edges.
                case ANDROID_INTENT_ACTION_BTN_P1_UP:
                case ANDROID_INTENT_ACTION_P1_UP:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_UP);
                    break;

                case ANDROID_INTENT_ACTION_BTN_P1_DOWN:
                case ANDROID_INTENT_ACTION_P1_DOWN:
                    SMisc.notifyBroadcast(context, RUGGEAR_SELECTOR_BT_DOWN);
                    break;

                // P2 presses are ignored, so a full P2 press and release steps once. P2 releases
                // and the left knob step up; the right knob steps down.
                case ANDROID_INTENT_ACTION_BTN_P2_DOWN:
                case ANDROID_INTENT_ACTION_P2_DOWN:
                    break;

                case ANDROID_INTENT_ACTION_BTN_P2_UP:
                case ANDROID_INTENT_ACTION_P2_UP:
                case ANDROID_INTENT_ACTION_KNOB_LEFT:
                    SMisc.notifyBroadcast(context, GROUP_UP_REQUEST);
                    break;

                // The right knob steps down here, while ProcessIntentForInricoT520_T620 maps the
                // same knob.right string up.
                case ANDROID_INTENT_ACTION_KNOB_RIGHT:
                    SMisc.notifyBroadcast(context, GROUP_DOWN_REQUEST);
                    break;

                // Unknown generic actions are logged only; they are not passed on to
                // RuggearOldModule.
                default:
                    SDebug.Error(TAG, "no code for action: " + action);
            }
        }

    }
}
