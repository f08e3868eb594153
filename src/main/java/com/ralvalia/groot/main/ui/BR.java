/*
 * Binding classes identify variables and observable properties by these ids. Because ids follow
 * name order, adding a name shifts every id after it.
 */
package com.ralvalia.groot.main.ui;

/**
 * Data binding variable and property ids of this module's bindings, in alphabetical order.
 */
public class BR {
    /**
     * 0 is the data binding id meaning every property of the object changed.
     */
    public static final int _all = 0;
    public static final int adapter = 1;
    public static final int distance = 2;
    public static final int endTime = 3;
    public static final int entity = 4;
    public static final int hasData = 5;
    public static final int hour = 6;
    public static final int maxValue = 7;
    public static final int minute = 8;
    public static final int minValue = 9;
    public static final int percentage = 10;
    public static final int progressExpend = 11;
    public static final int progressSport = 12;
    public static final int progressStep = 13;
    public static final int rateTime = 14;
    public static final int rateValue = 15;
    public static final int stageData = 16;
    public static final int startTime = 17;
    public static final int step = 18;
    public static final int target = 19;
    public static final int targetExpend = 20;
    public static final int targetSport = 21;
    public static final int targetStep = 22;
    public static final int time = 23;
    public static final int total = 24;
    public static final int totalExpend = 25;
    public static final int totalSport = 26;
    public static final int totalStep = 27;
    public static final int value = 28;
    /**
     * Highest id; the ids run without gaps from 0.
     */
    public static final int viewModel = 29;
}
