/*
 * Sets cell insets for a GridLayoutManager list so every gap between columns and the outer edges
 * are equal. Each cell's left and right insets come from its span index and span size. Rows as
 * wide as the grid take the full side gap instead.
 */
package plandetail;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between grid cells; rows spanning the whole width get the outer gap only.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the list to use a GridLayoutManager.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = lp.getSpanIndex();
        int span = lp.getSpanSize();
        // Full-width rows take the whole gap on both sides and half a gap above and below.
        if (span >= spanCount) {
            outRect.set(spacing, spacing / 2, spacing, spacing / 2);
            return;
        }
        // Each cell gives up the same width: left of column c is spacing - c * spacing / spanCount.
        outRect.left = spacing - column * spacing / spanCount;
        // A cell's right inset and the next cell's left inset always add up to exactly spacing,
        // even after integer division. With spacing 10 and 3 columns, the insets are 10/3, 7/6 and
        // 4/10.
        outRect.right = (column + span) * spacing / spanCount;
        // Half a gap above and below makes a full gap between rows but only half at the top and
        // bottom. An odd spacing loses one pixel between rows.
        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;
    }
}
