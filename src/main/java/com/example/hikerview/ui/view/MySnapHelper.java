/*
 * Takes LinearSnapHelper's fling target and clamps it around the item that is snapped now.
 */
package com.example.hikerview.ui.view;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps to an item, and lets one fling move at most maxFlingItems items.
 */
public class MySnapHelper extends LinearSnapHelper {
    private final int maxFlingItems;

    public MySnapHelper(int maxFlingItems) {
        this.maxFlingItems = maxFlingItems;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        View snapView = findSnapView(layoutManager);
        // Without a fling target or a snapped view there is no center to clamp around, so the
        // parent's answer stands.
        if (target == RecyclerView.NO_POSITION || snapView == null) {
            return target;
        }
        int current = layoutManager.getPosition(snapView);
        // Current 10, limit 3, target 20: min(13, 20) = 13, then max(7, 13) = 13.
        return Math.max(current - maxFlingItems, Math.min(current + maxFlingItems, target));
    }
}
