package com.ralvalia.groot.lib.common.wrapper;

/**
 * A boolean that an inner class or callback can set for the code that waits on it.
 */
public class BoolWrapper {
    public volatile boolean value;
}
