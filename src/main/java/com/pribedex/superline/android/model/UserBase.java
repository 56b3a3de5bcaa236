/*
 * Minimal user reference with an id, a name and a portrait, read-only and parceled as one int
 * followed by two strings. Fields are set only by the Parcel constructor; the no-arg constructor
 * leaves them at 0 and null.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBase implements Parcelable {
    private int userId;
    private String name;
    private String portrait;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public UserBase() {
    }

    /**
     * Mirrors the writeToParcel order userId, name, portrait; null strings written there come back
     * as null.
     */
    protected UserBase(Parcel in) {
        userId = in.readInt();
        name = in.readString();
        portrait = in.readString();
    }

    public static final Creator<UserBase> CREATOR = new Creator<UserBase>() {
        @Override
        public UserBase createFromParcel(Parcel in) {
            return new UserBase(in);
        }

        @Override
        public UserBase[] newArray(int size) {
            return new UserBase[size];
        }
    };

    /**
     * Returns 0 since no file descriptors are flattened.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(portrait);
    }
}
