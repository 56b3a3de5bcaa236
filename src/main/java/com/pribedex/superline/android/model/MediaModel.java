package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parent of the parcelable media records (MediaPublish): the local path of the picked file.
 * Subclasses call super(in) and super.writeToParcel first, then handle their own fields, and
 * provide describeContents and CREATOR.
 */
public abstract class MediaModel implements Parcelable {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MediaModel() {
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
}
