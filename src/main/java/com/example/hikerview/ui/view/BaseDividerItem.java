/*
 * Side margins come only from getLeftRight, asked once per item with that item's view type.
 */
package com.example.hikerview.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around list items; subclasses give the side margin per view type.
 */
public abstract class BaseDividerItem extends RecyclerView.ItemDecoration {

    public abstract int getLeftRight(int itemViewType);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is not bound to a position reports -1, and without an adapter there is no
        // view type to ask for.
        if (position < 0 || parent.getAdapter() == null) {
            return;
        }
        int margin = getLeftRight(parent.getAdapter().getItemViewType(position));
        // Two stacked items sit one full margin apart: a margin of 16 gives 8 below one and 8
        // above the next.
        outRect.set(margin, margin / 2, margin, margin / 2);
    }
}
