/*
 * Installs MultiDex when the base context is attached, then initialises Logger and SharedPreEngine
 * in onCreate, which runs before any activity is created.
 */
package com.ralvalia.groot.base.ui.abs;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.log.Logger;

/**
 * Application基类
 */
public class BaseApp extends Application {

    public final String logTag = this.getClass().getSimpleName();

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.init(this, true, false);
        SharedPreEngine.init(this);
    }
}
