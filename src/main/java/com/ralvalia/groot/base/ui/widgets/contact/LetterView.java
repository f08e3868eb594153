/*
 * Draws the labels of LETTERS as one column and maps each touch to a row. onMeasure asks for 18dp
 * per label, but onDraw and onTouchEvent both split the height actually given through rowHeight,
 * so the drawn rows and the touch rows stay aligned when a parent stretches or squeezes the view.
 * touchedIndex is the state they share: touch handling sets it and asks for a redraw, and drawing
 * shows that row bold until the finger lifts or the gesture is cancelled.
 */
package com.ralvalia.groot.base.ui.widgets.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;

/**
 * The letter index beside a contact list: A to Z and #, one under another. Touching or dragging
 * over a letter tells the listener that letter, once each time it changes.
 */
public class LetterView extends View {

    /**
     * Receives one entry of LETTERS, so "A" to "Z" or "#".
     */
    public interface OnLettersListViewListener {
        void onLetterChanged(String letters);
    }

    /**
     * Top-to-bottom order of the rows; its length sets the row count used by measuring, drawing
     * and hit testing.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float letterHeight;
    private OnLettersListViewListener listener;
    /**
     * -1 means no row is held; it matches no loop index in onDraw, so no label is bold.
     */
    private int touchedIndex = -1;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Preferred row height in pixels, used only by onMeasure: at density 3 it is 54px, so the
        // view asks for 27 × 54 = 1458px plus padding.
        letterHeight = 18 * density;
        // scaledDensity makes the text follow the user's font size setting, while the row height
        // does not.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(ResourceLoader.getAttrColor(context, R.attr.a));
    }

    public static void bind(LetterView view, OnLettersListViewListener listener) {
        view.setOnLettersListViewListener(listener);
    }

    public void setOnLettersListViewListener(OnLettersListViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(24 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(letterHeight * LETTERS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float rowHeight() {
        // Share of the real content height per row: a 1000px view with 10px top and bottom padding
        // gives 980 / 27 ≈ 36.3px.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        // With center alignment x is the middle of each label, 12dp in from the right padding
        // edge, which is the middle of the 24dp measured width.
        float x = getWidth() - getPaddingRight() - Math.round(12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LETTERS.length; i++) {
            // ascent is negative and descent positive, so subtracting their average moves the
            // baseline down until the glyphs' middle sits on the row's middle; ascent -11 and
            // descent 3 shift it by +4.
            float y = getPaddingTop() + row * i + row / 2f - (paint.descent() + paint.ascent()) / 2f;
            // The paint is shared by all rows, so bold has to be set or cleared on each pass.
            paint.setFakeBoldText(i == touchedIndex);
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Truncating division maps y to a row: with 10px top padding and 36.3px rows, y =
                // 100 gives 90 / 36.3 = 2.48, row 2, "C".
                int index = (int) ((event.getY() - getPaddingTop()) / rowHeight());
                // Dragging above the top or below the bottom sticks at the first or last label
                // instead of leaving the array's range.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                }
                // Returning true for the down event is what keeps the later move and up events
                // coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release clears the bold row without calling the listener.
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
