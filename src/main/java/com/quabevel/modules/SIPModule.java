/*
 * Event name constants for SIP notifications; five end with a trailing space and
 * SIP_MESSAGE_RECEIVED does not, so matches must use these exact values.
 */
package com.quabevel.modules;

public class SIPModule {

    public final static String CONTACT_STATE_RECEIVED = "CONTACT_STATE_RECEIVED ";
    public final static String INCOMING_CALL_RECEIVED = "INCOMING_CALL_RECEIVED ";
    public final static String CALL_STATE_RECEIVED = "CALL_STATE_RECEIVED ";
    public final static String CALL_MEDIA_STATE_RECEIVED = "CALL_MEDIA_STATE_RECEIVED ";
    public final static String REGISTRATION_STATUS_RECEIVED = "REGISTRATION_STATUS_RECEIVED ";
    public final static String SIP_MESSAGE_RECEIVED = "SIP_MESSAGE_RECEIVED";


}
