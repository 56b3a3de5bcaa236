package com.pribedex.superline.android.network;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.SnackbarUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Retrofit callback of every screen. progress is the LoadingDialog or SwipeRefreshLayout shown
 * for the call, or null; it is closed when the call ends, except after a response when
 * dismissOnResponse is false (the caller goes on with it). A response reaches onStart,
 * onResponse (which calls onSuccess, then onResult) and onFinish; a failure reaches onError,
 * then onFinish.
 */
public class ApiCallback<T> extends ResponseCallback<T> implements Callback<T> {
    protected Activity activity;
    private Object progress;
    private String tag;
    private boolean dismissOnResponse;

    public ApiCallback(Activity activity, Object progress, String tag) {
        this(activity, progress, tag, true);
    }

    public ApiCallback(Activity activity, Object progress, String tag, boolean dismissOnResponse) {
        this.activity = activity;
        this.progress = progress;
        this.tag = tag;
        this.dismissOnResponse = dismissOnResponse;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (dismissOnResponse) {
            closeProgress();
        }
        onStart();
        onResponse(response);
        onFinish();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        AppLog.info(tag + " request failed: " + t.getMessage());
        closeProgress();
        onError(t);
        onFinish();
    }

    private void closeProgress() {
        if (progress instanceof Dialog && ((Dialog) progress).isShowing()) {
            ((Dialog) progress).dismiss();
        } else if (progress instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) progress).setRefreshing(false);
        }
    }

    @Override
    public void onResponse(Response<T> response) {
        onSuccess(response);
        onResult(response);
    }

    public void onSuccess(Response<T> response) {
    }

    public void onResult(Response<T> response) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onError(Throwable error) {
        onError();
    }

    public void onError() {
        onFailed();
    }

    /**
     * By default a failed call shows the no-network snackbar.
     */
    public void onFailed() {
        if (activity != null && !activity.isFinishing()) {
            SnackbarUtils.showSnackbar(activity.getWindow().getDecorView(), R.string.no_network);
        }
    }
}
