package com.ralvalia.groot.global.model.entity;

import java.util.List;

/**
 * The server's sport summary as the watch reads it: a list of entries, or the active values.
 */
public class SportRemoteSummary {
    private int[] actives;
    private List<SportListItem> list;

    public int[] getActives() {
        return actives;
    }

    public List<SportListItem> getList() {
        return list;
    }
}
