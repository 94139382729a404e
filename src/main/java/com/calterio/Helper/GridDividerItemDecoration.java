package com.calterio.Helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable between the cells of a vertical grid with spanCount columns: a line
 * to the right of every cell but the last column, and under every cell but the last row.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int spanCount;
    private final int thickness;

    /**
     * spanCount must be positive and match the grid's span count. Each item is assumed to take
     * exactly one span.
     */
    public GridDividerItemDecoration(Drawable divider, int spanCount) {
        this.divider = divider;
        this.spanCount = spanCount;
        // A shape drawable without a <size> has no intrinsic size; one pixel is used then.
        int size = Math.max(divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        // Used both as the gap size and as the divider's line width.
        this.thickness = size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view without an adapter position, such as one being removed, gets no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The right and bottom gaps reserve the space that onDraw paints the divider into.
        outRect.set(0, 0, isLastColumn(position) ? 0 : thickness, isLastRow(position, state.getItemCount()) ? 0 : thickness);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean lastColumn = isLastColumn(position);
            if (!lastColumn) {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + thickness, child.getBottom());
                divider.draw(c);
            }
            if (!isLastRow(position, itemCount)) {
                divider.setBounds(child.getLeft(), child.getBottom(),
                        child.getRight() + (lastColumn ? 0 : thickness), child.getBottom() + thickness);
                divider.draw(c);
            }
        }
    }

    private boolean isLastColumn(int position) {
        // With spanCount 3, positions 2, 5 and 8 are in the last column.
        return position % spanCount == spanCount - 1;
    }

    private boolean isLastRow(int position, int itemCount) {
        // With 8 items and 3 columns, the last row is 7 / 3 = 2, holding positions 6 and 7.
        // Position 5 sits above an empty slot and still gets a bottom line.
        return position / spanCount == (itemCount - 1) / spanCount;
    }
}
