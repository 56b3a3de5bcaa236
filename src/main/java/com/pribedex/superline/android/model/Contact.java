package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone-book entry as the server returns it after the contacts upload.
 * userId	Int	user id, 0 when the number has no account
 * name	String	name
 * portrait	String	avatar
 * phone	String	phone number
 * status	Int	0 request waiting, 4 already a friend, else can be added
 */
public class Contact extends BaseModelPingying implements Parcelable {
    private int userId;
    private String name;
    private String portrait;
    private String phone;
    private int status;
    // Index letter; transient, so neither Gson nor the parcel carries it.
    private transient String letters;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getLetters() {
        return letters;
    }

    @Override
    public void setLetters(String letters) {
        this.letters = letters;
    }

    public Contact() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints first, then strings; the Parcel constructor reads in the same order.
        dest.writeInt(this.userId);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeString(this.portrait);
        dest.writeString(this.phone);
    }

    protected Contact(Parcel in) {
        this.userId = in.readInt();
        this.status = in.readInt();
        this.name = in.readString();
        this.portrait = in.readString();
        this.phone = in.readString();
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
