/*
 * Tells ModuleManager which interface to cast a loaded module to and which field stores it.
 */
package com.ralvalia.groot.global.service;

public enum ModuleServiceType {
    /**
     * 主界面模块
     */
    MAIN,
    /**
     * 运动模块
     */
    SPORT,
    /**
     * 设备操作模块
     */
    DEVICE,
    /**
     * 用户登录模块
     */
    USER
}
