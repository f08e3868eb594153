/*
 * Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): what a header is handed when
 * it is set up (the app's headers use nothing of it).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
