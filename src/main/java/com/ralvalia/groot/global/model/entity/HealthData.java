/*
 * Generic wrapper for a span of health data: a type tag, start and end strings, and a list of
 * per-day entries whose element type T the caller chooses. Getters return "" or a new empty list
 * in place of null.
 */
package com.ralvalia.groot.global.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 关于健康数据的类
 */
public class HealthData<T> {
    private String type;
    private String start;
    private String end;
    private List<T> days;


    public List<T> getDays() {
        return days == null ? new ArrayList<>() : days;
    }

    public String getEnd() {
        return end == null ? "" : end;
    }

    public String getStart() {
        return start == null ? "" : start;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setDays(List<T> days) {
        this.days = days;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets only the span. Type and days stay null until set, and until then they read as "" and an
     * empty list that is not kept.
     */
    public HealthData(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public HealthData() {

    }
}
