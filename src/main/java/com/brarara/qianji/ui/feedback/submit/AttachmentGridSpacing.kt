/*
 * Gives each cell of a grid with spanCount columns half of spacing as a gap on every side, except
 * that the first column gets no left gap and the last column gets no right gap.
 */
package com.brarara.qianji.ui.feedback.submit

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 网格间距装饰器
 * @param spanCount 列数
 * @param spacing 间距（像素）
 */
class AttachmentGridSpacing(
  private val spanCount: Int,
  private val spacing: Int
) : RecyclerView.ItemDecoration() {

  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    val viewHolder = parent.getChildViewHolder(view)
    // If the view has no layout position, for example while it is animating out, the holder's old
    // position is used so that a column can still be worked out.
    val oldPosition = parent.getChildLayoutPosition(view)
    val position = if (oldPosition != RecyclerView.NO_POSITION) {
      oldPosition
    } else {
      viewHolder.oldPosition
    }
    // With spanCount 4, position 6 gives column 2, a middle column. If both positions are
    // NO_POSITION (-1), the column is -1, which matches neither edge check.
    val column = position % spanCount

    // 设置左右边距：首列无左边距，末列无右边距，其余取间距的一半
    val totalGapExceptLastColumn = spacing / 2
    // Halving uses integer division, so a spacing of 9 gives 4 on each inner side and two
    // neighbouring cells sit 8 pixels apart.
    outRect.left = when {
      column == 0 -> 0  // 第一列不需要左边距
      else -> totalGapExceptLastColumn
    }
    outRect.right = when {
      column == spanCount - 1 -> 0  // 最后一列不需要右边距
      else -> totalGapExceptLastColumn
    }

    // 设置上下边距（均匀分布）
    outRect.top = spacing / 2
    outRect.bottom = spacing / 2
  }
}
