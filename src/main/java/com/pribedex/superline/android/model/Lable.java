/*
 * Parcelable holder for a label's name and id with no setters, so values come only from the Parcel
 * constructor, or stay null and 0 after the no-arg constructor.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Lable implements Parcelable {

    private  String labelName;

    private  int id;

    public String getLabelName() {
        return labelName;
    }

    public int getId() {
        return id;
    }

    public Lable() {
    }

    /**
     * Reads the string before the int, mirroring writeToParcel; changing the order on one side
     * only would misalign the stream.
     */
    protected Lable(Parcel in) {
        labelName = in.readString();
        id = in.readInt();
    }

    public static final Creator<Lable> CREATOR = new Creator<Lable>() {
        @Override
        public Lable createFromParcel(Parcel in) {
            return new Lable(in);
        }

        @Override
        public Lable[] newArray(int size) {
            return new Lable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(labelName);
        dest.writeInt(id);
    }
}
