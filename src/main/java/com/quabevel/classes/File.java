/*
 * Carries the identifiers of a file and of its sender and receiver, each as a user id and a SIP
 * id, along with an extension and a thumbnail string, between Android components as a Parcelable.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class File implements Parcelable {

    public static final String FILE_AVAILABLE = "FILE_AVAILABLE";

    private long fileId;

    private long fromUserId;
    private long fromSipId;

    private long toUserId;
    private long toSipId;

    private String extension;
    public String thumb;

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getFromSipId() {
        return fromSipId;
    }

    public void setFromSipId(long fromSipId) {
        this.fromSipId = fromSipId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getToSipId() {
        return toSipId;
    }

    public void setToSipId(long toSipId) {
        this.toSipId = toSipId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Sets every id to 0 and both strings to empty, so a default instance never prints "null" in
     * toString.
     */
    public File() {
        this.fromSipId = 0l;
        this.fromUserId = 0l;
        this.toSipId = 0l;
        this.toUserId = 0l;
        this.fileId = 0l;
        this.thumb = "";
        this.extension = "";
    }

    /**
     * Reads the five longs and then the two strings in the same order writeToParcel writes them.
     * Reordering either method alone mixes up the ids.
     */
    public File(Parcel in) {
        this.fileId = in.readLong();
        this.fromUserId = in.readLong();
        this.fromSipId = in.readLong();
        this.toUserId = in.readLong();
        this.toSipId = in.readLong();
        this.extension = in.readString();
        // thumb is public, so it can also be set directly without going through setThumb.
        this.thumb = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.fileId);
        dest.writeLong(this.fromUserId);
        dest.writeLong(this.fromSipId);
        dest.writeLong(this.toUserId);
        dest.writeLong(this.toSipId);
        dest.writeString(this.extension);
        dest.writeString(this.thumb);
    }

    /**
     * Used by Android to recreate a File from a parcel through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };

    @Override
    public String toString() {
        // The user ids print under "Asset" labels, and a null extension or thumb prints as the
        // text "null".
        return "FileId: " + this.fileId
                + " | FromAssetId: " + this.fromUserId
                + " | FromAssetSipId: " + this.fromSipId
                + " | ToAssetId: " + this.toUserId
                + " | ToAssetSipId: " + this.toSipId
                + " | Extension: " + (this.extension == null ? "null" : this.extension)
                + " | Thumb: " + (this.thumb == null ? "null" : this.thumb);
    }
}
