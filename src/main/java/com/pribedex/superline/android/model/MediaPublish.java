/*
 * Extends MediaModel with a cover path and chains its parceling through super. The parent's fields
 * are written and read first, then coverPath is appended, so the parent's layout must stay
 * unchanged for coverPath to land at the right offset.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPublish extends MediaModel implements Parcelable {
    private String coverPath;

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public MediaPublish() {
    }


    protected MediaPublish(Parcel in) {
        super(in);
        coverPath = in.readString();
    }

    public static final Creator<MediaPublish> CREATOR = new Creator<MediaPublish>() {
        @Override
        public MediaPublish createFromParcel(Parcel in) {
            return new MediaPublish(in);
        }

        @Override
        public MediaPublish[] newArray(int size) {
            return new MediaPublish[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay before coverPath, mirroring the super(in) call in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(coverPath);
    }
}
