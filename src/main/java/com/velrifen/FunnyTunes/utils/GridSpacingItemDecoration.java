/*
 * Computes per-item spacing for a grid-laid RecyclerView, splitting the horizontal gap among
 * columns so every column keeps the same width. The top and bottom spacing comes from a fixed
 * dimension resource in edge mode and from the spacing value otherwise.
 */
package com.velrifen.FunnyTunes.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velrifen.FunnyTunes.App;
import com.velrifen.FunnyTunes.R;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int koef;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        // Read once from the app-wide context; edge mode uses it for the top and bottom instead of
        // spacing.
        koef = (int) App.Companion.getContext().getResources().getDimension(R.dimen.spacing_koef);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With spanCount 3 and spacing 30, column 0 gets left 30 and right 10, column 1 gets
            // 20 and 20, and column 2 gets 10 and 30. Adjacent gaps then sum to 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only items in the first row get a top offset, so the rows below are separated by
            // bottom offsets alone.
            if (position < spanCount) { // top edge
                outRect.top = this.koef;
            }
            outRect.bottom = this.koef; // item bottom
        } else {
            // The same three columns get left/right values of 0/20, 10/10 and 20/0, so the outer
            // edges stay flush.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
