package com.ralvalia.groot.lib.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DigitFormater {

    /**
     * Rounded half up to the given number of decimals.
     */
    public static float formatDigit(float value, int digits) {
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).floatValue();
    }

    public static double formatDigit(double value, int digits) {
        return new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    public static int formatDigit(float value) {
        return Math.round(value);
    }

    /**
     * Cut down to the given number of decimals.
     */
    public static float formatDigitFloor(float value, int digits) {
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.FLOOR).floatValue();
    }
}
