/*
 * Feeds a pull-to-refresh RecyclerView with one row per RepeatTask followed by a single footer
 * row. The layout resource id doubles as the view type: getOtherItemViewType picks it from the
 * position, onCreateOtherViewHolder inflates that layout and picks the holder class from it, and
 * onBindOtherViewHolder either binds a task row or gives the footer a click listener that does
 * nothing.
 */
package com.brarara.qianji.repeat.repeattask.list.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.RepeatTask;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.ArrayList;

public final class RepeatTaskListAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
  /**
   * Held by reference, not copied, so the adapter and the caller share the same list.
   */
  private final ArrayList<RepeatTask> repeatTasks;

  /**
   * initialize with an array-list of {@link RepeatTask}
   */
  public RepeatTaskListAdapter(ArrayList<RepeatTask> list) {
    this.repeatTasks = list;
  }

  /**
   * Number of tasks plus one trailing placeholder item.
   */
  public int getDataCount() {
    // With three tasks this returns 4: positions 0 to 2 are tasks and position 3 is the footer.
    return this.repeatTasks.size() + 1;
  }

  public int getOtherItemViewType(int position) {
    return position == this.getDataCount() - 1 ? R.layout.item_repeat_task_footer : R.layout.item_repeat_task;
  }

  public void onBindOtherViewHolder(BaseViewHolder holder, int position) {
    // Task rows index the list directly by position, which works because the footer is always the
    // last position.
    if(holder instanceof RepeatTaskViewHolder) {
      ((RepeatTaskViewHolder)holder).bind(this.repeatTasks.get(position));
    } else if (holder != null) {
      View itemView = holder.itemView;
      if (itemView != null) {
        itemView.setOnClickListener(EmptyClickListener.INSTANCE);
      }
    }
  }

  /**
   * 如果是任务条目的ViewType就返回RepeatTaskViewHolder；否则返回一个占位的ViewHolder
   */
  public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
    View view = ViewAnimUtils.inflateForHolder(parent, viewType);
    if (viewType == R.layout.item_repeat_task) {
      return new RepeatTaskViewHolder(view);
    }
    return new PlaceholderViewHolder(view, view);
  }

  public static final class PlaceholderViewHolder extends BaseViewHolder {
      PlaceholderViewHolder(View view, View itemView) {
          super(itemView);
      }
  }

  static final class EmptyClickListener implements View.OnClickListener {
    public static final RepeatTaskListAdapter.EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View it) {
    }
  }
}
