/*
 * Shows a progress dialog with an optional message that the user cannot cancel. Builder turns off
 * both outside-touch and back-button cancelling and puts a non-empty message into the arguments
 * under "content". onCreate reads it back, and onCreateView sets it on the message view only when
 * it is non-empty, so the layout's own text stays otherwise.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.R;

public class LoadingDialog extends BaseDialogFragment {

    /**
     * Null until onCreateView runs.
     */
    public TextView messageView;
    public String message;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set again here, even though Builder already sets it, so a directly constructed instance
        // is also kept open on outside taps.
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.n, container, false);
        ProgressBar progressBar = root.findViewById(R.id.V);
        messageView = root.findViewById(R.id.p0);

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        return root;
    }

    public static class Builder {

        public String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialog build() {
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.setCancelOnTouchOutside(false);
            // Turns off cancelling by the back button as well.
            loadingDialog.setCancelable(false);
            // With a null or empty message no arguments are set, and onCreate then finds
            // getArguments null and leaves message null.
            if (!TextUtils.isEmpty(message)) {
                Bundle bundle = new Bundle();
                bundle.putString("content", message);
                loadingDialog.setArguments(bundle);
            }
            return loadingDialog;
        }

    }

}
