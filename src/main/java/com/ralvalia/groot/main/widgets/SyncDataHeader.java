/*
 * A pull-down header for SmartRefreshLayout that shows an image, a loading view, a title and a
 * percent text, and animates that percent toward reported sync progress. The refresh layout calls
 * onStateChanged, which stores the state and redraws through updateViewState using the four texts
 * that setRefreshMode picked. Progress goes from setSyncDataProgress or animateProgress as message
 * 200 to MyHandler, which counts one percent per message 300 and hands each value to showProgress.
 * When the count reaches 100, message 400 follows 500 ms later and calls the finish listener. The
 * state listener hears when the header leaves or returns to the None state.
 */
package com.ralvalia.groot.main.widgets;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.handler.WeakHandler;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.ui.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.SmartUtil;

public class SyncDataHeader extends LinearLayout implements RefreshHeader {

    private static final String TAG = "SyncDataHeader";

    public enum Mode {
        DEFAULT, CONNECT, OPEN, PULL_TO_CONNECT
    }

    /**
     * Passes this header back as ref to handleMessage; its counters are shared by reset,
     * animateProgress and showProgress.
     */
    public MyHandler handler = new MyHandler(this);

    public RyImageView imageView;
    public BallLoading ballLoading;
    public TextView titleView;
    public TextView progressView;

    /**
     * These stay null until setRefreshMode runs, so it should be called before the header is first
     * shown.
     */
    public String idleText;
    public String releaseText;
    public String refreshingText;
    public String finishText;

    /**
     * Null until the first onStateChanged, and while null updateViewState does nothing.
     */
    public RefreshState state;
    private Mode currentMode = Mode.DEFAULT;
    public OnRefreshFinishListener finishListener = null;
    public OnRefreshStateListener stateListener = null;

