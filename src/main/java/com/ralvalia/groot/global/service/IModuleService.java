/*
 * Contract that each module implements so ModuleManager can find it with ServiceLoader, sort it by
 * getPriority, start it, and forward login and network changes to it.
 */
package com.ralvalia.groot.global.service;

import android.content.Context;

/**
 * 模块服务统一接口，需要和 ServiceLoader 联合使用
 */
public interface IModuleService {

    void start(Context context, boolean debug);

    void onLoggedIn();

    void onLoggedOut();

    void onNetworkChanged(boolean isNetworkAvailable);

    ModuleServiceType getType();

    /**
     * 优先级，模块加载的时候会按照优先级排序
     * @return 数值越小，优先级越高
     */
    int getPriority();

}
