package com.ralvalia.groot.lib.common.util;

public class NicknameUtil {

    /**
     * True if the name holds anything other than letters (of any script), digits, '_', '-' or a
     * space.
     */
    public static boolean haveSymbol(String name) {
        return name != null && !name.matches("[\\p{L}\\p{N}_\\- ]*");
    }
}
