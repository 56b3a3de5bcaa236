/*
 * Callback contract: subclasses receive the whole Retrofit Response, both status and body.
 */
package com.pribedex.superline.android.network;

import retrofit2.Response;

public abstract class ResponseCallback<T> {
    public abstract void onResponse(Response<T> response);

}
