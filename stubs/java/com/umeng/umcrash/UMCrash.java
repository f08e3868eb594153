/*
 * Stand-in for Umeng's crash reporting (not the real SDK, which no registry serves): the options
 * are accepted and no crash is collected or sent.
 */
package com.umeng.umcrash;

import android.os.Bundle;

public class UMCrash {
    public static void initConfig(Bundle config) {
    }
}
