package com.ralvalia.groot.global.model.entity;

/**
 * The server's answer to a statistics upload: 0 when it took the records.
 */
public class StatisticResult {
    private int code;

    public int getCode() {
        return code;
    }
}
