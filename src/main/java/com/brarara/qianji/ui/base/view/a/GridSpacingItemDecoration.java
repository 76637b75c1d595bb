/*
 * Gives every cell in a grid list equal horizontal insets. The outer edges get the full spacing,
 * and each item gets the same total of left plus right inset, so all columns stay the same width.
 * Each item also gets the same top offset.
 */
package com.brarara.qianji.ui.base.view.a;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * 网格列表的间距设置
 */
public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
  private final int spacing;
  private final int spanCount;
  private final int topSpacing;

  public GridSpacingItemDecoration(int spacing, int topSpacing, int spanCount) {
    this.spacing = spacing;
    this.topSpacing = topSpacing;
    this.spanCount = spanCount;
  }

  @Override
  public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
    Intrinsics.checkNotNullParameter(rect, "outRect");
    Intrinsics.checkNotNullParameter(view, "view");
    Intrinsics.checkNotNullParameter(parent, "parent");
    Intrinsics.checkNotNullParameter(state, "state");

    // 计算这个child 处于第几个位置
    int position = parent.getChildAdapterPosition(view); // item position
    if (position < 0) {
      position = 0;
    }

    // This is the total inset each item takes. Example: spanCount 3 and spacing 12 give 16, so
    // columns 0, 1 and 2 get left/right insets of 12/4, 8/8 and 4/12, and every gap between cells
    // is 12.
    int perItemSpacing = (spanCount + 1) * spacing / spanCount;
    int column = position % spanCount; // item column

    rect.left = spacing * (column + 1) - column * perItemSpacing;
    rect.right = perItemSpacing * (column + 1) - spacing * (column + 1);
    rect.top = topSpacing;
  }
}
