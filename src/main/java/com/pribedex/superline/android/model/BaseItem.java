/*
 * Holds one payload object of type T with two page counters and carries them through a Parcel,
 * nested inside BaseDataModel. writeToParcel puts a class name ahead of data so the Parcel
 * constructor can pick a class loader able to load T.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseItem<T extends Parcelable> implements Parcelable {
    private T data;
    /**
     * No setters are declared; the Parcel constructor is the only code here that assigns the
     * counters.
     */
    private int totalPage;
    private int currentPage;

    public T getData() {
        return data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order totalPage, currentPage, a class name, data must stay in step with the Parcel
        // constructor; the name picks the class loader that loads data.
        dest.writeInt(this.totalPage);
        dest.writeInt(this.currentPage);
        // When data is null, BaseItem's own name is written so Class.forName still succeeds and
        // readParcelable reads the null back.
        dest.writeString((data == null ? this : data).getClass().getName());
        dest.writeParcelable(this.data, flags);
    }

    public BaseItem() {
    }

    protected BaseItem(Parcel in) {
        this.totalPage = in.readInt();
        this.currentPage = in.readInt();
        String name = in.readString();
        try {
            // If the class cannot be loaded, the stack trace is printed and data stays null.
            this.data = in.readParcelable(Class.forName(name).getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<BaseItem> CREATOR = new Parcelable.Creator<BaseItem>() {
        @Override
        public BaseItem createFromParcel(Parcel source) {
            return new BaseItem(source);
        }

        @Override
        public BaseItem[] newArray(int size) {
            return new BaseItem[size];
        }
    };
}
