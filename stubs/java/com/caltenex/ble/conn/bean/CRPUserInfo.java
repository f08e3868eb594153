package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the wearer's weight (kg), height (cm), gender (1 female) and age.
 */
public class CRPUserInfo {
    private final int weight;
    private final int height;
    private final int gender;
    private final int age;

    public CRPUserInfo(int weight, int height, int gender, int age) {
        this.weight = weight;
        this.height = height;
        this.gender = gender;
        this.age = age;
    }

    public int getWeight() {
        return weight;
    }

    public int getHeight() {
        return height;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }
}
