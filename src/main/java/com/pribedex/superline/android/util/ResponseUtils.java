/*
 * Checks a Retrofit response for an Activity and reports failures in a snackbar on the activity's
 * root view. The body is turned back into JSON text and its code and msg fields are read; code "0"
 * counts as success, any other code fails, and code "1" also calls SessionManager.clearUserData
 * and goToRegPhone.
 */
package com.pribedex.superline.android.util;

import android.app.Activity;

import com.pribedex.superline.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ResponseUtils {

    public static boolean checkResponse(Activity activity, Response response) {
        // Shows the server msg on failure.
        return checkResponseShowError(activity, response, true);
    }

    public static boolean checkResponseShowError(Activity activity, Response response,
                                                 boolean isShowError) {
        Object body = response.body();
        // A null body always shows request_failed, whatever isShowError says.
        if (body == null) {
            SnackbarUtils.showSnackbar(activity.getWindow().getDecorView().getRootView(), R.string.request_failed);
            return false;
        }
        String responseString = JsonUtil.toJson(body);
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // getString throws JSONException if code or msg is absent, which ends in the catch
            // with request_failed; a numeric 0 is coerced and reads as "0".
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            if (!"0".equals(code)) {
                if ("1".equals(code)) {
                    SessionManager.clearUserData(activity);
                    SessionManager.goToRegPhone(activity);
                } else if ("3".equals(code)) {
                } else if ("4".equals(code)) {
                } else if ("5".equals(code)) {
                } else if ("6".equals(code)) {
                }
                // isShowError governs only this message; for code 1 the user data is cleared
                // before it appears.
                if (isShowError)
                    SnackbarUtils.showSnackbar(activity.getWindow().getDecorView().getRootView(), msg);
                return false;
            }
        } catch (JSONException e) {
            SnackbarUtils.showSnackbar(activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.request_failed));
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
