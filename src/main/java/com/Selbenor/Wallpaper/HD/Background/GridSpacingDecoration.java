package com.Selbenor.Wallpaper.HD.Background;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given spacing, in dp, between the thumbnails of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /** Half the spacing, in pixels, on each side of every thumbnail. */
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacing) {
        halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
