/*
 * Treats a pid as special only when it is one of eight fixed values: 12, 13, 14, 23, 26, 27, 28 or
 * 31.
 */
package com.ralvalia.groot.global.constants;

public class DeviceModel {

    public static boolean isSpecialModel(int pid) {
        return pid == 12
                || pid == 13
                || pid == 14
                || pid == 23
                || pid == 26
                || pid == 27
                || pid == 28
                || pid == 31;
    }
}
