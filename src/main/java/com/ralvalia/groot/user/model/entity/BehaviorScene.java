/*
 * Int codes for activity scenes, numbered 1 through 12 from outdoor run to custom, with no value
 * at 0.
 */
package com.ralvalia.groot.user.model.entity;

public class BehaviorScene {
    /**
     * Plain int constants, not an enum, so any int can be passed where a scene is expected.
     */
    public static final int OUTDOOR_RUN = 1;
    public static final int INDOOR_RUN = 2;
    public static final int OUTDOOR_RIDE = 3;
    public static final int FREE_TRAINING = 4;
    public static final int WALKING = 5;
    public static final int BRISK_WALKING = 6;
    public static final int BRUSHING = 7;
    public static final int DRIVING = 8;
    public static final int SITTING = 9;
    public static final int BATHING = 10;
    public static final int RAISE_TO_BREAK = 11;
    public static final int CUSTOM = 12;
}
