/*
 * Holds one recorded call's metadata: SIP ids, call type, status, start and end times, and
 * deletion and half-duplex flags. The nested Status enum converts between stored integer codes,
 * incoming status strings and the drawables and colours shown for each status. Both time setters
 * recompute durationSec from the current pair of times, so after both are set the duration is
 * right whichever was set first. setDurationSec can override that value until the next call to
 * either time setter.
 */
package com.quabevel.classes;

import com.quabevel.linx.R;

public class Recording {

    public long id;
    public long db_id;

    public String filename;

    public String displayedDate;

    /**
     * Change the start and end times only through their setters, which keep durationSec in step
     * with them.
     */
    private long startGMT = 0;
    private long endGMT = 0;
    private String dateFormat = "HH:mm, dd.MM";
    /**
     * Derived as (endGMT - startGMT) / 1000 with integer division, e.g. start 1000 and end 61000
     * give 60, while a 1999 gap gives 1 because the fraction is truncated.
     */
    private long durationSec = 0;

    public Long initiatorSipId;

    public Long sourceSipId;
    public Long targetSipId;

    public Call.CallType callType;

    public Status callStatus;

    public Boolean isDeleted;

    private String displayedName;

    private Boolean isHalfDuplex;


    /* ********************************
                 STATUS ENUM
    **********************************/
    public enum Status {
        /**
         * These codes are what fromInteger reads back; the numbering skips 7 to 9, so CONFIRMED is
         * 10 and UNKNOWN is 11.
         */
        MADE_ANSWERED(0),
        MADE_REJECTED(1),
        RECEIVED_ANSWERED(2),
        RECEIVED_REJECTED(3),
        MISSED(4),
        RINGING(5),
        DISCONNECTED(6),
        CONFIRMED(10),
        UNKNOWN(11);

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * MISSED and RINGING share one icon, and CONFIRMED shares the outgoing-answered icon. A
         * null status throws NullPointerException at the switch, because default only catches
         * constants that are not listed.
         */
        public static int getDrawableRes(Status callStatus) {
            switch (callStatus) {
                case MADE_ANSWERED:
                    return R.drawable.ic_call_made_g;

                case MADE_REJECTED:
                    return R.drawable.ic_call_made_b;

                case RECEIVED_ANSWERED:
                    return R.drawable.ic_call_received_g;

                case RECEIVED_REJECTED:
                    return R.drawable.ic_call_received_b;

                case MISSED:
                case RINGING:
                    return R.drawable.ic_call_missed;

                case CONFIRMED:
                    return R.drawable.ic_call_made_g;

                case DISCONNECTED:
                case UNKNOWN:
                default:
                    return R.drawable.ic_call_unknown;
            }
        }

        /**
         * Outgoing answered, incoming answered and CONFIRMED all map to call_answered, and both
         * rejected cases map to call_rejected, so colour shows the outcome but not the direction.
         */
        public static int getColor(Status callStatus) {
            switch (callStatus) {
                case MADE_ANSWERED:
                    return R.color.call_answered;

                case MADE_REJECTED:
                    return R.color.call_rejected;

                case RECEIVED_ANSWERED:
                    return R.color.call_answered;

                case RECEIVED_REJECTED:
                    return R.color.call_rejected;

                case MISSED:
                case RINGING:
                    return R.color.call_missed;

                case CONFIRMED:
                    return R.color.call_answered;

                case DISCONNECTED:
                case UNKNOWN:
                default:
                    return R.color.colorUnknown;
            }
        }

        /**
         * Push-to-talk variant of getDrawableRes, with the same grouping: answered and CONFIRMED
         * use the _g icon, rejected uses _b, missed or ringing uses _r, and anything else uses _u.
         */
        public static int getPTTDrawableRes(Status callStatus) {
            switch (callStatus) {
                case MADE_ANSWERED:
                    return R.drawable.rec_ptt_g;

                case MADE_REJECTED:
                    return R.drawable.rec_ptt_b;

                case RECEIVED_ANSWERED:
                    return R.drawable.rec_ptt_g;

                case RECEIVED_REJECTED:
                    return R.drawable.rec_ptt_b;

                case MISSED:
                case RINGING:
                    return R.drawable.rec_ptt_r;

                case CONFIRMED:
                    return R.drawable.rec_ptt_g;

                case DISCONNECTED:
                case UNKNOWN:
                default:
                    return R.drawable.rec_ptt_u;
            }
        }

