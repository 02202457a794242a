/*
 * Models one chat or file message with its delivery status, sender and target asset ids, group and
 * scheduling flags, location, and file-transfer paths and progress. It moves between components
 * through Parcel, and the field order in the Parcel constructor and writeToParcel must stay
 * identical. Status codes come back from integers through a lookup map built once when the class
 * loads. Direction depends on the logged-in user held in AppParams. TimeComparator orders messages
 * by timeGMT.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabevel.libs.AppParams;
import com.quabevel.linx.R;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TextMessage implements Parcelable, Comparable<TextMessage> {
    // Events
    public static final String TEXT_MESSAGE_RECEIVED = "TEXT_MESSAGE_RECEIVED";
    /**
     * Event names, each string equal to its constant name except UPLOADED_PERCENTAGE, whose text
     * is "UPLOAD_PERCENTAGE".
     */
    public static final String TEXT_MESSAGE_DELIVERED = "TEXT_MESSAGE_DELIVERED";
    public static final String TEXT_MESSAGE_FAILED = "TEXT_MESSAGE_FAILED";
    public static final String FILE_UPLOADED = "FILE_UPLOADED";
    public static final String FILE_DOWNLOADED = "FILE_DOWNLOADED";
    public static final String FILE_UPLOADED_FAILED = "FILE_UPLOADED_FAILED";
    public static final String UPLOADED_PERCENTAGE = "UPLOAD_PERCENTAGE";
    public static final String DOWNLOAD_PERCENTAGE = "DOWNLOAD_PERCENTAGE";

    /**
     * Codes run from 1 to 10 without gaps; getStatusFromInt relies on these values, not on
     * declaration order.
     */
    public enum Status {
        READ(1), // 1
        UNREAD(2), // 2
        SENDING(3), // 3
        SENT(4), // 4
        FAILED(5), // 5
        EMAIL(6), // 6
        RECEIVED(7),
        SEEN(8),
        UNKNOWN(9),
        UNRECEIVED(10);

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only FAILED gets its own icon. SENT and the read, received and email states share
         * t_sent, and SENDING, UNKNOWN, UNRECEIVED and null-free unlisted cases use t_sending.
         */
        public static int getDrawableRes(Status messageStatus) {
            switch(messageStatus) {
                case SENT:
                    return R.drawable.t_sent;

                case FAILED:
                    return R.drawable.t_failed;

                case EMAIL:
                case SEEN:
                case RECEIVED:
                case READ:
                case UNREAD:
                    return R.drawable.t_sent;

                case SENDING:
                case UNKNOWN:
                case UNRECEIVED:
                default:
                    return R.drawable.t_sending;
            }
        }

        /**
         * Mirrors getDrawableRes with the same grouping, so icon and colour always agree for a
         * given status.
         */
        public static int getColorRes(Status messageStatus) {
            switch(messageStatus) {
                case SENT:
                    return R.color.t_sent;

                case FAILED:
                    return R.color.t_failed;

                case EMAIL:
                case SEEN:
                case RECEIVED:
                case READ:
                case UNREAD:
                    return R.color.t_sent;

                case SENDING:
                case UNKNOWN:
                case UNRECEIVED:
                default:
                    return R.color.t_sending;
            }
        }
    }
    public static final Creator CREATOR = new Creator() {
        @Override
        public TextMessage createFromParcel(Parcel in) {
            return new TextMessage(in);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };

    /**
     * Filled once in the static block from every Status value, keyed by its code, so
     * getStatusFromInt is a single map lookup.
     */
    private static final Map<Integer, TextMessage.Status> intToTypeMap = new HashMap<>();
    static {
        for (TextMessage.Status status : TextMessage.Status.values()) {
            intToTypeMap.put(status.value, status);
        }
    }

    public String time_ack;
    public long messageId;
    public String message;
    public String sequence;
    public Status status;
    public Boolean isDeleted;
    public int unreadMessagesCount;
    public int unackedMessageCount;
    public String firstUNREAD;
    public String messageTime;
    public String alias;
    private long scheduledTimeGMT = new Date().getTime() / 1000L;
    private long timeGMT = 0L;
    public double latitude;
    public double longitude;
    public long sender_asset_id;
    public long target_asset_id;
    public Boolean isGroup;
    public Boolean isScheduled;
    public long groupId;
    public boolean is_ack_required;
    public boolean is_alert;
    public int uploadedPercentage;
    public int downloadPercentage;
    public String file_name;
    public String thumb_server_path;
    public String thumb_local_path;
    public String file_server_path;
    public String file_local_path;
    public String filePath;
    public String fileExtension;
    public String fileId;

    // Implement a comparator function for ordering events by GMT
    public static Comparator<TextMessage> TimeComparator = new Comparator<TextMessage>() {

        @Override
        public int compare(TextMessage e1, TextMessage e2) {
            if(e1.getTimeGMT() < e2.getTimeGMT()){
                return -1;
            } else if (e1.getTimeGMT() > e2.getTimeGMT()){
                return 1;
            } else {
                return 0;
            }}};


    /* ********************************
                   CONSTS
    **********************************/
    public final class MessageType {
        /**
         * Values returned by getMessageType.
         */
        public static final int PRIVATE = 1;
        public static final int GROUP = 2;
    }

    /**
     * Values returned by getMessageDirection, alongside -1 when no user is logged in.
     */
    public final class MessageDirection {
        public static final int SENT = 1;
        public static final int RECEIVED = 2;

    }

    /**
     * Returns -1 when AppParams.loggedUser is null. For a group message it checks the sender
     * against the user's assetId. For a private message it checks the target against asset.id. For
     * example, a private message with target 42 and a logged-in asset id of 42 is RECEIVED, and
     * any other target is SENT.
     */
    public int getMessageDirection() {
        if (AppParams.loggedUser == null) {
            return -1;
        }

        if (isGroup) {
            if (sender_asset_id == AppParams.loggedUser.assetId) {
                return MessageDirection.SENT;
            } else {
                return MessageDirection.RECEIVED;
            }
        } else if (target_asset_id == AppParams.loggedUser.asset.id) {
            return MessageDirection.RECEIVED;
        } else {
            return MessageDirection.SENT;
        }
    }

    public int getMessageType() {
        return isGroup ? MessageType.GROUP : MessageType.PRIVATE;
    }

    /**
     * True only when the body starts with the exact lowercase prefix "file:"; a null body gives
     * false.
     */
    public boolean isFileMessage() {
        if (this.message == null) {
            return false;
        } else {
            return this.message.startsWith("file:");
        }
    }
    /* ****************************
            MESSAGE INIT
    ******************************/
    public TextMessage() {
        // Every String field starts out non-null. The progress fields start at 100, and time_ack
        // holds the four-letter text "null" rather than a null reference.
        this.message = "";
        this.sequence = "";
        this.status = Status.UNKNOWN;
        this.isDeleted = false;
        this.unreadMessagesCount = 0;
        this.unackedMessageCount = 0;
        this.firstUNREAD = "";
        this.messageTime = "";
        this.alias = "";
        this.scheduledTimeGMT = 0;
        this.timeGMT = 0;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.sender_asset_id = (long)0;
        this.target_asset_id = (long)0;
        this.isGroup = false;
        this.isScheduled = false;
        this.groupId = (long)0;
        this.messageId = (long)0;
        this.is_ack_required = false;
        this.is_alert = false;
        this.time_ack = "null";
        this.uploadedPercentage = 100;
        this.downloadPercentage = 100;
        this.file_name = "";
        this.thumb_server_path = "";
        this.thumb_local_path = "";
        this.file_server_path = "";
        this.file_local_path = "";
        this.filePath = "";
        this.fileExtension = "";
        this.fileId = "";
    }

    public long getTimeGMT() {
        return this.timeGMT;
    }

    public void setTimeGMT(long time) {
        this.timeGMT = time;
    }

    /**
     * Returns the same value as getTimeGMT.
     */
    public long getTimeTimestamp() {
        return this.timeGMT;
    }

    public long getScheduledTimeGMT() {
        return this.scheduledTimeGMT;
    }

    public void setScheduledTimeGMT(long scheduledTimeGMT) {
        this.scheduledTimeGMT = scheduledTimeGMT;
    }

    /**
     * The read order must match writeToParcel field by field, because Parcel has no field names.
     * The status comes back through Status.valueOf on the stored name.
     */
    public TextMessage(Parcel source) {
        this.message = source.readString();
        this.sequence = source.readString();
        this.status = Status.valueOf(source.readString());
        this.isDeleted = source.readByte() != 0;
        this.unreadMessagesCount = source.readInt();
        this.unackedMessageCount = source.readInt();
        this.firstUNREAD = source.readString();
        this.messageTime = source.readString();
        this.alias = source.readString();
        this.scheduledTimeGMT = source.readLong();
        this.timeGMT = source.readLong();
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
        this.sender_asset_id = source.readLong();
        this.target_asset_id = source.readLong();
        this.isGroup = source.readByte() != 0;
        this.isScheduled = source.readByte() != 0;
        this.groupId = source.readLong();
        this.messageId = source.readLong();
        this.is_ack_required = source.readByte() != 0;
        this.is_alert = source.readByte() != 0;
        this.time_ack = source.readString();
        this.uploadedPercentage = source.readInt();
        this.downloadPercentage = source.readInt();
        this.file_name = source.readString();
        this.thumb_server_path = source.readString();
        this.thumb_local_path = source.readString();
        this.file_server_path = source.readString();
        this.file_local_path = source.readString();
        this.filePath = source.readString();
        this.fileExtension = source.readString();
        this.fileId = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.sequence);
        // The status is stored by name, so reordering or renumbering the enum constants does not
        // change what an existing parcel decodes to.
        dest.writeString(this.status == null ? "" : this.status.name());
        // Boolean fields are written as byte 1 or 0 and read back as nonzero tests. Boxed Booleans
        // are unboxed at this point.
        dest.writeByte((byte) (this.isDeleted ? 1 : 0));
        dest.writeInt(this.unreadMessagesCount);
        dest.writeInt(this.unackedMessageCount);
        dest.writeString(this.firstUNREAD);
        dest.writeString(this.messageTime);
        dest.writeString(this.alias);
        dest.writeLong(this.scheduledTimeGMT);
        dest.writeLong(this.timeGMT);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeLong(this.sender_asset_id);
        dest.writeLong(this.target_asset_id);
        dest.writeByte((byte) (this.isGroup ? 1 : 0));
        dest.writeByte((byte) (this.isScheduled ? 1 : 0));
        dest.writeLong(this.groupId);
        dest.writeLong(this.messageId);
        dest.writeByte((byte) (this.is_ack_required ? 1 : 0));
        dest.writeByte((byte) (this.is_alert ? 1 : 0));
        dest.writeString(this.time_ack);
        dest.writeInt(this.uploadedPercentage);
        dest.writeInt(this.downloadPercentage);
        dest.writeString(this.file_name);
        dest.writeString(this.thumb_server_path);
        dest.writeString(this.thumb_local_path);
        dest.writeString(this.file_server_path);
        dest.writeString(this.file_local_path);
        dest.writeString(this.filePath);
        dest.writeString(this.fileExtension);
        dest.writeString(this.fileId);
    }

    /**
     * Codes outside the map, such as 0 or 11, give UNKNOWN instead of null.
     */
    public static Status getStatusFromInt(int statusId) {
        Status status = intToTypeMap.get(statusId);
        if (status == null) {
            return Status.UNKNOWN;
        }
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every pair compares as equal under this ordering; sort by time with TimeComparator instead.
     */
    @Override
    public int compareTo(TextMessage another) {
        return 0;
    }
}

// End of class TextMessage
