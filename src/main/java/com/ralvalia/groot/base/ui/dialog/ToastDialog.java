/*
 * Replaces a Toast with a dialog that shows a line of text and closes itself after a delay.
 * showMessage and showMessageWithListener put the text and a fixed 3000 ms duration into the
 * fragment arguments. onCreate reads them back into message and duration, and onCreateView shows
 * the text and starts the timer. When the timer fires it dismisses the dialog and then notifies
 * the optional listener, and onDestroy drops any pending callback.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ralvalia.groot.base.ui.R;

/**
 * App 内部 Toast 的替代方案，以对话框形式显示文本信息。
 */
public class ToastDialog extends BaseDialogFragment {

    public CharSequence message;
    /**
     * Delay in milliseconds before the automatic dismiss; it stays 0 when no arguments were set.
     */
    public long duration;
    public Handler handler;
    public OnToastListener listener;

    /**
     * Same as showMessageWithListener with no listener.
     */
    public static void showMessage(FragmentManager fm, CharSequence text) {
        showMessageWithListener(fm, text, null);
    }

    public static void showMessageWithListener(FragmentManager fm, CharSequence text, OnToastListener listener) {
        ToastDialog dialog = new ToastDialog();
        Bundle args = new Bundle();
        // Values travel in the arguments so onCreate can restore them when the fragment is
        // recreated.
        args.putCharSequence("content", text);
        args.putLong("duration", 3000L);
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(fm, "toastDialog");
    }

    public final void setListener(OnToastListener listener) {
        this.listener = listener;
    }

    /**
     * Clears any earlier handler's pending callbacks first, so calling this again restarts the
     * countdown instead of running two timers.
     */
    public final void startDismissTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Posting to the main looper makes dismiss and the listener run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastDialog.this.dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }, duration);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.w, container, false);
        TextView content = view.findViewById(R.id.p0);
        content.setText(message);
        startDismissTimer();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getCharSequence("content");
            duration = getArguments().getLong("duration");
        }
    }

    @Override
    public void onDestroy() {
        dismiss();
        // Removing callbacks here keeps the delayed runnable from dismissing or notifying the
        // listener after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    public interface OnToastListener {
        void onDismiss();
    }
}
