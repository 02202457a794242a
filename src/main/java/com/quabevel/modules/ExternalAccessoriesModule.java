/*
 * Turns hook-key press and release events from an external audio accessory into push-to-talk
 * actions. A string preference picks the active device by its position in a resource title array,
 * and onHookKeyHandler then routes each key edge to a per-device handler; only the Savox and Stone
 * Mountain Phoenix devices get one. The handlers share static timestamps of the latest and
 * previous press and release, and compare the gaps between them to tell taps from holds. They then
 * either call the one registered listener or send a broadcast, so calls must arrive as
 * press/release pairs for the gaps to mean anything.
 */
package com.quabevel.modules;

import com.quabevel.classes.MyApplication;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.Date;

public class ExternalAccessoriesModule {
    public interface ExternalPTTListener {
        public void onPttDown();
        public void onPttUp();
    }

    /**
     * Only one listener is kept: each add replaces the previous one, and every call site checks
     * for null.
     */
    private static ExternalPTTListener mListener;
    private enum Devices {
        SAVOX_RSM30,
        SONIM_CARKIT,
        STONE_MOUNTAIN_PHEONIX,
        STONE_MOUNTAIN_BLUSKYE
    }

    /**
     * Timestamps below are epoch milliseconds and start at zero, so the first press always sees a
     * very large gap to its predecessor.
     */
    private static Devices device = Devices.SAVOX_RSM30;
    private static long prevHockKeyDownTime = 0;
    private static long hockKeyDownTime = 0;
    private static long prevHockKeyUpTime = 0;
    private static long hockKeyUpTime = 0;
    /**
     * Only modes 2, 3 and 4 act; nothing in this class changes the value, so the mode 3 branch is
     * the one that runs.
     */
    private static int savoxMode = 3;

    public static void addExternalPttListener(ExternalPTTListener listener) {
        mListener = listener;
    }

    /**
     * Title positions 0 to 3 map to the enum in declaration order; a title with no match, or a
     * match at a later position, leaves the current device unchanged.
     */
    public static void setExternalAccessory(String accessory) {
        String availableDevices[] = MyApplication.getAppContext().getResources().getStringArray(R.array.pref_external_accessory_titles);
        for (int i = 0; i < availableDevices.length; i++) {
            if (accessory.equals(availableDevices[i])) {
                switch (i) {
                    case 0:
                        device  = Devices.SAVOX_RSM30;
                        break;
                    case 1:
                        device = Devices.SONIM_CARKIT;
                        break;
                    case 2:
                        device = Devices.STONE_MOUNTAIN_PHEONIX;
                        break;
                    case 3:
                        device = Devices.STONE_MOUNTAIN_BLUSKYE;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sonim car kit and BluSkye fall to the default branch, so their key events are ignored.
     */
    public static void onHookKeyHandler(boolean keyDown) {
        switch (device) {
            case SAVOX_RSM30:
                onSavoxKeyHandler(keyDown);
                break;
            case STONE_MOUNTAIN_PHEONIX:
                onStonePhoenixKeyHandler(keyDown);
                break;
            default:
                break;
        }
    }

    private static void onSavoxKeyHandler(boolean keyDown) {
        // A release within 450 ms of its press counts as a tap and starts PTT when a group call
        // exists but is not active; a longer hold ends the call if this user may end it.
        if (savoxMode == 2) {
            if (keyDown) {
                hockKeyDownTime = new Date().getTime();
            }
            if (!keyDown) {
                if ((new Date().getTime() - hockKeyDownTime) < 450 && AppParams.currentGroupCall != null && !AppParams.currentGroupCall.isInCall()) {
                    if (mListener != null)
                        mListener.onPttDown();
                } else if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)){
                    if (mListener != null)
                        mListener.onPttUp();
                }
            }
        } else if (savoxMode == 3) {
            // Compares successive presses: with a previous press at 10000 and this one at 10300,
            // the 300 ms gap is under 400, so the release broadcasts a PTT press. Gaps from 400 to
            // 500 ms broadcast nothing.
            if (keyDown) {
                prevHockKeyDownTime = hockKeyDownTime;
                hockKeyDownTime = new Date().getTime();
            }
            if (!keyDown) {
                prevHockKeyUpTime = hockKeyUpTime;
                hockKeyUpTime = new Date().getTime();
                SDebug.Error(prevHockKeyDownTime + "\n" + prevHockKeyUpTime + "\n" + hockKeyDownTime + " \n" + hockKeyUpTime);
                if ((hockKeyDownTime - prevHockKeyDownTime) < 400 && AppParams.currentGroupCall != null && !AppParams.currentGroupCall.isInCall()) {
                    SMisc.notifyBroadcast(MyApplication.getAppContext(),"INTENT_PTT_PRESS" );
                } else if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority) && (hockKeyDownTime - prevHockKeyDownTime) > 500 && (hockKeyUpTime - prevHockKeyUpTime ) > 250) {
                    SMisc.notifyBroadcast(MyApplication.getAppContext(),"INTENT_PTT_RELEASE" );
                }
            }
        } else if (savoxMode == 4) {
            // The reverse of mode 2: only a hold longer than 750 ms starts PTT, and shorter
            // releases end the call when allowed.
            if (keyDown) {
                hockKeyDownTime = new Date().getTime();
            }
            if (!keyDown) {
                if ((new Date().getTime() - hockKeyDownTime) > 750 && AppParams.currentGroupCall != null && !AppParams.currentGroupCall.isInCall()) {
                    if (mListener != null)
                        mListener.onPttDown();
                } else if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)){
                    if (mListener != null)
                        mListener.onPttUp();
                }
            }
        }
    }

    private static void onStonePhoenixKeyHandler(boolean keyDown) {
        if (keyDown) {
            prevHockKeyDownTime = hockKeyDownTime;
            hockKeyDownTime = new Date().getTime();
        }
        if (!keyDown) {
            prevHockKeyUpTime = hockKeyUpTime;
            hockKeyUpTime = new Date().getTime();
            // Order matters because the emergency tests run first. With press and release gaps
            // both 600 ms, SONIM_EMERG_BT_DOWN is sent. The UP broadcast is reached only when the
            // press gap exceeds 500 and the release gap lies between 250 and 500.
            if (((hockKeyDownTime - prevHockKeyDownTime) > 100 && ((hockKeyUpTime - prevHockKeyUpTime) > 500))) {
                SMisc.notifyBroadcast(MyApplication.getAppContext(),"SONIM_EMERG_BT_DOWN" );
            } else if (((hockKeyDownTime - prevHockKeyDownTime) > 500 && ((hockKeyUpTime - prevHockKeyUpTime) > 250))) {
                SMisc.notifyBroadcast(MyApplication.getAppContext(),"SONIM_EMERG_BT_UP" );
            } else if ((hockKeyDownTime - prevHockKeyDownTime) < 350 && AppParams.currentGroupCall != null && !AppParams.currentGroupCall.isInCall()) {
                if (mListener != null)
                    mListener.onPttDown();
            } else if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority) && hockKeyDownTime - prevHockKeyDownTime > 175 && (hockKeyUpTime - prevHockKeyUpTime ) > 200) {
                if (mListener != null)
                    mListener.onPttUp();
            }
        }
    }
}
