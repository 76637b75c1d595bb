/*
 * Sets item insets for a RecyclerView according to its layout manager. Grid lists get insets per
 * column. Linear lists, in either orientation, get the edge spacing before the first item and
 * after the last, and half spacing on each side between neighbours. Any other layout manager gets
 * no offsets written. The first-item exception only affects linear lists and is read on each
 * offset pass.
 */
package com.brarara.qianji.ui.base.view.a;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * recyclerview 的间距处理
 */
public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;
  private final int edgeSpacing;
  private int halfSpacing;
  private int halfEdgeSpacing;
  private boolean ignoreForFirstView;

  public ListSpacingItemDecoration(int spacing, int edgeSpacing) {
    this.spacing = spacing;
    this.edgeSpacing = edgeSpacing;

    // Halves round down: spacing 9 gives 4, so two neighbours together leave 8 between them.
    this.halfSpacing = spacing / 2;
    this.halfEdgeSpacing = edgeSpacing / 2;
  }

  /**
   * Outer columns get the full spacing on their outer side and half inside, and middle columns get
   * half on both sides. With one column the first branch always matches, so items get full spacing
   * on the left and half on the right. Every row gets halfEdgeSpacing above and below.
   */
  private final void getGridItemOffsets(
      Rect rect, View view, RecyclerView recyclerView, GridLayoutManager layoutManager) {
    // The span count is the column count; a value of zero would make the modulo throw.
    int column = layoutManager.getSpanCount();
    int position = recyclerView.getChildLayoutPosition(view);
    if (position % column == 0) {
      rect.left = spacing;
      rect.top = halfEdgeSpacing;
      rect.right = halfSpacing;
      rect.bottom = halfEdgeSpacing;
    } else if ((position + 1) % column == 0) {
      rect.left = halfSpacing;
      rect.top = halfEdgeSpacing;
      rect.right = spacing;
      rect.bottom = halfEdgeSpacing;
    } else {
      rect.left = halfSpacing;
      rect.top = halfEdgeSpacing;
      rect.right = halfSpacing;
      rect.bottom = halfEdgeSpacing;
    }
  }

  /**
   * Vertical lists get the full spacing on both sides, and horizontal ones get edgeSpacing above
   * and below. Along the scroll axis, neighbours each add half, so they are one full step apart. A
   * list of one item matches only the first-item case, so its trailing inset is half.
   */
  private final void getLinearItemOffsets(
      Rect rect, View view, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
    if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
      rect.right = spacing;
      rect.left = spacing;
      // With ignoreForFirstView set, the first item sits flush against the start edge.
      if (ignoreForFirstView && recyclerView.getChildLayoutPosition(view) == 0) {
        rect.top = 0;
        rect.bottom = halfEdgeSpacing;
      } else {
        if (recyclerView.getChildLayoutPosition(view) == 0) {
          rect.top = edgeSpacing;
          rect.bottom = halfEdgeSpacing;
        } else if (recyclerView.getChildLayoutPosition(view) ==
            recyclerView.getLayoutManager().getItemCount() - 1) {
          rect.top = halfEdgeSpacing;
          rect.bottom = edgeSpacing;
        } else {
          rect.bottom = halfEdgeSpacing;
          rect.top = halfEdgeSpacing;
        }
      }
    } else {
      if (ignoreForFirstView && recyclerView.getChildLayoutPosition(view) == 0) {
        rect.left = 0;
        rect.right = halfSpacing;
      } else {
        if (recyclerView.getChildLayoutPosition(view) == 0) {
          rect.left = spacing;
          rect.right = halfSpacing;
        } else if (recyclerView.getChildLayoutPosition(view) ==
            recyclerView.getLayoutManager().getItemCount() - 1) {
          rect.left = halfSpacing;
          rect.right = spacing;
        } else {
          rect.right = halfSpacing;
          rect.left = halfSpacing;
        }
      }
      rect.top = edgeSpacing;
      rect.bottom = edgeSpacing;
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    Intrinsics.checkNotNullParameter(outRect, "outRect");
    Intrinsics.checkNotNullParameter(view, "view");
    Intrinsics.checkNotNullParameter(parent, "parent");
    Intrinsics.checkNotNullParameter(state, "state");
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    // GridLayoutManager is a subclass of LinearLayoutManager, so it is tested first; otherwise
    // grids would take the linear path.
    if (layoutManager instanceof GridLayoutManager) {
      getGridItemOffsets(outRect, view, parent, (GridLayoutManager) layoutManager);
      return;
    }
    if (layoutManager instanceof LinearLayoutManager) {
      getLinearItemOffsets(outRect, view, parent, (LinearLayoutManager) layoutManager);
    }
  }

  public final void setIgnoreForFirstView(boolean set) {
    this.ignoreForFirstView = set;
  }
}
