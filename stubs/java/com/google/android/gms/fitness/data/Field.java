/*
 * Stand-in for Google Fit (play-services-fitness, which no registry serves): the calls the app
 * makes to write fitness data. Nothing leaves the phone: a write completes at once.
 */
package com.google.android.gms.fitness.data;

public class Field {
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_SLEEP_SEGMENT_TYPE = new Field("sleep_segment_type");

    private final String name;

    private Field(String name) {
        this.name = name;
    }
}
