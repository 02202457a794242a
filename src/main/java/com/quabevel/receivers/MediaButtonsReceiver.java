/*
 * Turns media-button broadcasts into volume and headset-hook callbacks and app broadcasts. Every
 * received intent first goes as it is to the instance's MediaButtonListener, which setListener
 * sets. Then, for the action "media" or ACTION_MEDIA_BUTTON, the KeyEvent extra is read, and
 * volume or headset-hook keys go with their press state to the static OnMediaButtonsListener and
 * to SMisc.notifyBroadcast.
 */
package com.quabevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.quabevel.libs.SMisc;

/**
 * Event receiver for media events
 *
 */
public class MediaButtonsReceiver extends BroadcastReceiver
{
    private MediaButtonListener listener;
    /**
     * This field is static, so one listener set through setMediaEventsListener serves every
     * receiver instance, and null means no callbacks.
     */
    private static OnMediaButtonsListener mMediaButtonsListener;

    public static void setMediaEventsListener(OnMediaButtonsListener media_buttons_listener)
    {
        mMediaButtonsListener = media_buttons_listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action becomes an empty string here for logging only, and the checks below test
        // for null on their own.
        final String act = intent.getAction() != null ? intent.getAction() : "";
        Log.e("PLM", "ON RECEIVED ["+act+"] " + intent.toString());
        if( listener != null)
            listener.onEventReceived(intent);

        // The "media" action is compared ignoring case, while the platform action must match
        // exactly.
        if( intent.getAction() != null &&
                (intent.getAction().equalsIgnoreCase("media") || Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())))
        {
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A media intent without a KeyEvent extra is dropped.
            if( event == null )
                return;

            // Any action other than ACTION_DOWN, such as ACTION_UP or ACTION_MULTIPLE, counts as a
            // release.
            boolean is_down = (event.getAction() == KeyEvent.ACTION_DOWN);
            Log.e("PLM", (is_down ? "PRESS " : "RELEASE ") + event.toString() + " | " + event.getAction());

            // Keys other than volume up, volume down and headset hook are ignored.
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    {
                        SMisc.notifyBroadcast(context,
                                is_down ? "INTENT_VOLUME_DOWN" : "INTENT_VOLUME_UP",
                                event.getKeyCode());
                        if (mMediaButtonsListener != null)
                        {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                                mMediaButtonsListener.onVolumeDownButton(is_down);

                            else
                                mMediaButtonsListener.onVolumeUpButton(is_down);
                        }
                    }
                    break;

                // For the hook key the listener is told before the broadcast goes out, which is
                // the reverse of the volume case.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (mMediaButtonsListener != null)
                    {
                        mMediaButtonsListener.onHeadsetHook(is_down);
                    }
                    SMisc.notifyBroadcast(context,
                            is_down ? "INTENT_MEDIA_ACTION_PRESS" : "INTENT_MEDIA_ACTION_RELEASE",
                            event.getKeyCode());
                    break;
            }
        }
    }

    public void setListener(MediaButtonListener listener)
    {
        this.listener = listener;
    }

    public interface MediaButtonListener
    {
        void onEventReceived(Intent event);
    }

    public interface OnMediaButtonsListener
    {
        void onVolumeUpButton(boolean is_down);
        void onVolumeDownButton(boolean is_down);
        void onHeadsetHook(boolean is_down);
    }
}
