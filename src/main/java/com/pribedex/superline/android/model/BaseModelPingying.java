package com.pribedex.superline.android.model;

/**
 * Parent of the models listed by pinyin initial (PinyinComparator, SideBar). It holds no field:
 * each subclass keeps its own letters, so it decides whether Gson sees them.
 */
public abstract class BaseModelPingying {

    public abstract String getLetters();

    public abstract void setLetters(String letters);
}
