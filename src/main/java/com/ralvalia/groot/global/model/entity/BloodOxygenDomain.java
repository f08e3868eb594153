/*
 * Holds one day's blood oxygen figures: four int totals and bounds, and a list of offset/value
 * samples. getItems creates and keeps an empty list on first use, so callers can add samples
 * straight to it.
 */
package com.ralvalia.groot.global.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of blood oxygen: the sum and count of the samples, their range, and the samples by
 * offset.
 */
public class BloodOxygenDomain extends HealthDataDomain {
    private int total;
    private int amount;
    private int max;
    private int min;
    /**
     * Null until setItems runs or getItems first creates it.
     */
    private List<Item> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * The new list is stored, so samples added to the returned list stay in this object.
     */
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        /**
         * 偏差
         */
        private int offset;

        /**
         * 血氧值
         */
        private int value;

        /**
         * A sample is fixed once built, since it has no setters.
         */
        public Item(int offset, int value) {
            this.offset = offset;
            this.value = value;
        }

        public int getOffset() {
            return offset;
        }

        public int getValue() {
            return value;
        }
    }
}
