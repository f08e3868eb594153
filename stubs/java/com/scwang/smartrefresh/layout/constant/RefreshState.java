/*
 * Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): the steps of a pull-down
 * refresh.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish
}
