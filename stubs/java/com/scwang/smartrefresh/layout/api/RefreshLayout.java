/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by Maven Central): the
 * refresh layout as its listeners and headers see it. Only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnablePureScrollMode(boolean enabled);

    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshHeader getRefreshHeader();
}
