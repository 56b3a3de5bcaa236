/*
 * Phone contact model with a nickname, a phone, a letters key and a selection flag, extending
 * BaseModelPingying and overriding its getLetters and setLetters. Only nickname and phone are
 * written to and read from a Parcel, so a rebuilt copy has letters null and select false.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalContact extends BaseModelPingying implements Parcelable{
    private String nickname;
    private String phone;

    /**
     * Backing value for the overridden getLetters and setLetters; it is not parceled.
     */
    private String letters;
    /**
     * Mutable selection flag changed through setSelect; it is not parceled either.
     */
    private boolean select;

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }




    @Override
    public String getLetters() {
        return letters;
    }

    @Override
    public void setLetters(String letters) {
        this.letters = letters;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public LocalContact() {
    }





    /**
     * The order must match writeToParcel, nickname then phone, since Parcel values carry no names.
     */
    protected LocalContact(Parcel in) {
        nickname = in.readString();
        phone = in.readString();
    }

    public static final Creator<LocalContact> CREATOR = new Creator<LocalContact>() {
        @Override
        public LocalContact createFromParcel(Parcel in) {
            return new LocalContact(in);
        }

        @Override
        public LocalContact[] newArray(int size) {
            return new LocalContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(phone);
    }
}
