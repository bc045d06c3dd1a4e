package com.garvevex.lib.util;

import java.util.List;

/**
 * Null-safe list checks.
 */
public class ListUtil {

    /**
     * True for a list with at least one item.
     */
    public static boolean isNoNull(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * True for null or an empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return !isNoNull(list);
    }

    /**
     * 0 for null.
     */
    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
