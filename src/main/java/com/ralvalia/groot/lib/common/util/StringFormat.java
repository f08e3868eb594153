package com.ralvalia.groot.lib.common.util;

public class StringFormat {

    /**
     * Every character outside ASCII as a \\uXXXX escape, so a log line stays plain text.
     */
    public static String toUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
