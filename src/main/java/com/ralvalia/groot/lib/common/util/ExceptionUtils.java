package com.ralvalia.groot.lib.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    /**
     * The throwable's stack trace as text, as printStackTrace writes it ("" for null).
     */
    public static String getStackMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }
}
