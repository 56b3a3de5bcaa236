/*
 * Generic response envelope: a code, a msg and an apiData payload of any type T, with plain
 * getters and setters and no Parcel support.
 */
package com.pribedex.superline.android.model;

public class BaseModel<T> {
    private String code;
    private String msg;
    private T apiData;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getApiData() {
        return apiData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setApiData(T apiData) {
        this.apiData = apiData;
    }
}
