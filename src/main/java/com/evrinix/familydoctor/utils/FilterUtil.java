/*
 * Removes a fixed set of ASCII and full-width punctuation from text and trims the result.
 */
package com.evrinix.familydoctor.utils;

import java.util.regex.Pattern;

public class FilterUtil {
    private static final Pattern SYMBOLS = Pattern.compile("[`~!@#$%^&*()+=|''\\[\\].<>/~！@#￥%……&*——+【】、]");

    /**
     * 去掉特殊符号并去掉首尾空白
     */
    public static String stringFilter(String str) {
        // Trimming runs after removal, so spaces left at either end by a removed symbol also go.
        return SYMBOLS.matcher(str).replaceAll("").trim();
    }
}
