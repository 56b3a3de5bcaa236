/*
 * Holds one user entry (name, portrait, introduction, id, isFriend, status) that can be passed in
 * a Parcel. Two transient fields, empty and letters, are local state that is not parceled, and
 * letters backs the getLetters and setLetters overrides of BaseModelPingying. The Parcel
 * constructor must read the six parceled fields in the order writeToParcel writes them.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * name	String	昵称
 portrait	String	头像
 introduction	String	个人简介
 id	Int	用户id
 isFriend	Int	是否是好友
 status	Int	状态
 */

public class Friend extends BaseModelPingying implements Parcelable {
    /**
     * transient keeps it out of Java serialization and Gson's default handling, and writeToParcel
     * skips it too, so it is false after unparceling.
     */
    private transient boolean empty;
    private String name;
    private String portrait;
    private String introduction;
    private int id;
    private int isFriend;
    private int status;
    /**
     * Also transient and not parceled: it is null after unparceling until setLetters is called
     * again.
     */
    private transient String letters;

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getIntroduction() {
        return introduction;
    }

    @Override
    public String getLetters() {
        return letters;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    @Override
    public void setLetters(String letters) {
        this.letters = letters;
    }

    public Friend() {

    }

    /**
     * Sets only the empty flag; every other field stays null or 0.
     */
    public Friend(boolean empty) {
        this.empty = empty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints come first, then strings, unlike the field declaration order; the Parcel
        // constructor must follow this write order, not the declarations.
        dest.writeInt(this.id);
        dest.writeInt(this.isFriend);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeString(this.portrait);
        dest.writeString(this.introduction);
    }

    protected Friend(Parcel in) {
        this.id = in.readInt();
        this.isFriend = in.readInt();
        this.status = in.readInt();
        this.name = in.readString();
        this.portrait = in.readString();
        this.introduction = in.readString();
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
