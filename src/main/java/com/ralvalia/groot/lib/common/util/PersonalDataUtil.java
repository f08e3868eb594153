package com.ralvalia.groot.lib.common.util;

public class PersonalDataUtil {

    public static float kg2Lb(float kg) {
        return kg * 2.2046226f;
    }

    /**
     * Centimetres as feet and inches, the feet before the point and the inches in the two digits
     * after it (180 cm gives 5.11, for 5 ft 11 in).
     */
    public static float cm2ft(int cm) {
        int inches = Math.round(cm / 2.54f);
        return inches / 12 + inches % 12 / 100f;
    }
}
