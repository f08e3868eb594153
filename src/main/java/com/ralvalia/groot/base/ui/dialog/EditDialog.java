/*
 * Shows a dialog with a title, one editable text field and two buttons, and hands the typed text
 * to a Callback when the confirm button is pressed. Builder puts title, content, hint and limit
 * into the fragment's arguments Bundle and sets the callback field directly. onCreate reads the
 * arguments back into fields, and onCreateView binds those fields to the views and wires the
 * buttons. A tap outside the dialog cancels it.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.widgets.RyEditText;

public class EditDialog extends BaseDialogFragment {

    public String title;

    public String content;

    public String hint;

    /**
     * Maximum number of characters the field accepts. Zero or a negative value leaves input
     * unlimited, because the filter is installed only when limit > 0.
     */
    public int limit;

    /**
     * Receives the text on confirm. It is not stored in the arguments, so it is set only by
     * Builder.build or by direct assignment.
     */
    public Callback callback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before calling super, so the setting is already in place when the base class's
        // onActivityCreated runs.
        setCancelOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the dialog is constructed directly instead of through Builder,
        // and the fields then keep whatever was assigned to them. A missing key gives null for the
        // strings.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
            hint = getArguments().getString("hint");
            hint = getArguments().getString("hint");
            // A missing "limit" key yields 0, which means no length limit.
            limit = getArguments().getInt("limit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.i, container, false);
        TextView titleText = root.findViewById(R.id.B0);
        RyEditText editText = root.findViewById(R.id.u);
        TextView cancelBtn = root.findViewById(R.id.l0);
        TextView confirmBtn = root.findViewById(R.id.m0);

        // Null and empty values are shown as empty text, so the views never receive null.
        titleText.setText(TextUtils.isEmpty(title)?"":title);
        editText.setText(TextUtils.isEmpty(content)?"":content);
        editText.setHint(TextUtils.isEmpty(hint)?"":hint);

        if( limit > 0){
            // LengthFilter drops characters beyond the limit. For example, with limit 10 only the
            // first 10 typed or pasted characters are kept.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before dismiss() and passed to the callback afterwards. If
                // getText returns null, the dialog stays open and no callback fires.
                if(editText.getText() != null) {
                    String input = editText.getText().toString();
                    dismiss();
                    if (callback != null) {
                        callback.onInput(input);
                    }
                }
            }
        });

        return root;
    }

    public static class Builder {
        public String title;

        public String content;

        public String hint;

        public int limit;

        public Callback callback;

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setHint(String hint){
            this.hint = hint;
            return this;
        }

        public Builder setContent(String content){
            this.content = content;
            return this;
        }

        public Builder setLimit(int limit){
            this.limit = limit;
            return this;
        }

        public Builder setCallback(Callback callback){
            this.callback = callback;
            return this;
        }

        /**
         * The displayable values travel in a Bundle so onCreate can read them from getArguments,
         * and null strings end up shown as empty text. The callback is not put in the Bundle and
         * is assigned to the field instead.
         */
        public EditDialog build(){
            EditDialog editDialog = new EditDialog();
            Bundle b = new Bundle();
            b.putString("title", title);
            b.putString("content", content);
            b.putString("hint", hint);
            b.putInt("limit", limit);
            editDialog.setArguments(b);
            editDialog.callback = callback;
            return editDialog;
        }
    }

    public interface Callback{
        /**
         * Called with the full field text, which may be empty, after the dialog has been
         * dismissed.
         */
        void onInput(String content);
    }
}
