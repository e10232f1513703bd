/*
 * Strips characters in a fixed set of code point ranges from text, walking it one code point at a
 * time.
 */
package com.evrinix.familydoctor.utils;

public class EmojiFilter {

    /**
     * 去掉文本中的表情符号
     */
    public static String filterEmoji(String source) {
        // Null passes through as null.
        if (source == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ) {
            // Reading whole code points keeps surrogate pairs together: a character above 0xFFFF
            // spans two chars, so charCount advances i by 2 and both halves are kept or dropped as
            // one.
            int codePoint = source.codePointAt(i);
            if (!isEmoji(codePoint)) {
                builder.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    private static boolean isEmoji(int c) {
        return (c >= 0x1F000 && c <= 0x1FAFF) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x200D || c == 0x20E3 || (c >= 0xFE00 && c <= 0xFE0F);
    }
}
