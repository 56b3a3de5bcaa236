package com.pribedex.superline.android.model;

import com.google.gson.JsonObject;

import io.reactivex.annotations.Nullable;

/**
 * An envelope whose apiData stays as type JsonObject rather than a model class. getApiData may return null,
 * as the annotation marks.
 */
public class BaseModelJson {
    private String code;
    private String msg;
    @Nullable
    private JsonObject apiData;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonObject getApiData() {
        return apiData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setApiData(JsonObject apiData) {
        this.apiData = apiData;
    }
}
