/*
 * Shows a message with cancel and confirm buttons as a dialog fragment, built through the nested
 * Builder. The Builder puts the texts into the fragment's arguments bundle and assigns the two
 * click listeners directly to the dialog's fields. onCreate reads the texts back from the
 * arguments, and onCreateView applies them to the inflated layout. Each button dismisses the
 * dialog before invoking its listener, if one is set.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;

public class ConfirmDialog extends BaseDialogFragment {

    /**
     * Message text. Whenever arguments exist, onCreate overwrites it with the "content" argument,
     * even when that argument is null.
     */
    public String content;
    /**
     * A null or empty label leaves the layout's own button text in place.
     */
    public String cancelText;
    public String confirmText;
    /**
     * Invoked after dismiss(). Builder.build assigns these directly to the fields rather than
     * passing them through the arguments bundle.
     */
    public View.OnClickListener cancelListener;
    public View.OnClickListener confirmListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before delegating to the base implementation. Tapping outside does not close this
        // dialog.
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
            // The Builder omits these keys when a label is empty, so a missing key leaves whatever
            // was assigned to the field directly.
            if (args.containsKey("cancel")) {
                cancelText = args.getString("cancel");
            }
            if (args.containsKey("confirm")) {
                confirmText = args.getString("confirm");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f, container, false);
        final TextView tvContent = view.findViewById(R.id.p0);
        final TextView tvCancel = view.findViewById(R.id.l0);
        final TextView tvConfirm = view.findViewById(R.id.m0);

        tvContent.setText(content);
        // Empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested first, so the callback runs while the dialog is already
                // closing. A null listener only closes it.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        public String cancelText;
        public String confirmText;
        public View.OnClickListener cancelListener;
        public View.OnClickListener confirmListener;

        /**
         * Only non-empty labels are written, which matches the containsKey checks in onCreate.
         * Content is always written, even when it is null.
         */
        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            if (!TextUtils.isEmpty(cancelText)) {
                bundle.putString("cancel", cancelText);
            }
            if (!TextUtils.isEmpty(confirmText)) {
                bundle.putString("confirm", confirmText);
            }
            dialog.setArguments(bundle);
            dialog.cancelListener = cancelListener;
            dialog.confirmListener = confirmListener;
            return dialog;
        }

        /**
         * setCancelListener and setCancel write the same field, so whichever is called later
         * decides the cancel callback.
         */
        public Builder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancel(String text, View.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Same last-call-wins rule as for cancel: setConfirmListener and setConfirm share
         * confirmListener.
         */
        public Builder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirm(String text, View.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setContent(String text) {
            this.content = text;
            return this;
        }
    }
}
