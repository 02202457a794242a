/*
 * Turns vendor hardware-key broadcasts into the app's own broadcast names. SonimReceiver takes
 * each intent, matches its action against the seven known action strings and hands the matching
 * internal name to SMisc.notifyBroadcast. The rest of the app then listens for these names and not
 * for the vendor actions. Each key press and each release is passed on as its own event, and the
 * receiver keeps no state between them.
 */
package com.quabevel.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;

public class SonimModule {
    private static String LOG_TAG = SonimModule.class.getName();
    /**
     * These are the names passed on to SMisc.notifyBroadcast, so listeners elsewhere must use
     * these exact strings. Each key has a _DOWN and _UP pair.
     */
    public static final String SONIM_EMERG_BT_DOWN = "SONIM_EMERG_BT_DOWN";
    public static final String SONIM_EMERG_BT_UP = "SONIM_EMERG_BT_UP";
    public static final String SONIM_PTT_BT_DOWN = "SONIM_PTT_BT_DOWN";
    public static final String SONIM_PTT_BT_UP = "SONIM_PTT_BT_UP";
    public static final String SONIM_YELLOW_BT_DOWN = "SONIM_YELLOW_BT_DOWN";
    public static final String SONIM_YELLOW_BT_UP = "SONIM_YELLOW_BT_UP";
    public static final String MEDIA_BUTTON_INTENT = "MEDIA_BUTTON_INTENT";


    /**
     * Receives only the actions it is registered for, and of those only the actions matched in the
     * switch below produce an event.
     */
    public static class SonimReceiver extends BroadcastReceiver {

        private static final String INTENT_ACTION_YELLOW_KEY_DOWN
                = "com.sonim.intent.action.YELLOW_KEY_DOWN";
        private static final String INTENT_ACTION_YELLOW_KEY_UP
                = "com.sonim.intent.action.YELLOW_KEY_UP";

        private static final String INTENT_ACTION_SOS_KEY_DOWN
                = "com.sonim.intent.action.SOS_KEY_DOWN";

        private static final String INTENT_ACTION_SOS_KEY_UP
                = "com.sonim.intent.action.SOS_KEY_UP";

        public static final String INTENT_ACTION_PTT_KEY_DOWN
                = "com.sonim.intent.action.PTT_KEY_DOWN";

        public static final String INTENT_ACTION_PTT_KEY_UP
                = "com.sonim.intent.action.PTT_KEY_UP";
        public static final String INTENT_MEDIA_BUTTON = "android.intent.action.MEDIA_BUTTON";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Some broadcasts carry no action, and a switch on a null String throws a
            // NullPointerException, so those intents are dropped here.
            if (action == null) return;
            SDebug.Error("SONIM ACTION IS : " + action);
            // There is no default branch, so any action not listed here is ignored and nothing is
            // broadcast.
            switch (action)  {
                case INTENT_ACTION_YELLOW_KEY_DOWN:
                    SMisc.notifyBroadcast(context, SONIM_YELLOW_BT_DOWN);
                    break;
                case INTENT_ACTION_YELLOW_KEY_UP:
                    SMisc.notifyBroadcast(context, SONIM_YELLOW_BT_UP);
                    break;
                case INTENT_ACTION_SOS_KEY_DOWN:
                    SMisc.notifyBroadcast(context, SONIM_EMERG_BT_DOWN);
                    break;
                case INTENT_ACTION_SOS_KEY_UP:
                    SMisc.notifyBroadcast(context, SONIM_EMERG_BT_UP);
                    break;
                case INTENT_ACTION_PTT_KEY_DOWN:
                    SMisc.notifyBroadcast(context, SONIM_PTT_BT_DOWN);
                    break;
                case INTENT_ACTION_PTT_KEY_UP:
                    SMisc.notifyBroadcast(context, SONIM_PTT_BT_UP);
                    break;
                case INTENT_MEDIA_BUTTON:
                    SMisc.notifyBroadcast(context, MEDIA_BUTTON_INTENT);
                    break;
            }
        }
    }
}
