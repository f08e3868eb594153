/*
 * Random ints and floats from one shared SecureRandom.
 */
package com.ralvalia.groot.lib.common.util;

import java.security.SecureRandom;

public class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 0 (included) to bound (excluded).
     */
    public static int randomInt(int bound) {
        // bound must be positive, otherwise nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(bound);
    }

    public static int randomInt() {
        // Any int, negatives included.
        return RANDOM.nextInt();
    }

    /**
     * 0 (included) to 1 (excluded).
     */
    public static float randomFloat() {
        return RANDOM.nextFloat();
    }
}
