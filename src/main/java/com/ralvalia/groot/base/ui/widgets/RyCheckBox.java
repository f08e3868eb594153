/*
 * A check box whose background drawable is removed at construction, leaving only its button and
 * text.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class RyCheckBox extends AppCompatCheckBox {


    public RyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);//去掉背景
    }
}
