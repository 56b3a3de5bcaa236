package com.pribedex.superline.android.util;

/**
 * Per-activity session slot. BaseActivity creates one for every screen; nothing is kept in it
 * yet.
 */
public class SessionHolder {
}
