/*
 * Shows a menu anchored to the bottom of the screen that builds one row per option string and
 * reports the tapped row's index to an OnClickListener, with an optional cancel row. setOptions
 * must be called before the view is created, because onCreateView calls options.size() on the
 * list. Window size, gravity and animation are set in onViewCreated before calling super.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.R;

import java.util.List;

public class OptionItemDialog extends BaseDialogFragment {
    public List<String> options;
    public OnClickListener listener;
    /**
     * Off by default, so the cancel row is hidden unless setShowCancel(true) is called first.
     */
    public boolean showCancel = false;

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setOptions(List<String> options, OnClickListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.o, container, false);
        ViewGroup optionLayout = content.findViewById(R.id.k);
        // An empty list builds no rows and leaves only the cancel row, which may itself be hidden.
        int count = options.size();
        for (int i = 0; i < count; i++) {
            // A final copy of i, so each row's listener keeps its own index instead of the loop's
            // last value.
            final int position = i;
            View v = inflater.inflate(R.layout.p, optionLayout, false);
            TextView nameText = v.findViewById(R.id.h0);
            nameText.setText(options.get(i));
            // The last row hides its divider so no line is drawn under the final option. With one
            // option, that single row is the last.
            if (i == count - 1) {
                View divider = v.findViewById(R.id.s);
                divider.setVisibility(View.GONE);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then reports the index.
                    OptionItemDialog.this.dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            optionLayout.addView(v);
        }
        TextView cancel = content.findViewById(R.id.e);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionItemDialog.this.dismiss();
            }
        });
        // showCancel is read only here, so a later setShowCancel call has no visible effect.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setAnimationStyle(R.style.d);
        setGravity(Gravity.BOTTOM);
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.onViewCreated(view, savedInstanceState);
    }

    public interface OnClickListener {
        void onItemClick(int which);
    }

}
