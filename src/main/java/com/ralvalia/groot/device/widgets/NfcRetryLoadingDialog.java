/*
 * Shows a loading dialog with a message and a retry button. The message takes the same argument
 * path as the plain loading dialog: the builder stores it, onCreate reads it and onCreateView
 * shows it. The retry listener is attached after build through setRetryListener and is read only
 * when the retry view is tapped.
 */
package com.ralvalia.groot.device.widgets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.dialog.BaseDialogFragment;
import com.ralvalia.groot.device.ui.R;

public class NfcRetryLoadingDialog extends BaseDialogFragment {

    public String content;

    /**
     * Unlike the message, this lives only in the field and not in the arguments, so a fragment
     * recreated by the system through its no-argument constructor starts with no listener.
     */
    public View.OnClickListener retryListener;

    public static class Builder {
        public String content;

        public Builder() {
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public NfcRetryLoadingDialog build() {
            NfcRetryLoadingDialog dialog = new NfcRetryLoadingDialog();
            dialog.setCancelOnTouchOutside(false);
            dialog.setCancelable(false);
            if (!TextUtils.isEmpty(content)) {
                Bundle bundle = new Bundle();
                bundle.putString("content", content);
                dialog.setArguments(bundle);
            }
            return dialog;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after build, so it replaces the builder's false and lets a touch outside cancel
        // this dialog.
        setCancelOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_nfc_retry_loading, container, false);
        TextView contentV = view.findViewById(R.id.tv_content);
        TextView retry = view.findViewById(R.id.tv_retry);
        if (!TextUtils.isEmpty(content)) {
            contentV.setText(content);
        }
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first and the listener then gets the tapped retry view; with
                // no listener set, a tap only closes the dialog.
                dismiss();
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        return view;
    }

    /**
     * Returns this so it can be chained onto the result of build().
     */
    public NfcRetryLoadingDialog setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
        return this;
    }
}
