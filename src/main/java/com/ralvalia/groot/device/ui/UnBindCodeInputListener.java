package com.ralvalia.groot.device.ui;

import android.text.Editable;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.FocusHelper;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;

/**
 * Connects the code input view to UnBindForCodeActivity. Code edits go to the activity's input
 * handler, and focus changes go to FocusHelper.
 */
public final class UnBindCodeInputListener implements VerifiCodeInputView.Listener {
    public final UnBindForCodeActivity activity;

    public UnBindCodeInputListener(UnBindForCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCodeChanged(Editable editable) {
        this.activity.getOnInputChanged().invoke(editable);
    }

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        FocusHelper.handleFocusChange(this, view, hasFocus);
    }
}
