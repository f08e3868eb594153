package com.ralvalia.ble.connector.utils;

import java.util.Random;

public final class RandomUtil {
    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    /**
     * A random int in [0, max).
     */
    public static int randomInt(int max) {
        return RANDOM.nextInt(max);
    }

    /**
     * A random int in [min, max).
     */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }
}
