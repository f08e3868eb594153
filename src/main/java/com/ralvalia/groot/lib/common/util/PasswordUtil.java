package com.ralvalia.groot.lib.common.util;

public class PasswordUtil {

    /**
     * The account password rules: 8 to 32 characters, a letter and a digit, no space.
     */
    public static boolean isPassword(String password) {
        return password != null && password.length() >= 8 && password.length() <= 32
                && password.matches(".*[0-9].*") && password.matches(".*[a-zA-Z].*") && !password.contains(" ");
    }
}
