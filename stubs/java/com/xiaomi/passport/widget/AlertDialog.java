/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** The SDK's dialog: a platform AlertDialog built by its own Builder. */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
        private static final int[] WHICH = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) { return setTitle(context.getText(resId)); }
        public Builder setTitle(CharSequence title) { this.title = title; return this; }
        public Builder setMessage(int resId) { return setMessage(context.getText(resId)); }
        public Builder setMessage(CharSequence message) { this.message = message; return this; }
        public Builder setView(View view) { this.view = view; return this; }

        private Builder button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            listeners[index] = listener;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener l) { return button(0, context.getText(resId), l); }
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { return button(0, text, l); }
        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener l) { return button(1, context.getText(resId), l); }
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { return button(1, text, l); }
        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener l) { return button(2, context.getText(resId), l); }
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) { return button(2, text, l); }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(WHICH[i], buttonTexts[i], listeners[i]);
                }
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
