/*
 * Subclass of RecyclerView that releases its adapter whenever the view is detached from its
 * window.
 */
package com.Selbenor.Wallpaper.HD.Background;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that drops its adapter when it is detached from the window.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Swapping to a null adapter with recycling on drops the current item views; a re-attached
        // view stays empty until an adapter is set again.
        swapAdapter(null, true);
    }
}
