/*
 * An enum of three wear choices, LEFT, RIGHT and AUTO, declared in that order.
 */
package com.ralvalia.ble.common.model.entity;

public enum WearType {
    LEFT,
    RIGHT,
    AUTO
}
