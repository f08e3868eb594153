/*
 * A SmartRefreshLayout that logs every call to setEnablePureScrollMode with its flag and then
 * passes the call to the parent unchanged, returning the parent's result.
 */
package com.ralvalia.groot.main.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvalia.groot.lib.log.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SyncDataRefreshLayout extends SmartRefreshLayout {

    public SyncDataRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        Logger.logInfo("SyncDataRefreshLayout", "MainFragment.setEnablePureScrollMode enabled:" + enabled);
        return super.setEnablePureScrollMode(enabled);
    }
}
