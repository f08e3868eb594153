package com.ralvalia.groot.user.widgets;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.ralvalia.groot.user.ui.R;

/**
 * The feedback lists' load-more footer: a loading row, a failed row and an end row
 * (layout user_load_more).
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.user_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.user_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.user_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.user_load_more_end;
    }
}
