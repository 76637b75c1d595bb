/*
 * Shows repeat tasks in a pull-to-refresh list fed by a presenter, with a sort sheet, an add
 * button and a bottom bar that hides on scroll. initViews sets up the views, attaches the
 * presenter and starts the first refresh. onGetData then refills the items list the adapter
 * shares. Tapping a row opens the submit screen with that task as a Parcelable extra, while the
 * add button opens the same screen without one. Local broadcasts either reload the list or remove
 * one task in place.
 */
package com.brarara.qianji.repeat.repeattask.list;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import emptyview.EmptyViews;

import sortsheet.SortSheet;

import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.RepeatTask;
import com.brarara.qianji.filter.filters.SortFilter;
import com.brarara.qianji.repeat.repeattask.submit.RepeatTaskSubmitAct;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import com.brarara.qianji.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import listener.AdapterItemClickListener;

import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;

import repeattasklist.RepeatTaskListView;

import listutils.ListUtils;

import repeattaskadapter.RepeatTaskListAdapter;

import fragmentview.FragmentView;

import com.gartedor.free2017.view.sheet.BaseSheetFragment;

public final class RepeatTaskListFrag extends BaseFragment implements RepeatTaskListView, FragmentView {

  /**
   * Sent to presenter.refresh as false on the first pull and after each sort change, and as true
   * on later pulls.
   */
  private boolean hasRefreshed;
  /**
   * Shared with the adapter and changed only in place; the click handler and the removal code
   * index into it directly.
   */
  private final ArrayList<RepeatTask> items = new ArrayList<>();
  private RepeatTaskListAdapter adapter = new RepeatTaskListAdapter(items);
  private final RepeatTaskPresenterImpl presenter = new RepeatTaskPresenterImpl(this);

  private PtrRecyclerView recyclerView;
  private View btnSort;

  private static final void onSortClick(RepeatTaskListFrag fragment, View it) {
    fragment.showSortOption();
  }

  private static final void onAddClick(RepeatTaskListFrag fragment, View it) {
    fragment.startActivityOf(RepeatTaskSubmitAct.class);
  }

  /**
   * Clearing hasRefreshed first makes the refresh it starts reach the presenter as a first one.
   */
  private final void applySortType(int type) {
    hasRefreshed = false;
    presenter.changeSortType(type);
    recyclerView.startRefresh();
  }

  private final void showSortOption() {
    // Types 0 to 3 match the four labels by position; the last filter is built with true where the
    // others use false.
    ArrayList<SortFilter> sortArray =
        ListUtils.asArrayList(
            new SortFilter[] {
              new SortFilter(0, false),
              new SortFilter(1, false),
              new SortFilter(2, false),
              new SortFilter(3, true)
            });
    ArrayList<String> labels =
        ListUtils.asArrayList(
            getString(R.string.sort_installment_status),
            getString(R.string.sort_repeat_task_next_record_date),
            getString(R.string.sort_repeat_task_finish_date),
            getString(R.string.sort_repeat_task_task_time));
    SortFilter current = presenter.getSortFilter();
    SortSheet.SortSelectListener listener = new SortSheet.SortSelectListener() {

      @Override
      public void onSelect(BaseSheetFragment sheet, SortFilter sort) {
        sheet.dismiss();
        applySortType(sort.getType());
      }
    };
    new SortSheet(sortArray, labels, listener, current)
        .show(getChildFragmentManager(), "installment-sort-sheet");
  }

  @Override
  public void initViews() {
    Object obj1 = fview(R.id.swiperefreshlayout);
    Object obj2 = fview(R.id.recyclerview);
    recyclerView = (PtrRecyclerView) obj2;
    recyclerView.bindSwipeRefresh((SwipeRefreshLayout) obj1);

    // Orientation 1 is vertical and not reversed; load-more is off, so each load replaces the
    // whole list.
    recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
    adapter.setLoadMoreView(null);
    recyclerView.setAdapter(adapter);

    recyclerView.setOnPtrListener(
        new OnPtrListener() {

          @Override
          public void onRefresh() {
            presenter.refresh(hasRefreshed);
            hasRefreshed = true;
          }

          @Override
          public void onLoadMore() {}
        });
    adapter.setEmptyView(EmptyViews.create(R.string.empty_repeat_task));

    adapter.setOnAdapterItemClickListener(new AdapterItemClickListener() {

      @Override
      public void onItemClicked(View view, int position) {
        // Ignores positions outside items, such as one reported after the list was cleared;
        // tapping row 0 of three tasks sends items.get(0).
        if (position >= 0 && position < items.size()) {
          Intent intent = new Intent(getContext(), RepeatTaskSubmitAct.class);
          // The task is sent under extra_task, which the add button never sets.
          intent.putExtra("extra_task", (Parcelable)items.get(position));
          startActivity(intent);
        }
      }

      @Override
      public void onItemLongClicked(View view, int position) {}
    });

    // Attached before the first refresh, because onRefresh calls presenter.refresh.
    attachPresenter(presenter);
    recyclerView.startRefresh();
    // Hides the bottom layout while scrolling and slides it back in.
    recyclerView.addOnScrollListener(new ScrollVisibilityHelper(fview(R.id.layout_bottom)));

    Object objClicked2 =
        fviewWithClick(
            R.id.btn_sort,
            (view) -> {
              onSortClick(this, view);
            });
    btnSort = (View) objClicked2;

    fviewWithClick(
        R.id.btn_add,
        (view) -> {
          onAddClick(this, view);
        });

    registerLocalReceiver(
        new BaseActionReceiver() {
          @Override
          public void handleAction(Intent intent) {
            if ("repeat_task.refresh_local".equals(intent.getAction())) {
              // A reload request refreshes with false and leaves hasRefreshed unchanged.
              presenter.refresh(false);
              return;
            }

            if ("repeat_task.refresh_remove".equals(intent.getAction())) {
              // A missing extra gives -1, which the positive check skips.
              long taskId = intent.getLongExtra("data", -1);
              if (taskId > 0) {
                // drop the removed task from the list, if it is shown
                Iterator<RepeatTask> it = items.iterator();
                int index = 0;
                while (it.hasNext()) {
                  RepeatTask item = it.next();
                  Long dataId = item.getTaskId();
                  // Compares the unboxed task id by value and skips tasks with a null id. It
                  // breaks right after remove, so the iterator is not used on the changed list; a
                  // match at index 1 removes and notifies only position 1.
                  if (dataId != null && dataId == taskId) {
                    items.remove(index);
                    adapter.notifyItemRemoved(index);
                    break;
                  }
                  index++;
                }
              }
            }
          }
        },
        "repeat_task.refresh_local",
        "repeat_task.refresh_remove");
  }

  @Override
  public void onGetData(List<? extends RepeatTask> list, boolean more) {
    // On a null list the refresh indicator stops and the shown tasks stay.
    if (list == null) {
      recyclerView.onRefreshComplete();
      return;
    }

    items.clear();
    items.addAll(list);
    adapter.notifyDataSetChanged();
    // When more is false the refresh indicator and the sort button are left untouched.
    if (!more) {
      return;
    }

    recyclerView.onRefreshComplete();
    // At least two tasks are needed for the sort button to show.
    btnSort.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void scrollToTop() {
    recyclerView.smoothScrollToPosition(0);
  }

  public void _$_clearFindViewByIdCache() {}

  @Override
  public int getLayout() {
    return R.layout.frag_repeat_task_list;
  }
}
