/*
 * Adds spacing around items in a RecyclerView whose layout manager must be a LinearLayoutManager,
 * since the cast throws otherwise. In a vertical list each item gets spacing below it, except that
 * the last item gets lastItemBottom instead and, with skipFirstItem, the item at position 0 gets
 * none. In a horizontal list each item gets spacing on its left and topSpacing above and below.
 */
package com.pribedex.superline.android.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribedex.superline.android.util.ScreenUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int topSpacing;
    int lastItemBottom;
    // when true, the first item gets no bottom spacing
    boolean skipFirstItem;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
        // The last item's bottom offset is the navigation bar height plus 30, so a bar of 48 gives
        // 78.
        this.lastItemBottom = ScreenUtil.getNavigationBarHeight() + 30;
    }

    public SpaceItemDecoration(int spacing, boolean skipFirstItem) {
        this.spacing = spacing;
        this.lastItemBottom = ScreenUtil.getNavigationBarHeight() + 30;
        this.skipFirstItem = skipFirstItem;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int bottomSpacing;
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // The last-item test runs first, so in a one-item list position 0 gets lastItemBottom
            // even when skipFirstItem is set.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                bottomSpacing = lastItemBottom;
            } else if (skipFirstItem && parent.getChildAdapterPosition(view) == 0) {
                bottomSpacing = 0;
            } else {
                bottomSpacing = spacing;
            }
        } else {
            // Horizontal orientation, left for spacing
            outRect.top = topSpacing;
            outRect.left = spacing;

            // topSpacing is never assigned here, so it stays 0.
            bottomSpacing = topSpacing;
        }
        outRect.bottom = bottomSpacing;
    }
}
