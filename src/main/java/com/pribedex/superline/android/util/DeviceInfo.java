/*
 * Returns the Android release version string and the device brand from android.os.Build.
 */
package com.pribedex.superline.android.util;

import android.os.Build;

public class DeviceInfo {
    public static String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getBrand(){
        return Build.BRAND;
    }
}
