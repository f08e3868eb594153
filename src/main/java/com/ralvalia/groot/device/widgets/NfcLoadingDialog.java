/*
 * Shows a loading dialog that can't be cancelled, with an optional message. The Builder puts a
 * non-empty message into the fragment arguments under "content". onCreate reads it back into the
 * field, and onCreateView writes it into the inflated layout's text view. Because the message
 * travels in the arguments, a fragment that is recreated still shows it.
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

public class NfcLoadingDialog extends BaseDialogFragment {
    public String content;

    public static class Builder {
        public String content;

        public Builder() {
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public NfcLoadingDialog build() {
            NfcLoadingDialog dialog = new NfcLoadingDialog();
            dialog.setCancelOnTouchOutside(false);
            dialog.setCancelable(false);
            // A null or empty message sets no arguments at all, so onCreate finds none and the
            // layout's own text stays.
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
        //设置点击外部不能消失
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null whenever the builder had no message, so this check keeps getString
        // from running on null.
        if (getArguments() != null) {
            content = getArguments().getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_nfc_loading, container, false);
        TextView contentV = view.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(content)) {
            contentV.setText(content);
        }
        return view;
    }
}
