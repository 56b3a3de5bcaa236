/*
 * Holds an image path and a selected flag that can be carried in a Parcel.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CropHorItem implements Parcelable {
    private String path;
    /**
     * Not selected by default, both for new instances and for the path constructor.
     */
    private boolean selected = false;

    public CropHorItem() {
    }

    public CropHorItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        // The flag is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected CropHorItem(Parcel in) {
        this.path = in.readString();
        // Any nonzero byte reads back as true.
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CropHorItem> CREATOR = new Parcelable.Creator<CropHorItem>() {
        @Override
        public CropHorItem createFromParcel(Parcel source) {
            return new CropHorItem(source);
        }

        @Override
        public CropHorItem[] newArray(int size) {
            return new CropHorItem[size];
        }
    };
}
