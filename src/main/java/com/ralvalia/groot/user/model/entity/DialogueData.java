/*
 * Page of dialogue messages with total, page and pages counters; the constructor starts data as an
 * empty list.
 */
package com.ralvalia.groot.user.model.entity;

import java.util.ArrayList;
import java.util.List;

public class DialogueData {
    public List<SingleDialogueData> data;
    public int total;
    public int page;
    public int pages;

    public DialogueData() {
        data = new ArrayList<>();
    }

    public static class SingleDialogueData {
        public String role;
        public String icon;
        public String content;
        public int time;
        /**
         * Defaults to false for every new message.
         */
        public boolean isLast = false;

        public SingleDialogueData() {
        }
    }
}
