package com.garvevex.lib.util;

/**
 * Null-safe string checks and conversion.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNoNull(String str) {
        return !isEmpty(str);
    }

    /**
     * 0 when the text is not a whole number.
     */
    public static int toInt(String str) {
        return toInt(str, 0);
    }

    /**
     * defValue when the text (spaces around it ignored) is not a whole number.
     */
    public static int toInt(String str, int defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * True when both are null or both hold the same text.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
