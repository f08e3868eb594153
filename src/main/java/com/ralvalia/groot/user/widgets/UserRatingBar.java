package com.ralvalia.groot.user.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five-star rating used by the feedback evaluation: setStar shows a score, and a user's change is
 * reported to the OnRatingChangeListener. Not clickable means read-only.
 */
public class UserRatingBar extends RatingBar {

    public OnRatingChangeListener onRatingChangeListener;

    public UserRatingBar(Context context) {
        this(context, null);
    }

    public UserRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
        setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser && onRatingChangeListener != null) {
                onRatingChangeListener.onRatingChanged(rating);
            }
        });
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        setIsIndicator(!clickable);
    }

    public void setStar(float star) {
        setRating(star);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(float ratingCount);
    }
}
