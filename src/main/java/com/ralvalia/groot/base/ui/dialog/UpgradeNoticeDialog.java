/*
 * Displays an upgrade notice with a title, body text, an optional close icon and a confirm button.
 * Callers configure it through Builder. build() puts the title, content and close-icon visibility
 * into the fragment arguments and assigns both click listeners to the new instance. onCreate
 * restores the three argument values into fields, and onCreateView binds them to the views. The
 * close icon dismisses and then calls closeListener, while confirm only calls confirmListener, so
 * the dialog stays open unless that listener closes it.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;

public class UpgradeNoticeDialog extends BaseDialogFragment {

    public View.OnClickListener closeListener;
    public View.OnClickListener confirmListener;
    public String title, content;
    /**
     * Defaults to showing the close icon; onCreate overwrites it from the arguments.
     */
    public boolean cancelVisible = true;

    /**
     * Collects settings so a dialog is built in one chain; each setter returns the builder.
     */
    public static class Builder {
        public View.OnClickListener closeListener;
        public View.OnClickListener confirmListener;
        public String title;
        public String content;
        public boolean cancelVisible = true;

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelVisible(boolean cancelVisible) {
            this.cancelVisible = cancelVisible;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Only the strings and the flag go into the arguments; the listeners are assigned to this
         * instance's fields.
         */
        public UpgradeNoticeDialog build() {
            UpgradeNoticeDialog dialog = new UpgradeNoticeDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("content", content);
            args.putBoolean("isCancelVisible", cancelVisible);
            dialog.setArguments(args);
            dialog.closeListener = closeListener;
            dialog.confirmListener = confirmListener;
            return dialog;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setAnimationStyle(R.style.d);
        // With outside touches ignored, the close icon or a listener is the way out.
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
            // build() always writes this key, so the field default of true only matters when no
            // arguments were set.
            cancelVisible = getArguments().getBoolean("isCancelVisible");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.x, container, false);
        RyTextView title = view.findViewById(R.id.B0);
        RyTextView content = view.findViewById(R.id.p0);
        RyImageView cancel = view.findViewById(R.id.l0);
        RyTextView confirm = view.findViewById(R.id.m0);
        title.setText(this.title);
        content.setText(this.content);
        // GONE also frees the icon's space in the layout, unlike INVISIBLE.
        if (cancelVisible) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        // Confirm does not dismiss here, leaving closing to confirmListener.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        return view;
    }
}
