/*
 * Holds a page of T items with two page counters and carries them through a Parcel, nested in
 * BaseListDataModel. The list goes out with writeList after the name of this object's class, whose
 * class loader the Parcel constructor passes to readArrayList to rebuild the elements.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BaseItemList<T extends Parcelable> implements Parcelable {
    /**
     * Starts empty rather than null, and stays this empty list if the class lookup in the Parcel
     * constructor fails; setData can still set null.
     */
    private ArrayList<T> data = new ArrayList<>();
    private int totalPage;
    private int currentPage;

    public ArrayList<T> getData() {
        return data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalPage);
        dest.writeInt(this.currentPage);
        // This is the holder's class, not an element class, so element classes must be loadable by
        // the same loader as BaseItemList or its subclass.
        dest.writeString(getClass().getName());
        // writeList stores each element with its type so readArrayList can rebuild Parcelable
        // elements; a null list is written as a null marker and read back as null.
        dest.writeList(this.data);
    }

    public BaseItemList() {
    }

    protected BaseItemList(Parcel in) {
        this.totalPage = in.readInt();
        this.currentPage = in.readInt();
        String name = in.readString();
        try {
            this.data = in.readArrayList(Class.forName(name).getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<BaseItemList> CREATOR = new Parcelable.Creator<BaseItemList>() {
        @Override
        public BaseItemList createFromParcel(Parcel source) {
            return new BaseItemList(source);
        }

        @Override
        public BaseItemList[] newArray(int size) {
            return new BaseItemList[size];
        }
    };
}
