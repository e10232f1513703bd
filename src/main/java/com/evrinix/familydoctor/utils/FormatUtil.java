/*
 * Checks the format of phone numbers and passwords.
 */
package com.evrinix.familydoctor.utils;

public class FormatUtil {

    /**
     * 11 位, 以 1 开头的手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string, so 12345678901 passes while a leading + or a space
        // fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 密码至少 6 位
     */
    public static boolean isPassword(String password) {
        return password != null && password.length() >= 6;
    }
}
