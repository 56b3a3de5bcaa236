package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend request received by the current user.
 * id	Int	request id
 * userId	Int	id of the user who asked
 * name	String	nickname
 * portrait	String	avatar
 * status	Int	0 pending, 1 agreed, 2 expired
 */
public class FriRequest implements Parcelable {
    private int id;
    private int userId;
    private String name;
    private String portrait;
    private int status;

    public int getId() {
        return id;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public FriRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints first, then strings; the Parcel constructor reads in the same order.
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeString(this.portrait);
    }

    protected FriRequest(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.status = in.readInt();
        this.name = in.readString();
        this.portrait = in.readString();
    }

    public static final Parcelable.Creator<FriRequest> CREATOR = new Parcelable.Creator<FriRequest>() {
        @Override
        public FriRequest createFromParcel(Parcel source) {
            return new FriRequest(source);
        }

        @Override
        public FriRequest[] newArray(int size) {
            return new FriRequest[size];
        }
    };
}
