/*
 * Models one push-to-talk call: who it is from and to (asset and SIP ids, for a user or a group),
 * its priority, duplex mode, signaling and alert details. It also keeps the current and previous
 * PTT state with timestamps. updatePttState moves the state and stamps start and end times.
 * isInCall, canEndCall and the incoming/outgoing checks read that state and the signaling. Static
 * tables built in the class initializer map integer codes to CallType and PTTState, and CallType
 * maps each type to color and string resources.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabevel.enums.PTTState;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Call implements Parcelable {
    private static final Map<Integer, CallType> intToCallTypeMap = new HashMap<>();
    private static final Map<Integer, PTTState> intToCallStateMap;

    static {
        // Keys are the enums' own codes, not ordinals; if two constants shared a code, the later
        // one would replace the earlier entry.
        CallType[] callTypes = CallType.values();
        for (CallType callType : callTypes) {
            intToCallTypeMap.put(callType.value, callType);
        }

        intToCallStateMap = new HashMap<>();
        PTTState[] pttStates = PTTState.values();
        for (PTTState state : pttStates) {
            intToCallStateMap.put(state.getValue(), state);
        }
    }

    /**
     * The numbers are codes, not positions. Codes with no constant, such as 10 or 12 to 19,
     * resolve to UNKNOWN through getCallTypeFromInt.
     */
    public enum CallType {
        GROUP_DISPATCHER(0),
        GROUP_TIER2(1),
        GROUP_TIER3(2),
        GROUP_TIERMOBILE(3),
        PRIVATE_DISPATCHER(4),
        PRIVATE_TIER2(5),
        PRIVATE_TIER3(6),
        PRIVATE_TIERMOBILE(7),
        REMOTE(8),
        ALL(9),
        UNKNOWN(11),
        GROUP(20),
        PRIVATE(21)
        ;

        private int value;

        CallType(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Returns a color resource id, not a color value; UNKNOWN falls to the default.
         */
        public static int getColor(CallType callType){
            switch (callType){
                case GROUP_DISPATCHER:
                    return R.color.colorPrivate;
                case GROUP_TIER2:
                    return R.color.colorGroup;
                case GROUP_TIER3:
                    return R.color.colorAll;
                case GROUP_TIERMOBILE:
                    return R.color.colorDispatcher;
                case PRIVATE_DISPATCHER:
                    return R.color.colorRemote;
                case PRIVATE_TIER2:
                    return R.color.colorAll;
                case PRIVATE_TIER3:
                    return R.color.colorDispatcher;
                case PRIVATE_TIERMOBILE:
                    return R.color.colorRemote;
                case REMOTE:
                    return R.color.colorRemote;
                case ALL:
                    return R.color.colorAll;
                case GROUP:
                    return R.color.colorGroup;
                case PRIVATE:
                    return R.color.colorPrivate;
                default:
                    return R.color.colorUnknown;
            }
        }

        /**
         * Returns a string resource id for the type's label; UNKNOWN falls to the default.
         */
        public static int getStringResFromType(CallType callType) {
            switch (callType){
                case GROUP_DISPATCHER:
                    return R.string.call_group_dispatcher;
                case GROUP_TIER2:
                    return R.string.call_group_tier2;
                case GROUP_TIER3:
                    return R.string.call_group_tier3;
                case GROUP_TIERMOBILE:
                    return R.string.call_group_tiermobile;
                case PRIVATE_DISPATCHER:
                    return R.string.call_private_dispatcher;
                case PRIVATE_TIER2:
                    return R.string.call_private_tier2;
                case PRIVATE_TIER3:
                    return R.string.call_private_tier3;
                case PRIVATE_TIERMOBILE:
                    return R.string.call_private_tiermobile;
                case REMOTE:
                    return R.string.call_remote;
                case ALL:
                    return R.string.call_all;
                case GROUP:
                    return R.string.call_group;
                case PRIVATE:
                    return R.string.call_private;
                default:
                    return R.string.call_unknown;
            }
        }
    }

    public CallType callType;
    public PTTState pttState, prevPttState;
    public PTTSignaling pttSignaling;
    public long fromUserId; // asset_id
    public long fromSipId;

    public long toAssetId, toSipId, toGroupId, toGroupSipId;
    /**
     * Defaults to 11. canEndCall compares the signaling's priority, not this field, against its
     * limit.
     */
    public int priority;
    public Boolean isHalfDuplex;

    /**
     * May be null; isInTwoWayCall and toString check for that before using it.
     */
    public AlertAction alertAction;
    public Boolean isWaitingForPttEstablished;
    /**
     * Set at construction and refreshed on every updatePttState call, even when the state does not
     * change.
     */
    public Date pttStateTime = new Date();
    /**
     * startCall and endCall stay null until updatePttState sees IN_PROGRESS; they are not written
     * to the Parcel.
     */
    public Date startCall = null;
    public Date endCall = null;

    public CallType getCallType(){
        return callType;
    }
    public void setCallType(CallType callType){
        this.callType = callType;
    }

    /**
     * Enums are restored by name with valueOf, so the writer must have had non-null states and
     * call type; the empty string written for null is not a valid name. The two Booleans come back
     * from single bytes, and the dates take their field initializers.
     */
    public Call(Parcel source){
        callType = CallType.valueOf(source.readString());
        pttState = PTTState.valueOf(source.readString());
        prevPttState = PTTState.valueOf(source.readString());
        pttSignaling = source.readParcelable(PTTSignaling.class.getClassLoader());
        fromUserId = source.readLong();
        fromSipId = source.readLong();
        toAssetId = source.readLong();
        toSipId = source.readLong();
        toGroupId = source.readLong();
        toGroupSipId = source.readLong();
        isHalfDuplex = source.readByte() != 0;
        priority = source.readInt();
        alertAction = source.readParcelable(AlertAction.class.getClassLoader());
        isWaitingForPttEstablished = source.readByte() != 0;
    }

    /**
     * A plain Call is full duplex.
     */
    public Call() {
        this(false);
    }

    public Call(boolean isHalfDuplex) {
        callType = CallType.UNKNOWN;
        pttState = PTTState.DEFAULT;
        prevPttState = PTTState.DEFAULT;
        pttSignaling = new PTTSignaling();
        fromUserId = 0;
        fromSipId = 0;

        toAssetId = 0;
        toSipId = 0;
        toGroupId = 0;
        toGroupSipId = 0;
        priority = 11;
        this.isHalfDuplex = isHalfDuplex;
        alertAction = null;
        isWaitingForPttEstablished = false;
    }

    /**
     * prevPttState changes only on a real transition, so repeating a state keeps the earlier
     * previous state. For example, PRESSED, then IN_PROGRESS, then IDLE leaves prev as
     * IN_PROGRESS, with startCall stamped at the second step and endCall at the third. IDLE
     * without an earlier start leaves endCall null.
     */
    public void updatePttState(PTTState newState){
        SDebug.Error("updatePttState " + newState.toString());
        if (pttState != newState)
            prevPttState = pttState;

        pttState = newState;
        pttStateTime = new Date();
        if (pttState == PTTState.IN_PROGRESS) {
            startCall = new Date();
            endCall = null;
        } else if (pttState == PTTState.IDLE && startCall != null){
            endCall = new Date();
        }
    }
    public long getFromAssetId(){
        return fromUserId;
    }
    public void setFromAssetId(long fromAssetId){
        this.fromUserId = fromAssetId;
    }

    public long getFromSipId(){
        return fromSipId;
    }
    public void setFromSipId(long fromSipId){
        this.fromSipId = fromSipId;
    }

    public long getToAssetId(){
        return toAssetId;
    }
    public void setToAssetId(long toAssetId){
        this.toAssetId = toAssetId;
    }

    public long getToSipId() {
        return toSipId;
    }
    public void setToAssetSipId(long toSipId){
        this.toSipId = toSipId;
    }

    public long getToGroupId() {
        return toGroupId;
    }
    public void setToGroupId(long toGroupId){
        this.toGroupId = toGroupId;
    }

    public long getToGroupSipId(){
        return toGroupSipId;
    }
    public void setToGroupSipId(long toGroupSipId){
        this.toGroupSipId = toGroupSipId;
    }

    public int getPriority(){
        return priority;
    }
    public void setPriority(int priority){
        this.priority = priority;
    }

    public Boolean getHalfDuplex() {
        return isHalfDuplex;
    }
    public void setHalfDuplex(Boolean isHalfDuplex){
        this.isHalfDuplex = isHalfDuplex;
    }

    /**
     * HANGTIME is not counted here; isInHangTime reports it on its own.
     */
    public boolean isInCall(){
        return (pttState == PTTState.PRESSED || pttState == PTTState.IN_PROGRESS || pttState == PTTState.RECEIVING ||pttState == PTTState.RECEIVING_OVERRIDE) ? true : false;
    }

    public boolean isInHangTime(){
        return pttState == PTTState.HANGTIME;
    }

    /**
     * Needs a non-null pttSignaling. The call is endable only while PRESSED or IN_PROGRESS, and
     * only if the signaling came from the local device or carries a priority above maxPriority.
     * For example, a local id of 100, a signaling id of 200 with priority 5 and a max of 3 gives
     * true.
     */
    public boolean canEndCall(long localAssetSipId, long maxPriority){
        return (pttState == PTTState.PRESSED || pttState == PTTState.IN_PROGRESS) &&
                (pttSignaling.assetSipId == localAssetSipId || pttSignaling.priority > maxPriority);
    }
    /**
     * With no signaling the result is false, so isOutgoingCall then reports true.
     */
    public boolean isIncomingCall(long assetSipId){
        return (pttSignaling != null && pttSignaling.assetSipId != assetSipId);
    }
    public boolean isOutgoingCall(long assetSipId){
        return !isIncomingCall(assetSipId);
    }
    /**
     * The answer comes only from alertAction: it is true when one exists and reports a two-way
     * call.
     */
    public boolean isInTwoWayCall(long assetSipId){
        return (alertAction != null) && alertAction.isTwoWayCall();
    }

    /**
     * The order must match the Parcel constructor. isHalfDuplex and isWaitingForPttEstablished are
     * unboxed here, so they must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callType == null ? "" : getCallType().toString());
        dest.writeString(pttState == null ? "" : pttState.toString());
        dest.writeString(prevPttState == null ? "" : prevPttState.toString());
        dest.writeParcelable(pttSignaling, flags);
        dest.writeLong(fromUserId);
        dest.writeLong(fromSipId);
        dest.writeLong(toAssetId);
        dest.writeLong(toSipId);
        dest.writeLong(toGroupId);
        dest.writeLong(toGroupSipId);
        dest.writeByte((byte) (isHalfDuplex ? 1 : 0));
        dest.writeInt(priority);
        dest.writeParcelable(alertAction, flags);
        dest.writeByte((byte) (isWaitingForPttEstablished ? 1 : 0));
    }

    /**
     * For example, code 5 gives PRIVATE_TIER2, and an unmapped code such as 10 gives UNKNOWN
     * rather than null.
     */
    public static CallType getCallTypeFromInt(int id) {
        CallType type = intToCallTypeMap.get(id);
        if (type == null)
            return CallType.UNKNOWN;

        return type;
    }

    @Override
    public String toString() {
        return "FromAssetId: " + fromUserId +
                " | FromSipId: " + fromSipId +
                " | ToAssetId: " + toAssetId +
                " | ToAssetSipId: " + toSipId +
                " | ToGroupId: " + toGroupId +
                " | ToGroupSipId: " + toGroupSipId +
                " | isHalfDuplex: " + ((isHalfDuplex) ? "true" : "false") +
                " | PTTSignaling: " + ((pttSignaling != null) ? pttSignaling.toString() : "null") +
                " | AlertAction: " + ((alertAction != null) ? alertAction.toString() : " null") +
                " | PTTState: " + ((pttState != null) ? pttState.toString() : "null");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild a Call from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public Call createFromParcel(Parcel source) {
            return new Call(source);
        }
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };
}
