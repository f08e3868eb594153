/*
 * Dialog with a title and retry, help and cancel actions. newInstance stores the title in the
 * arguments, onCreate reads it back into the title field, and onCreateView inflates the layout and
 * calls bindViews. bindViews shows the title and routes all three buttons to onClick. onClick
 * forwards each choice to the optional BindFailActionCallback set through setCallback.
 */
package com.ralvalia.groot.device.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.dialog.BaseDialogFragment;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;

public class BindDialog extends BaseDialogFragment implements View.OnClickListener {

    public BindFailActionCallback callback;

    public String title;


    /**
     * The title travels in the arguments, so onCreate can read it back when the fragment is
     * recreated.
     */
    public static BindDialog newInstance(String title) {
        BindDialog fragment = new BindDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Touching outside does not close this dialog.
        setCancelOnTouchOutside(false);
        super.onActivityCreated(savedInstanceState);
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
        View rootView = inflater.inflate(R.layout.dialog_bind, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Expects the layout to contain all four ids. The title is null if the dialog was created
     * without arguments.
     */
    public final void bindViews(View view) {

        RyTextView tv_title = view.findViewById(R.id.tv_title);
        RyTextView tv_retry = view.findViewById(R.id.tv_retry);
        RyTextView tv_help = view.findViewById(R.id.tv_help);
        RyTextView tv_cancel = view.findViewById(R.id.tv_cancel);

        tv_title.setText(title);

        tv_retry.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

    }

    public void setCallback(BindFailActionCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onClick(View v) {

        // Retry and cancel call the callback and then dismiss. Help calls the callback but leaves
        // the dialog open, so the user can still choose retry or cancel. With no callback set,
        // retry and cancel still dismiss.
        if (v.getId() == R.id.tv_retry) {
            if (callback != null) {
                callback.onRetry();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_help) {
            if (callback != null) {
                callback.onHelp();
            }
        } else if (v.getId() == R.id.tv_cancel) {
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
        }

    }

    public interface BindFailActionCallback {
        void onRetry();

        void onHelp();

        void onCancel();
    }
}
