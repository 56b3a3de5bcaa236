/*
 * Notification record for a post, carrying numeric ids, type and status codes, plus text and media
 * URLs, and parceled so it can be passed between components. Seven ints are flattened first, then
 * six strings. createTime is the last string, out of declaration order, and the constructor reads
 * it last too. showTimeTemp is transient and never parceled, so it is a display flag for one
 * instance that is false on any rebuilt copy.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Notice implements Parcelable{
    private int postType;
    private int id;
    private int postId;
    private int fromUserId;
    private int isDeleted;
    private int msgType;
    private int status;
    private String msgContent;
    private String createTime;
    private String name;
    private String portrait;
    private String videoCoverUrl;
    private String imageUrl;
    /**
     * Settable flag for display only; being transient it is skipped by Java serialization, and
     * writeToParcel does not write it either.
     */
    private transient boolean showTimeTemp; //临时缓存

    public boolean isShowTimeTemp() {
        return showTimeTemp;
    }

    public void setShowTimeTemp(boolean showTimeTemp) {
        this.showTimeTemp = showTimeTemp;
    }

    public Notice() {
    }



    public int getPostType() {
        return postType;
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getStatus() {
        return status;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Reads all seven ints and then the strings in writeToParcel's order; adding a field means
     * inserting it at the same position on both sides.
     */
    protected Notice(Parcel in) {
        postType = in.readInt();
        id = in.readInt();
        postId = in.readInt();
        fromUserId = in.readInt();
        isDeleted = in.readInt();
        msgType = in.readInt();
        status = in.readInt();
        msgContent = in.readString();
        name = in.readString();
        portrait = in.readString();
        videoCoverUrl = in.readString();
        imageUrl = in.readString();
        // Read last because writeToParcel writes createTime last.
        createTime = in.readString();
    }

    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    /**
     * Returns 0 because only ints and strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(postType);
        dest.writeInt(id);
        dest.writeInt(postId);
        dest.writeInt(fromUserId);
        dest.writeInt(isDeleted);
        dest.writeInt(msgType);
        dest.writeInt(status);
        dest.writeString(msgContent);
        dest.writeString(name);
        dest.writeString(portrait);
        dest.writeString(videoCoverUrl);
        dest.writeString(imageUrl);
        dest.writeString(createTime);
    }
}
