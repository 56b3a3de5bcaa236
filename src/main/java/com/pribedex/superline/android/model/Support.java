/*
 * Record linking a user to a post, with a publisher id and that user's name and portrait,
 * read-only after construction. Values arrive only through a Parcel or stay at the defaults set by
 * the no-arg constructor. The Parcel layout is four ints followed by two strings.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Support implements Parcelable{
    private int id;
    private int postId;
    private int publisherId;
    private int userId;
    private String name;
    private String portrait;

    public Support() {
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    /**
     * The read order id, postId, publisherId, userId, name, portrait mirrors writeToParcel. The
     * four ints look alike in the stream, so a swap on one side would quietly exchange ids rather
     * than fail.
     */
    protected Support(Parcel in) {
        id = in.readInt();
        postId = in.readInt();
        publisherId = in.readInt();
        userId = in.readInt();
        name = in.readString();
        portrait = in.readString();
    }

    public static final Creator<Support> CREATOR = new Creator<Support>() {
        @Override
        public Support createFromParcel(Parcel in) {
            return new Support(in);
        }

        @Override
        public Support[] newArray(int size) {
            return new Support[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(postId);
        dest.writeInt(publisherId);
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(portrait);
    }
}
