/*
 * Shows a message with a single confirm button and an optional tips line, as a dialog fragment
 * built through the nested Builder. The Builder stores the texts in the arguments bundle and the
 * click listener directly on the dialog. onCreate reads the texts back, and onCreateView fills the
 * layout from them. Pressing confirm dismisses the dialog and then calls the listener.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;

public class ConfirmSingleDialog extends BaseDialogFragment {

    public String content;
    public String confirmText;
    /**
     * The tips view is made visible only when this is non-empty. Otherwise the layout's own
     * visibility is kept.
     */
    public String tipsText;
    public View.OnClickListener confirmListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before delegating to the base implementation. Outside taps do not close the dialog.
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
            // The Builder omits "confirm" and "tips" when they are empty, so a missing key leaves
            // the matching field unchanged.
            if (args.containsKey("confirm")) {
                confirmText = args.getString("confirm");
            }
            if (args.containsKey("tips")) {
                tipsText = args.getString("tips");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.g, container, false);
        final TextView tvContent = view.findViewById(R.id.p0);
        final TextView tvTips = view.findViewById(R.id.A0);
        final TextView tvConfirm = view.findViewById(R.id.m0);

        tvContent.setText(content);
        if (!TextUtils.isEmpty(tipsText)) {
            tvTips.setText(tipsText);
            tvTips.setVisibility(View.VISIBLE);
        }
        // Empty text keeps the layout's default confirm label.
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }


        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, then the optional callback. With no listener the button
                // only closes the dialog.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });

        return view;
    }

    public static class Builder {
        public String content;
        public String tipsText;
        public String confirmText;
        public View.OnClickListener listener;

        /**
         * Content is always written. Confirm and tips are written only when non-empty. The
         * listener skips the bundle and goes straight to the field.
         */
        public ConfirmSingleDialog build() {
            ConfirmSingleDialog dialog = new ConfirmSingleDialog();
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            if (!TextUtils.isEmpty(confirmText)) {
                bundle.putString("confirm", confirmText);
            }
            if (!TextUtils.isEmpty(tipsText)) {
                bundle.putString("tips", tipsText);
            }
            dialog.setArguments(bundle);
            dialog.confirmListener = listener;
            return dialog;
        }

        /**
         * setListener and setConfirm both write listener, so the later call wins.
         */
        public Builder setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setConfirm(String text, View.OnClickListener listener) {
            this.confirmText = text;
            this.listener = listener;
            return this;
        }

        public Builder setContent(String text) {
            this.content = text;
            return this;
        }

        public Builder setTips(String tipsText) {
            this.tipsText = tipsText;
            return this;
        }
    }
}
