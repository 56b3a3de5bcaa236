/*
 * Holds a code, a msg and a BaseItemList payload; declares no methods.
 */
package com.pribedex.superline.android.model;

import android.os.Parcelable;

public class BaseListModel<T extends Parcelable> {
    private String code;
    private String msg;
    private BaseItemList<T> apiData;
}
