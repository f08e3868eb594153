/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** An input of a group of inputs; its style says where in the group it stands. */
public class PassportGroupEditText extends EditText {
    public enum Style {
        FirstItem, MiddleItem, LastItem, SingleItem
    }

    private Style style = Style.SingleItem;

    public PassportGroupEditText(Context context) {
        super(context);
    }

    public PassportGroupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
