/*
 * Bottom-anchored dialog with a title and a progress bar that callers update. Builder puts the
 * title into the arguments, onCreate copies it to the title field, and onCreateView inflates the
 * layout, sets the title and keeps the progress bar for setProgress.
 */
package com.ralvalia.groot.device.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.dialog.BaseDialogFragment;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;

public class ProgressDialogFragment extends BaseDialogFragment {

    public String title;
    public ProgressBar progressBar;

    /**
     * Drops the fractional part, so 42.9 becomes 42. Calls made before the view is created are
     * ignored because progressBar is still null.
     */
    public void setProgress(float progress) {
        if (progressBar != null) {
            progressBar.setProgress((int) progress);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Touching outside does not close this dialog. After super, the window's gravity is set to
        // the bottom of the screen, but only when both the dialog and its window exist.
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_progress, container, false);
        RyTextView tv_title = rootView.findViewById(R.id.tv_progress_title);
        progressBar = rootView.findViewById(R.id.progress_bar);
        tv_title.setText(title);
        return rootView;
    }

    /**
     * Builds the fragment with the title in its arguments so that onCreate can restore it. A title
     * that was never set is stored as null.
     */
    public static class Builder {
        public String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ProgressDialogFragment build() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
