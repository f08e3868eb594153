/*
 * Constant property keys, each string equal to its own constant name.
 */
package com.ralvalia.groot.global.device;

@SuppressWarnings("SpellCheckingInspection")
public class Prop {
    public static final String REMAIN_POWER = "REMAIN_POWER";
    public static final String CAMERA_CONTROL = "CAMERA_CONTROL";
    public static final String MUSIC_CONTROL = "MUSIC_CONTROL";
}
