/*
 * Wraps a single int, isIdentification, as a Parcelable; it is written and read as one int, and
 * the no-arg constructor leaves it 0.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyCard implements Parcelable{
    private int isIdentification;


    public int getIsIdentification() {
        return isIdentification;
    }

    public VerifyCard() {
    }

    /**
     * Reads the only value writeToParcel writes, so the Parcel holds exactly one int for this
     * object.
     */
    protected VerifyCard(Parcel in) {
        isIdentification = in.readInt();
    }

    public static final Creator<VerifyCard> CREATOR = new Creator<VerifyCard>() {
        @Override
        public VerifyCard createFromParcel(Parcel in) {
            return new VerifyCard(in);
        }

        @Override
        public VerifyCard[] newArray(int size) {
            return new VerifyCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isIdentification);
    }
}
