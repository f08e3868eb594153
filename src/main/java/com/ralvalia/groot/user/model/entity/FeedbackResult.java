/*
 * Page of feedback results holding an index, a list of Feedback entries and a total, through plain
 * getters and setters.
 */
package com.ralvalia.groot.user.model.entity;

import java.util.List;

public class FeedbackResult {
    private int index;
    /**
     * Not initialized, so it is null until set.
     */
    private List<Feedback> list;
    private int total;

    public int getIndex() {
        return index;
    }

    public List<Feedback> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setList(List<Feedback> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
