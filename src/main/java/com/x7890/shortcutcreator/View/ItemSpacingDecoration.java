/*
 * Gives every list item fixed margins of 8 dp on the left, top and bottom and 12 dp on the right,
 * converted to pixels for each item through DensityUtil.
 */
package com.x7890.shortcutcreator.View;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.x7890.shortcutcreator.storage.DensityUtil;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = DensityUtil.dpToPx(view.getContext(), 8);
        outRect.right = DensityUtil.dpToPx(view.getContext(), 12);
        outRect.top = DensityUtil.dpToPx(view.getContext(), 8);
        outRect.bottom = DensityUtil.dpToPx(view.getContext(), 8);
    }

}
