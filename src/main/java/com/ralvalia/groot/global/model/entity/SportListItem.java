package com.ralvalia.groot.global.model.entity;

/**
 * One entry of the server's sport summary list.
 */
public class SportListItem {
    private int activity;

    public int getActivity() {
        return activity;
    }
}
