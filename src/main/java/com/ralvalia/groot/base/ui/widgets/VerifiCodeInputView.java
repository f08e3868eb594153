package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The code input the screens use under this name: the user module's VerifiCodeInputView (input
 * field and "get code" button), plus an image code that some regions must type in before a code
 * is sent. Its Listener names the text callback onInputChanged (or onCodeChanged).
 */
public class VerifiCodeInputView extends com.ralvalia.groot.user.widgets.VerifiCodeInputView {

    /** The input field, as the screens read it. */
    public final EditText editText;
    public final ImageView imageCodeView;

    public VerifiCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifiCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editText = inputEditText;
        imageCodeView = new ImageView(context);
        imageCodeView.setVisibility(GONE);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(imageCodeView, new LinearLayout.LayoutParams(size * 2, size));
    }

    public void setListener(Listener listener) {
        super.setListener(listener);
    }

    public void setIsShowImageVerification(boolean show) {
        imageCodeView.setVisibility(show ? VISIBLE : GONE);
    }

    /** A tap on the image code asks for a new one. */
    public void setImageBtnClickListener(View.OnClickListener listener) {
        imageCodeView.setOnClickListener(listener);
    }

    /**
     * @param image the image code as the server sends it: Base64 PNG/JPEG, with or without a
     *              "data:image/...;base64," prefix
     */
    public void setImageForVerification(String image) {
        if (TextUtils.isEmpty(image)) {
            imageCodeView.setImageDrawable(null);
            return;
        }
        String data = image.contains(",") ? image.substring(image.indexOf(',') + 1) : image;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageCodeView.setImageBitmap(bitmap);
    }

    public interface Listener extends com.ralvalia.groot.user.widgets.VerifiCodeInputView.Listener {

        @Override
        default void onTextChanged2(Editable s) {
            onInputChanged(s);
        }

        default void onInputChanged(Editable s) {
            onCodeChanged(s);
        }

        default void onCodeChanged(Editable s) {
        }

        @Override
        default void onFocusChanged(View v, boolean hasFocus) {
        }
    }
}
