/*
 * Carries one comment on a post (text, creation time, from name and portrait, several ids and a
 * target name) so it can be passed in a Parcel. Fields have getters only; the Parcel constructor
 * is the only code here that assigns them, reading them in the exact order writeToParcel writes
 * them.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {

    private String content;
    private String createTime;
    private String fromName;
    private String fromPortrait;
    private int id;
    private int postId;
    private int userId;
    private int targetId;
    private String targetName;

    public String getTargetName() {
        return targetName;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getFromPortrait() {
        return fromPortrait;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFromName() {
        return fromName;
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Android calls createFromParcel to rebuild a Comment from the bytes writeToParcel produced.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Leaves every string null and every int 0.
     */
    public Comment() {

    }

    /**
     * Four strings, four ints, then targetName; reading any value out of this order would shift
     * every later value.
     */
    protected Comment(Parcel in) {
        this.content = in.readString();
        this.createTime = in.readString();
        this.fromName = in.readString();
        this.fromPortrait = in.readString();
        this.id = in.readInt();
        this.postId = in.readInt();
        this.userId = in.readInt();
        this.targetId = in.readInt();
        this.targetName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added at the same position here and in the Parcel constructor.
        dest.writeString(this.content);
        dest.writeString(this.createTime);
        dest.writeString(this.fromName);
        dest.writeString(this.fromPortrait);
        dest.writeInt(this.id);
        dest.writeInt(this.postId);
        dest.writeInt(this.userId);
        dest.writeInt(this.targetId);
        dest.writeString(this.targetName);
    }
}
