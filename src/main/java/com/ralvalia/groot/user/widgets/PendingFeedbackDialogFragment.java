/*
 * Shows a dialog with a message above a horizontal 0 to 100 progress bar. Callers may set the
 * message and progress before the dialog exists: setMessage and setProgress always keep the values
 * in fields and only touch the views once onCreateDialog has built them, and onCreateDialog copies
 * the kept values in. updateProgress turns a fraction into the percent that setProgress takes.
 */
package com.ralvalia.groot.user.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Progress dialog shown while feedback logs or raw data are fetched and uploaded: a message and a
 * 0..100 progress bar.
 */
public class PendingFeedbackDialogFragment extends DialogFragment {

    public String message;
    public float progress;
    public TextView messageView;
    public ProgressBar progressBar;

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Progress in percent (0..100); a non-empty text replaces the message.
     */
    public void setProgress(float percent, String text) {
        // Stored first, so a dialog built later starts at this value.
        this.progress = percent;
        if (progressBar != null) {
            // The bar holds whole percents, so 37.5 is shown as 38.
            progressBar.setProgress(Math.round(percent));
        }
        // Null or empty text leaves the current message as it is.
        if (!TextUtils.isEmpty(text)) {
            setMessage(text);
        }
    }

    /**
     * Progress as a fraction (0..1) of the work done.
     */
    public void updateProgress(float fraction, String text) {
        // A fraction of 0.375 becomes 37.5 percent, which the bar shows as 38.
        setProgress(fraction * 100, text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels: at density 2.0 the padding is 48 px on each side.
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        messageView = new TextView(requireContext());
        messageView.setText(message);
        content.addView(messageView);
        progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(Math.round(progress));
        content.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(content);
        return dialog;
    }
}
