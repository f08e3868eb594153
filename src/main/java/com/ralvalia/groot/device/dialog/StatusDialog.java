/*
 * Dialog showing a fixed status layout; its only setting is whether touching outside closes it.
 * Builder stores the canceled flag in the arguments, onCreate reads it back, and onActivityCreated
 * applies it before calling super.
 */
package com.ralvalia.groot.device.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.dialog.BaseDialogFragment;
import com.ralvalia.groot.device.ui.R;

public class StatusDialog extends BaseDialogFragment {

    public boolean canceled;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // When canceled is true, touching outside closes the dialog. When it is false, the
        // Builder's default, it does not.
        setCancelOnTouchOutside(canceled);
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            canceled = getArguments().getBoolean("canceled");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_status, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public static class Builder {

        /**
         * Defaults to false, so a plain build() gives a dialog that ignores touches outside it.
         */
        public boolean canceled = false;

        public StatusDialog build() {
            StatusDialog fragment = new StatusDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("canceled", canceled);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
