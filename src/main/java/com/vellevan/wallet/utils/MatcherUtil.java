package com.vellevan.wallet.utils;

import java.util.regex.Pattern;

/**
 * Input checks; each answers true for valid text and false for null.
 */
public class MatcherUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");
    /** A plain decimal number with at most five digits after the point, e.g. "12" or "0.12345". */
    private static final Pattern FIVE_NUM = Pattern.compile("^\\d+(\\.\\d{1,5})?$");
    private static final Pattern SIX_NUMBER = Pattern.compile("^\\d{6}$");

    private static boolean matches(Pattern p, String s) {
        return s != null && p.matcher(s.trim()).matches();
    }

    public static boolean isEmailAddr(String s) { return matches(EMAIL, s); }

    public static boolean isMobile(String s) { return matches(MOBILE, s); }

    public static boolean isNumber(String s) { return matches(NUMBER, s); }

    public static boolean isFiveNum(String s) { return matches(FIVE_NUM, s); }

    public static boolean isSixNumber(String s) { return matches(SIX_NUMBER, s); }
}
