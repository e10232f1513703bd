/*
 * Turns strings into Integer or Double after trimming, and gives zero instead of throwing.
 */
package com.evrinix.familydoctor.utils;

/**
 * 字符串转数字, 空值或非数字时为 0
 */
public class NumberUtil {

    public static Integer getIntValue(String value) {
        try {
            // Null input throws inside the try and returns 0, as does "1.5" here or " 12x"; " 12 "
            // gives 12.
            return Integer.valueOf(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static Double getDoubleValue(String value) {
        try {
            return Double.valueOf(value.trim());
        } catch (Exception e) {
            return 0d;
        }
    }
}
