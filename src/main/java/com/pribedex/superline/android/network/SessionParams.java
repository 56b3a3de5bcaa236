/*
 * Builds a fresh header map keyed "sessionId", reading the session value from PreferenceStore on
 * every call.
 */
package com.pribedex.superline.android.network;

import com.pribedex.superline.android.util.PreferenceStore;

import java.util.HashMap;

/**
 * 会话参数
 */
public class SessionParams {

    /**
     * 生成会话参数
     */
    public static HashMap buildSessionParams() {
        String session = PreferenceStore.getSession();
        HashMap headParams = new HashMap();
        headParams.put("sessionId", session);
        return headParams;
    }
}