        /**
         * The match is exact and case-sensitive. "JOINING" becomes RINGING, while the literal
         * "RINGING", "UNKNOWN" or "missed" all fall to default and give UNKNOWN. A null argument
         * throws NullPointerException from the string switch.
         */
        public static Status valueFromString(String callStatus) {
            Status status;

            switch (callStatus) {
                case "JOINING": status = RINGING;
                break;
                case "MADE_ANSWERED": status = MADE_ANSWERED;
                break;
                case "MADE_REJECTED": status = MADE_REJECTED;
                break;
                case "RECEIVED_ANSWERED": status = RECEIVED_ANSWERED;
                break;
                case "RECEIVED_REJECTED": status = RECEIVED_REJECTED;
                break;
                case "MISSED": status = MISSED;
                break;
                case "CONFIRMED": status = CONFIRMED;
                break;
                case "DISCONNECTED": status = DISCONNECTED;
                break;
                default:
                    status = UNKNOWN;
            }

            return status;
        }

        /**
         * The inverse of getValue for each listed code. Value 11 (UNKNOWN's own code) and unused
         * values such as 7 fall to default and still give UNKNOWN, so every Status survives the
         * round trip.
         */
        public static Status fromInteger(int value) {
            switch(value) {
                case 0:
                    return MADE_ANSWERED;
                case 1:
                    return MADE_REJECTED;
                case 2:
                    return RECEIVED_ANSWERED;
                case 3:
                    return RECEIVED_REJECTED;
                case 4:
                    return MISSED;
                case 5:
                    return RINGING;
                case 6:
                    return DISCONNECTED;
                case 10:
                    return CONFIRMED;
                default:
                    return UNKNOWN;
            }
        }
    }


    /* ********************************
            RECORDING INIT
    **********************************/
    public Recording() {
        // The constructor defaults to a private call with UNKNOWN status, an empty filename and
        // both flags false.
        this.targetSipId = (long)0;
        this.targetSipId = (long)0;
        this.sourceSipId = (long)0;

        this.callType = Call.CallType.PRIVATE_TIERMOBILE;
        this.callStatus = Status.UNKNOWN;

        // Setting both times to 0 leaves durationSec at 0.
        this.setStartGMT(0);
        this.setEndGMT(0);

        this.filename = "";

        this.isDeleted = false;
        this.isHalfDuplex = false;
    }

    public long getStartGMT() {
        return startGMT;
    }
    /**
     * Uses whatever endGMT already holds, so the interim result can be negative: start 5000 with
     * end still 0 gives -5, and a later setEndGMT(65000) corrects it to 60.
     */
    public void setStartGMT(long startGMT) {
        this.startGMT = startGMT;
        this.durationSec = (endGMT - startGMT) / 1000L;
    }

    public long getEndGMT() {
        return endGMT;
    }
    public void setEndGMT(long endGMT) {
        this.endGMT = endGMT;
        this.durationSec = (endGMT - startGMT) / 1000L;
    }

    public String getDisplayedName() {
        return "Base 121";
    }

    /**
     * Returns displayedDate unchanged, so it stays null until a caller assigns that field.
     */
    public String getTimeAgo() {
        return this.displayedDate;
    }

    public void setDateFormat(String format) {
        this.dateFormat = format;
    }

    public long getDurationSec() {
        return durationSec;
    }

    /**
     * Overwritten as soon as setStartGMT or setEndGMT runs again.
     */
    public void setDurationSec(long duration) {
        this.durationSec = duration;
    }

    public Boolean getHalfDuplex() {
        return isHalfDuplex;
    }

    public void setHalfDuplex(Boolean halfDuplex) {
        isHalfDuplex = halfDuplex;
    }

    @Override
    public String toString() {
        // Logs only the id and the raw start and end values.
        return "ID: " + this.id + " | start: " + this.startGMT + " | end: " + this.endGMT;
    }
} // End of class Recording
