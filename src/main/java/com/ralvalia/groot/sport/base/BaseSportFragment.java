package com.ralvalia.groot.sport.base;

import com.ralvalia.groot.base.ui.abs.BaseFragment;

/**
 * Visibility changes are ignored by default; subclasses must handle sport status changes.
 */
public abstract class BaseSportFragment extends BaseFragment {
    /**
     * 内容的显示是否切换
     *
     * @param isVisible 是否可见
     */
    public void onVisibilityChanged(boolean isVisible) {

    }

    /**
     * 运动状态变化
     *
     * @param isStart 是否开始
     */
    public abstract void onSportStatusChanged(boolean isStart);
}
