package com.pribedex.superline.android.util;

import com.elvishew.xlog.flattener.PatternFlattener;

/**
 * A fixed pattern is handed to the PatternFlattener constructor; nothing else is configured here.
 */
public class LogFormatter extends PatternFlattener {
    public LogFormatter() {
        super("{d} {l}/{t}: {m}");
    }
}
