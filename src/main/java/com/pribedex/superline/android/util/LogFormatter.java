package com.pribedex.superline.android.util;

import com.a.a.a.c_2;

/**
 * A fixed pattern is handed to the c_2 constructor; nothing else is configured here.
 */
public class LogFormatter extends c_2 {
    public LogFormatter() {
        super("{d} {l}/{t}: {m}");
    }
}
