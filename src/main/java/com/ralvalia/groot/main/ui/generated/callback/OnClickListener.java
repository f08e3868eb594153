/*
 * Forwards each click to a shared Listener along with the source id fixed at construction, so one
 * Listener can serve many views and tell them apart.
 */
package com.ralvalia.groot.main.ui.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    public final OnClickListener.Listener mListener;
    public final int mSourceId;
    public interface Listener {
        void onViewClick(int viewId, android.view.View v);
    }

    public OnClickListener(OnClickListener.Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View v) {
        mListener.onViewClick(mSourceId, v);
    }
}
