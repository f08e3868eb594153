/*
 * Shows download progress in a dialog that outside taps cannot dismiss. A forced download hides
 * the close button entirely. The Builder stores the forced flag in the arguments bundle and the
 * close listener directly on the dialog. After the view exists, callers push progress through
 * setProgress. Pressing close dismisses the dialog and then calls the listener.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyProgressBar;

public class DownloadDialog extends BaseDialogFragment {

    public View.OnClickListener clickListener;
    /**
     * Read from the "force" argument in onCreate. It defaults to false when no arguments are set.
     */
    public boolean forced;
    /**
     * Assigned in onCreateView, so it stays null until the view is created.
     */
    public RyProgressBar progressBar;
    public RyImageView closeButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before the base call. Outside taps never close the dialog, whether or not the
        // download is forced.
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            forced = bundle.getBoolean("force");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.h, container, false);
        progressBar = view.findViewById(R.id.Y);
        closeButton = view.findViewById(R.id.I);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, then the optional callback, which lets the caller react to
                // the user leaving the dialog.
                dismiss();
                if(clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });
        // a forced download cannot be closed
        ViewUtils.setVisibleIf(!forced, closeButton);
        return view;
    }

    /**
     * Calls made before onCreateView has run are ignored, because progressBar is still null.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public static class Builder {

        public View.OnClickListener clickListener;
        public boolean forced;

        public DownloadDialog build() {
            DownloadDialog downloadDialog = new DownloadDialog();
            Bundle bundle = new Bundle();
            // The forced flag goes through arguments. The listener is assigned straight to the
            // field.
            bundle.putBoolean("force", forced);
            downloadDialog.setArguments(bundle);
            downloadDialog.clickListener = clickListener;
            return downloadDialog;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setForced(boolean forced) {
            this.forced = forced;
            return this;
        }
    }
}
