package com.ralvalia.groot.lib.common.listener;

/**
 * Listener父类,希望所有的Listener都要继承此类
 */

public interface IListener {
}
