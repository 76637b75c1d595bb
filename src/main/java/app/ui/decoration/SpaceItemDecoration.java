/*
 * Adds spacing around RecyclerView items: horizontalSpacing on both sides, and the vertical
 * spacing split so neighbouring items together leave one full gap. With spacing 20, the first item
 * gets top 20 and bottom 10, middle items get 10 and 10, and the last item gets 10 and 20. This
 * gives 20 between items and 20 at both ends. An odd value rounds down on the half, so 15 gives 14
 * between items.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private boolean ignoreFirstView;
    private int bottomSpacing;
    private int horizontalSpacing;
    private int topSpacing;

    public SpaceItemDecoration(int spacing) {
        this.ignoreFirstView = false;
        setSpacing(spacing, spacing);
    }

    public SpaceItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.ignoreFirstView = false;
        setSpacing(horizontalSpacing, verticalSpacing);
    }

    private void setSpacing(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.topSpacing = verticalSpacing;
        // Integer division truncates the half, so 15 becomes 7.
        this.bottomSpacing = verticalSpacing / 2;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With the flag set, position 0 keeps only the half bottom gap, so it sits flush against
        // the edges.
        if (this.ignoreFirstView && parent.getChildLayoutPosition(view) == 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = this.bottomSpacing;
        } else if (parent.getChildLayoutPosition(view) == 0) {
            outRect.right = this.horizontalSpacing;
            outRect.left = this.horizontalSpacing;
            outRect.top = this.topSpacing;
            outRect.bottom = this.bottomSpacing;
        } else if (parent.getChildLayoutPosition(view) == parent.getLayoutManager().getItemCount() - 1) {
            outRect.right = this.horizontalSpacing;
            outRect.left = this.horizontalSpacing;
            outRect.top = this.bottomSpacing;
            outRect.bottom = this.topSpacing;
        } else {
            outRect.right = this.horizontalSpacing;
            outRect.left = this.horizontalSpacing;
            outRect.bottom = this.bottomSpacing;
            outRect.top = outRect.bottom;
        }
    }

    public void setIgnoreForFirstView(boolean b) {
        this.ignoreFirstView = b;
    }
}
