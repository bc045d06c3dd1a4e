package com.garvevex.lib.util;

/**
 * Input format checks.
 */
public class Validate {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean phone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
