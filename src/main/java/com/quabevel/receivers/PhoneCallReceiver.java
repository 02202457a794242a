/*
 * Turns call broadcasts into call events: incoming received, answered and ended, outgoing started
 * and ended, and missed. onReceive either records the dialled number from NEW_OUTGOING_CALL or
 * maps a phone-state extra to a TelephonyManager state and hands it to onCallStateChanged. That
 * method compares the new state with the previous one to pick an event for the registered
 * PhoneCallStateListener. The call state, start time, direction and number are static, so all
 * instances share them and they persist between broadcasts.
 */
package com.quabevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public class PhoneCallReceiver extends BroadcastReceiver
{
    /**
     * It starts as idle, so the first RINGING or OFFHOOK counts as a new call.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    private PhoneCallStateListener listener;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
        {
            // Only the number is kept here, and the call itself is reported when an OFFHOOK state
            // arrives.
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        }
        else
        {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Any state string other than OFFHOOK or RINGING, IDLE included, maps to
            // CALL_STATE_IDLE.
            int state = TelephonyManager.CALL_STATE_IDLE;

            if(!stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
                    state = TelephonyManager.CALL_STATE_RINGING;
            }

            onCallStateChanged(context, state, number);
        }
    }

    public void setPhoneCallStateListener(PhoneCallStateListener listener)
    {
        this.listener = listener;
    }

    public void removePhoneCallStateListener(PhoneCallStateListener listener)
    {
        this.listener = null;
    }


    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number)
    {
        // Repeated broadcasts of the same state produce no event.
        if(lastState == state)
            return;

        switch(state)
        {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                // The ringing number replaces any saved outgoing number and is reused by the
                // answer, end and missed events.
                savedNumber = number;
                if( listener != null )
                    listener.onIncomingCallReceived(context, number, callStartTime);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook is the pickup of an incoming call, otherwise an outgoing call started
                if(lastState != TelephonyManager.CALL_STATE_RINGING)
                {
                    // For example, IDLE then OFFHOOK reports onOutgoingCallStarted with the number
                    // from NEW_OUTGOING_CALL, while RINGING then OFFHOOK reports an answer.
                    isIncoming = false;
                    callStartTime = new Date();
                    if( listener != null )
                        listener.onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                else
                {
                    isIncoming = true;
                    // The start time is reset on answer, so for an answered call the end minus the
                    // start measures talk time, not ringing time.
                    callStartTime = new Date();
                    if( listener != null )
                        listener.onIncomingCallAnswered(context, savedNumber, callStartTime);
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if(lastState == TelephonyManager.CALL_STATE_RINGING)
                {
                    //Ring but no pickup-  a miss
                    if( listener != null )
                        listener.onMissedCall(context, savedNumber, callStartTime);
                }
                else if(isIncoming)
                {
                    if( listener != null )
                        listener.onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                else
                {
                    if( listener != null )
                        listener.onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }

                break;
        }
        // The state is updated only after dispatch, since each branch above compares against the
        // previous state.
        lastState = state;
    }

    public interface PhoneCallStateListener
    {
        void onIncomingCallReceived(Context ctx, String number, Date start);
        void onIncomingCallAnswered(Context ctx, String number, Date start);
        void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

        void onOutgoingCallStarted(Context ctx, String number, Date start);
        void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);
        void onMissedCall(Context ctx, String number, Date start);
    }
}
