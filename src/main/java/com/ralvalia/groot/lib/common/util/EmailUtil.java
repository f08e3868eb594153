/*
 * Matches text against one precompiled email pattern, whose domain must end with a dot and two or
 * more letters.
 */
package com.ralvalia.groot.lib.common.util;

import java.util.regex.Pattern;

public class EmailUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
