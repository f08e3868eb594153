package com.ralvalia.groot.base.ui.widgets;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.ralvalia.groot.base.ui.R;

/**
 * The load-more row of lists that load their pages without showing it: an empty row, with no
 * loading, failure or end view.
 */
public class EmptyLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.base_empty_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return 0;
    }

    @Override
    protected int getLoadFailViewId() {
        return 0;
    }

    @Override
    protected int getLoadEndViewId() {
        return 0;
    }
}
