/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by Maven Central): a
 * layout that holds a header (its child that is a RefreshHeader) above its content (the other
 * child). Pulling the content down past the header's height, when it can't scroll up further,
 * starts a refresh: the header is told each step and the OnRefreshListener runs; finishRefresh()
 * ends it. Written from the app's calls; no animation beyond moving the content.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private RefreshHeader mRefreshHeader;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mPureScrollMode;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A layout with no RefreshHeader child keeps no header in this stub, so pulling never
            // starts a refresh; the library fills in a default header instead.
            if (child instanceof RefreshHeader && mRefreshHeader == null) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setVisibility(INVISIBLE);
            mRefreshHeader.onInitialized(new RefreshKernel() {
            }, headerHeight(), headerHeight() * 2);
        }
    }

    private int headerHeight() {
        View header = mRefreshHeader == null ? null : mRefreshHeader.getView();
        if (header == null) {
            return 0;
        }
        return Math.max(header.getMeasuredHeight(), header.getMinimumHeight());
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
    }

    private void moveContent(int offset) {
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            int height = headerHeight();
            mRefreshHeader.onMoving(mDragging, height == 0 ? 1f : offset / (float) height, offset, height, height * 2);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnableRefresh || mPureScrollMode || mRefreshHeader == null || mState == RefreshState.Refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean atTop = mContent == null || !mContent.canScrollVertically(-1);
                if (atTop && event.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                    setState(RefreshState.PullDownToRefresh);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        int offset = (int) Math.max(0, (event.getY() - mDownY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content moves half the finger's travel in a straight line and stops at twice
                // the header height, where the library damps the pull rather than stopping it.
                moveContent(Math.min(offset, headerHeight() * 2));
                setState(offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mState == RefreshState.ReleaseToRefresh) {
                    mRefreshHeader.onReleased(this, headerHeight(), headerHeight() * 2);
                    // The state goes straight on to Refreshing, without the library's
                    // RefreshReleased step or its settling animation.
                    startRefresh();
                } else {
                    moveContent(0);
                    setState(RefreshState.None);
                }
                return true;
        }
        return true;
    }

    private void startRefresh() {
        moveContent(headerHeight());
        setState(RefreshState.Refreshing);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, headerHeight(), headerHeight() * 2);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    /**
     * In pure scroll mode the content is not pulled and no refresh starts.
     */
    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        mPureScrollMode = enabled;
        return this;
    }

    /**
     * Starts a refresh as if pulled; false if refreshing is off or one is already running.
     */
    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mPureScrollMode || mState != RefreshState.None) {
            return false;
        }
        setState(RefreshState.PullDownToRefresh);
        setState(RefreshState.ReleaseToRefresh);
        startRefresh();
        return true;
    }

    /**
     * Ends a running refresh: the header shows its finish for as long as it asks, then goes.
     */
    @Override
    public RefreshLayout finishRefresh() {
        // The library holds a refresh open for at least 300 ms after it began before finishing it;
        // this stub starts finishing at once.
        if (mState != RefreshState.Refreshing) {
            return this;
        }
        int delay = mRefreshHeader == null ? 0 : mRefreshHeader.onFinish(this, true);
        setState(RefreshState.RefreshFinish);
        postDelayed(() -> {
            if (mState == RefreshState.RefreshFinish) {
                moveContent(0);
                setState(RefreshState.None);
            }
        }, Math.max(0, delay));
        return this;
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }
}