    public SyncDataHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyncDataHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent and then added below with match-parent params so the row fills
        // the header.
        View root = LayoutInflater.from(context).inflate(R.layout.J, null);
        ballLoading = root.findViewById(R.id.c);
        imageView = root.findViewById(R.id.C);
        ConstraintLayout contentLayout = root.findViewById(R.id.d);
        titleView = root.findViewById(R.id.q1);
        progressView = root.findViewById(R.id.T0);

        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //默认Header的最小高度
        setMinimumHeight(SmartUtil.dp2px(60));
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel refreshKernel, int height, int maxDragHeight) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The layout keeps this header fixed in front of the content instead of moving it with the
        // drag.
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void setPrimaryColors(int... ints) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int headerHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The percent text is hidden before the title changes so a stale value such as 100% does
        // not stay beside the finish text.
        progressView.setVisibility(GONE);
        if (success) {
            titleView.setText(finishText);
        } else {
            titleView.setText(finishText);
        }
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        this.state = newState;
        updateViewState();
        Logger.logInfo(TAG, "SyncDataHeader onStateChanged oldState:" + oldState + " newState:" + newState);
        // A move out of None counts as a start and a move into None as an end; any other change
        // notifies nobody.
        if (oldState == RefreshState.None && stateListener != null) {
            stateListener.onRefreshStart();
        } else if (newState == RefreshState.None && stateListener != null) {
            stateListener.onRefreshEnd();
        }
    }

    public void bindRefreshLayout(SyncDataRefreshLayout refreshLayout) {

    }

    public void setOnRefreshFinishListener(OnRefreshFinishListener listener) {
        this.finishListener = listener;
    }

    public interface OnRefreshFinishListener {
        void onRefreshFinished();
    }

    public void setOnRefreshStateListener(OnRefreshStateListener listener) {
        this.stateListener = listener;
    }

    public interface OnRefreshStateListener {
        void onRefreshStart();

        void onRefreshEnd();
    }

    public void setRefreshMode(Mode mode) {
        currentMode = mode;
        // Only DEFAULT mode shows the image; every other mode hides it here and in
        // updateViewState.
        ViewUtils.setVisibleIf(mode == Mode.DEFAULT, imageView);
        switch (mode) {
            case DEFAULT:
                idleText = getContext().getString(R.string.v0);
                releaseText = getContext().getString(R.string.y0);
                refreshingText = getContext().getString(R.string.x0);
                finishText = getContext().getString(R.string.u0);
                break;
            case CONNECT:
                idleText = getContext().getString(R.string.p);
                releaseText = getContext().getString(R.string.p);
                refreshingText = getContext().getString(R.string.p);
                finishText = getContext().getString(R.string.p);
                break;
            case PULL_TO_CONNECT:
                idleText = getContext().getString(R.string.w0);
                releaseText = getContext().getString(R.string.z0);
                refreshingText = getContext().getString(R.string.p);
                finishText = getContext().getString(R.string.o);
                break;
            // OPEN lands here, so the texts left by the previous mode stay in place.
            default:
                break;
        }
        // Redraws at once so a mode change while the header is showing updates the text.
        updateViewState();
    }

    public void setSyncDataProgress(int progress) {
        // Uses a fixed 60 ms per step, so going from 0 to 30 takes about 30 × 60 = 1800 ms.
        animateProgress(progress, 60);
    }


    public void dispatchRefreshFinish() {
        if (finishListener != null) {
            finishListener.onRefreshFinished();
        }
    }

    public void reset() {
        setRefreshMode(Mode.DEFAULT);
        // Shows the refreshing text of DEFAULT mode directly, whatever the current state.
        titleView.setText(refreshingText);
        // Message 100 zeroes both counters, so any pending step message finds 0 < 0 false and the
        // chain stops.
        handler.sendEmptyMessage(100);
    }

    public void animateProgress(int progress, int delay) {
        // arg1 carries the target percent and arg2 the delay in milliseconds between steps.
        Message msg = handler.obtainMessage(200, progress, delay);
        handler.sendMessage(msg);
    }

    public final void updateViewState() {
        if (state == null) return;
        switch (state) {
            case None:
            case PullDownToRefresh:
                ViewUtils.setGoneAll(ballLoading);
                ViewUtils.setVisibleIf(currentMode == Mode.DEFAULT, imageView);
                imageView.setImageResource(R.drawable.i);
                titleView.setText(idleText);
                progressView.setVisibility(GONE);
                break;
            case Refreshing:
                ViewUtils.setVisibleAll(ballLoading);
                ViewUtils.setGoneAll(imageView);
                titleView.setText(refreshingText);
                // Cleared so the last percent does not show until the first new step writes one.
                progressView.setText("");
                progressView.setVisibility(VISIBLE);
                break;
            case ReleaseToRefresh:
                ViewUtils.setGoneAll(ballLoading);
                ViewUtils.setVisibleIf(currentMode == Mode.DEFAULT, imageView);
                imageView.setImageResource(R.drawable.j);
                titleView.setText(releaseText);
                break;
            // The title and percent text are left as they are here.
            case RefreshFinish:
                ViewUtils.setGoneAll(ballLoading);
                ViewUtils.setVisibleIf(currentMode == Mode.DEFAULT, imageView);
                imageView.setImageResource(R.drawable.h);
                break;
            default:
                // Any other state only hides the percent text and keeps the rest.
                progressView.setVisibility(GONE);
                break;
        }
    }


    public void showProgress(int progress, int targetProgress) {
        // MyHandler never passes a value above the target, so this check holds for its calls.
        if (progress <= targetProgress) {
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Values above 100 are not written, so with a target of 120 the text stops at
                    // 100%. Reaching exactly 100 queues message 400, which calls the finish
                    // listener after 500 ms.
                    if (progress <= 100) {
                        progressView.setText(String.format(LocaleUtil.getDefault(), "%d%%", progress));
                        if (progress == 100) {
                            handler.sendEmptyMessageDelayed(400, 500);
                        }
                    }
                }
            });
        }
    }

    public static class MyHandler extends WeakHandler<SyncDataHeader> {
        /**
         * currentProgress is the value last shown, targetProgress the latest request, and
         * stepDelay the milliseconds between steps.
         */
        public int currentProgress;
        public int targetProgress;
        public int stepDelay;

        public MyHandler(SyncDataHeader ref) {
            super(ref);
        }

        @Override
        public void handleMessage(@NonNull SyncDataHeader ref, Message msg) {
            switch (msg.what) {
                case 100:
                    removeMessages(100);
                    currentProgress = 0;
                    targetProgress = 0;
                    break;
                case 200:
                    // A newer request replaces a pending one, and currentProgress is kept, so with
                    // current 40 and a new target of 70 the count runs from 41 to 70. A target
                    // below the current value makes no step.
                    removeMessages(200);
                    targetProgress = msg.arg1;
                    stepDelay = msg.arg2;
                    Logger.logInfo(TAG, "syncDataProgress:" + targetProgress + " currentProgress:" + currentProgress);
                    // A step chain may already be running; whichever step message runs first
                    // removes the other, so only one chain goes on.
                    sendEmptyMessageDelayed(300, stepDelay);
                    break;
                case 300:
                    removeMessages(300);
                    // The chain ends once the count meets the target, and only a new 200 message
                    // starts it again.
                    if (currentProgress < targetProgress) {
                        currentProgress++;
                        ref.showProgress(currentProgress, targetProgress);
                        this.sendEmptyMessageDelayed(300, stepDelay);
                    }
                    break;
                case 400:
                    removeMessages(400);
                    ref.dispatchRefreshFinish();
                    break;
            }
        }
    }
}
