/*
 * Holder for a key id, a key secret and a security token, with getters and setters, passed between
 * components as a Parcel. All three are strings, written and read in the same order: key id,
 * secret, token. Any of them may be null, since writeString and readString carry nulls.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OSSModel implements Parcelable{
    /**
     * The capitalized names differ from the setter parameters only by case, so each setter assigns
     * without needing this.
     */
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;

    public OSSModel() {
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    protected OSSModel(Parcel in) {
        AccessKeyId = in.readString();
        AccessKeySecret = in.readString();
        SecurityToken = in.readString();
    }

    public static final Creator<OSSModel> CREATOR = new Creator<OSSModel>() {
        @Override
        public OSSModel createFromParcel(Parcel in) {
            return new OSSModel(in);
        }

        @Override
        public OSSModel[] newArray(int size) {
            return new OSSModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AccessKeyId);
        dest.writeString(AccessKeySecret);
        dest.writeString(SecurityToken);
    }
}
