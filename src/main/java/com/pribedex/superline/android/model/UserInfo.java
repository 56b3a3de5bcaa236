/*
 * User profile with an id, verification and new-user flags, profile text, session and messaging
 * strings, and subscription and friend state, read-only after construction. It is parceled as four
 * ints, six strings, then three more ints, and the constructor reads them back in that same split
 * order.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable{
    private int id;
    /**
     * Flags such as isNew, idVerified and portraitVerified are ints, not booleans, so they parcel
     * with writeInt; their values are not range-checked here.
     */
    private int isNew;
    private int idVerified;
    private int portraitVerified;
    private String name;
    private String introduction;
    private String portrait;
    private String sessionId;
    private String yunxinId;
    private String yunxinToken;
    private int totalSubscribe;
    private int isSuscribe;
    private int isFriend;

    public int getId() {
        return id;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getIdVerified() {
        return idVerified;
    }

    public int getPortraitVerified() {
        return portraitVerified;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getYunxinId() {
        return yunxinId;
    }

    public String getYunxinToken() {
        return yunxinToken;
    }

    public int getTotalSubscribe() {
        return totalSubscribe;
    }

    public int getIsSuscribe() {
        return isSuscribe;
    }

    public int getIsFriend() {
        return isFriend;
    }


    /**
     * Leaves the ints at 0 and the strings null; with no setters, the fields change only through
     * the Parcel constructor.
     */
    public UserInfo() {
    }

    /**
     * The last three ints, totalSubscribe, isSuscribe and isFriend, come after the strings rather
     * than with the leading ints; reading them with the first block would misalign every later
     * field.
     */
    protected UserInfo(Parcel in) {
        id = in.readInt();
        isNew = in.readInt();
        idVerified = in.readInt();
        portraitVerified = in.readInt();
        name = in.readString();
        introduction = in.readString();
        portrait = in.readString();
        sessionId = in.readString();
        yunxinId = in.readString();
        yunxinToken = in.readString();
        totalSubscribe = in.readInt();
        isSuscribe = in.readInt();
        isFriend = in.readInt();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isNew);
        dest.writeInt(idVerified);
        dest.writeInt(portraitVerified);
        dest.writeString(name);
        dest.writeString(introduction);
        dest.writeString(portrait);
        dest.writeString(sessionId);
        dest.writeString(yunxinId);
        dest.writeString(yunxinToken);
        dest.writeInt(totalSubscribe);
        dest.writeInt(isSuscribe);
        dest.writeInt(isFriend);
    }
}
