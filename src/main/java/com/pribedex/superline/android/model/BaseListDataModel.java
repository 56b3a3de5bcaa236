/*
 * Wraps a response code, a message and a paged BaseItemList payload so it can travel in a Parcel,
 * following the same write and read order as BaseDataModel.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseListDataModel<T extends Parcelable> implements Parcelable {
    private String code;
    private String msg;
    /**
     * Public, with no setter or initializer: it is null until assigned directly or read from a
     * Parcel, so getApiData may return null.
     */
    public BaseItemList<T> apiData;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public BaseItemList<T> getApiData() {
        return apiData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order code, msg, the class name of apiData, apiData must match the Parcel constructor.
        dest.writeString(this.code);
        dest.writeString(this.msg);
        // The fixed BaseItemList name only selects a class loader; readParcelable reads the actual
        // payload class from what writeParcelable stored.
        dest.writeString(BaseItemList.class.getName());
        dest.writeParcelable(this.apiData, flags);
    }

    public BaseListDataModel() {
    }

    protected BaseListDataModel(Parcel in) {
        this.code = in.readString();
        this.msg = in.readString();
        String name = in.readString();
        try {
            // On ClassNotFoundException the stack trace is printed and apiData stays null.
            this.apiData = in.readParcelable(Class.forName(name).getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<BaseListDataModel> CREATOR = new Parcelable.Creator<BaseListDataModel>() {
        @Override
        public BaseListDataModel createFromParcel(Parcel source) {
            return new BaseListDataModel(source);
        }

        @Override
        public BaseListDataModel[] newArray(int size) {
            return new BaseListDataModel[size];
        }
    };
}
