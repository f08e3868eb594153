package com.ralvalia.groot.lib.common.util;

public class PhoneUtil {

    /**
     * True for a non-empty text of digits only.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1\\d{10}");
    }
}
