/*
 * Orders BaseModelPingying objects by their letters string for an index list, putting "@" before
 * all others and "#" after all others. All other letters are ordered with String.compareTo. Both
 * arguments are cast, so passing any other type throws ClassCastException.
 */
package com.pribedex.superline.android.ui.indextool;

import com.pribedex.superline.android.model.BaseModelPingying;

import java.util.Comparator;

public class PinyinComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareModels((BaseModelPingying) o1, (BaseModelPingying) o2);
    }

    public int compareModels(BaseModelPingying o1, BaseModelPingying o2) {
        // "@" sorts first, "#" sorts last; equal letters compare equal
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@")
                || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#")
                || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }

    }
}
