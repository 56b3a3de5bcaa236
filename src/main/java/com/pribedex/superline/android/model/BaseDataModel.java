/*
 * Wraps a response code, a message and a single-item BaseItem payload so the whole envelope can
 * travel in a Parcel. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and Android calls CREATOR to rebuild an instance from those bytes. The payload is
 * itself Parcelable and is nested with writeParcelable and readParcelable.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseDataModel<T extends Parcelable> implements Parcelable {
    private String code;
    private String msg;
    /**
     * Starts as an empty BaseItem, so getApiData returns non-null unless setApiData(null) is
     * called; the Parcel constructor keeps this default if the class lookup fails.
     */
    private BaseItem<T> apiData = new BaseItem<>();

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public BaseItem<T> getApiData() {
        return apiData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setApiData(BaseItem<T> apiData) {
        this.apiData = apiData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is code, msg, the class name of apiData, apiData; the Parcel constructor
        // reads in the same order.
        dest.writeString(this.code);
        dest.writeString(this.msg);
        // Always BaseItem's own name, whatever T is; it only selects a class loader, because
        // readParcelable reads the concrete class from what writeParcelable stored.
        dest.writeString(BaseItem.class.getName());
        dest.writeParcelable(this.apiData, flags);
    }

    public BaseDataModel() {
    }

    protected BaseDataModel(Parcel in) {
        this.code = in.readString();
        this.msg = in.readString();
        String name = in.readString();
        try {
            this.apiData = in.readParcelable(Class.forName(name).getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<BaseDataModel> CREATOR = new Parcelable.Creator<BaseDataModel>() {
        @Override
        public BaseDataModel createFromParcel(Parcel source) {
            return new BaseDataModel(source);
        }

        @Override
        public BaseDataModel[] newArray(int size) {
            return new BaseDataModel[size];
        }
    };
}
