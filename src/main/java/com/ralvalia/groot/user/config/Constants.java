/*
 * Holds one public static int array, ports, with four fixed values.
 */
package com.ralvalia.groot.user.config;

public class Constants {
    public static final int[] ports = new int[]{1, 3, 6000, 16001};
}
