/*
 * Turns single taps on RecyclerView items into onClick(adapter, position) calls. Every touch event
 * the RecyclerView offers is fed to a GestureDetectorCompat. On a single tap-up, the detector's
 * listener finds the child under the touch point, resolves its ViewHolder's binding adapter and
 * position, and calls the abstract onClick. Tap coordinates are looked up in the RecyclerView
 * given to the constructor, not the rv passed to the touch methods.
 */
package com.ralvalia.groot.user.model.entity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewClickListener extends RecyclerView.SimpleOnItemTouchListener {

    private final GestureDetectorCompat gestureDetector;

    @SuppressWarnings("WeakerAccess")
    public RecyclerViewClickListener(final Context context, final RecyclerView recyclerView) {
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The event's x and y are relative to the RecyclerView; the result is null when
                // the tap lands in a gap or outside every item, and then no click is reported.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                    final RecyclerView.Adapter adapter = viewHolder.getBindingAdapter();
                    // A holder that is not currently bound gives RecyclerView.NO_POSITION (-1),
                    // which is passed to onClick unchanged.
                    final int position = viewHolder.getBindingAdapterPosition();
                    onClick(adapter, position);
                    return true;
                }
                return false;
            }
        };
        gestureDetector = new GestureDetectorCompat(context, listener);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false keeps the detector a pure observer: children still get their touches and
        // scrolling still works, because the RecyclerView never hands this listener the rest of
        // the gesture.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    /**
     * adapter is the tapped holder's binding adapter, which can be null for an unbound holder, and
     * position is its index within that adapter.
     */
    public abstract void onClick(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, int position);

}
