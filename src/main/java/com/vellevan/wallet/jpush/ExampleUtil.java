package com.vellevan.wallet.jpush;

import java.util.regex.Pattern;

/**
 * Checks push tags and aliases before they are set.
 */
public class ExampleUtil {

    /** Letters, digits, _, @, # and Chinese characters. */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA5A-Za-z0-9_@#]+$");

    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches();
    }
}
