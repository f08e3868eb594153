/*
 * Builds Latin abbreviations of Chinese text from the first pinyin letter of each character, using
 * pinyin4j without tone marks.
 */
package com.ralvalia.groot.global.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin4jUtil {

    /**
     * Replaces each character above 128 with the first letter of its pinyin,
     * keeps the other characters and removes non-word characters.
     *
     * @param cnStr       中文汉字
     * @param isUppercase 是否大写
     */
    public static String toPinyin(String cnStr, Boolean isUppercase) {
        StringBuffer sb = new StringBuffer();
        char[] chars = cnStr.toCharArray();
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        // isUppercase is unboxed here, so null throws NullPointerException; it affects only pinyin
        // letters, not ASCII already present.
        outputFormat.setCaseType(isUppercase ? HanyuPinyinCaseType.UPPERCASE : HanyuPinyinCaseType.LOWERCASE);
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 128) {
                try {
                    // For characters with several readings, only result[0], the first, is used. A
                    // null result means no pinyin, and the character is dropped.
                    String[] result = PinyinHelper.toHanyuPinyinStringArray(chars[i], outputFormat);
                    if (result != null)
                        sb.append(result[0].charAt(0));
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format error, the character is skipped and the loop goes on.
                    e.printStackTrace();
                }
            } else {
                sb.append(chars[i]);
            }
        }
        // \W removes everything outside [a-zA-Z_0-9], so spaces and ASCII punctuation vanish while
        // underscores stay. Example: toPinyin("中国 abc!", true) gives "ZGabc".
        String result = sb.toString()
                .replaceAll("\\W", "").trim();
        return result;
    }
}
