/*
 * Holds one shared cached thread pool, created when the class loads, for background work.
 */
package com.ralvalia.groot.lib.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于管理后台线程
 */
public class ThreadPool {
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    public static ExecutorService get() {
        return threadPool;
    }
}
