/*
 * Converts a string to lowercase pinyin without tones, with ü written as v, using pinyin4j. The
 * input is trimmed first. Each character in the range U+4E00 to U+9FA5 is replaced by its first
 * reading, and every other character is copied unchanged, so "A1中" becomes "A1zhong". A null input
 * throws at trim().
 */
package com.pribedex.superline.android.ui.indextool;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil{
    public static String convertToPinyin(String chs) {
        String pinyin = "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        char[] charsChs = chs.trim().toCharArray();

        try {
            for (char c : charsChs) {
                // The test is made on one char at a time, so characters outside this range,
                // including surrogate halves, are copied through as they are.
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                    // 多音字取第一个读音
                    String[] pyarray = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    // A character the library has no reading for is copied unchanged.
                    pinyin += pyarray != null ? pyarray[0] : Character.toString(c);
                } else {
                    pinyin += Character.toString(c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If the format is rejected, the pinyin built so far is returned instead of failing.
            e.printStackTrace();
        }

        return pinyin;
    }
}
