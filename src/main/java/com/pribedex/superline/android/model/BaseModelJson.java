package com.pribedex.superline.android.model;

import com.google.gson.m;

import io.reactivex.annotations.Nullable;

/**
 * An envelope whose apiData stays as type m rather than a model class. getApiData may return null,
 * as the annotation marks.
 */
public class BaseModelJson {
    private String code;
    private String msg;
    @Nullable
    private m apiData;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public m getApiData() {
        return apiData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setApiData(m apiData) {
        this.apiData = apiData;
    }
}
