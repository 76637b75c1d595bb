/*
 * Shows installments in a pull-to-refresh list fed by a presenter, with a bottom bar holding sort
 * and add buttons. initViews wires the recycler, adapter, refresh listener and buttons, attaches
 * the presenter and starts the first refresh. The presenter reports back through onGetData, which
 * refills the items list the adapter was built on. Picking a sort in the sheet hands the type to
 * the presenter and refreshes again. Local broadcasts either reload the list or drop one removed
 * installment in place.
 */
package com.brarara.qianji.repeat.installment.list;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import emptyview.EmptyViews;

import sortsheet.SortSheet;

import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.filter.filters.SortFilter;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import installmentlist.InstallmentListView;

import installmentadapter.InstallmentListAdapter;

import com.brarara.qianji.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;

import listutils.ListUtils;

import fragmentview.FragmentView;

import com.gartedor.free2017.view.sheet.BaseSheetFragment;

public final class InstallmentListFrag extends BaseFragment implements InstallmentListView, FragmentView {

  /**
   * Sent to presenter.refresh as false on the first pull after creation or after a sort change,
   * and as true on every later pull until the next sort change.
   */
  private boolean hasRefreshed;
  /**
   * Handed to the adapter at construction and only ever changed in place (clear, addAll, remove),
   * with an adapter notify call after each change.
   */
  private final ArrayList<Installment> items = new ArrayList<>();
  private InstallmentListAdapter adapter = new InstallmentListAdapter(items);
  private final InstallmentListPresenterImpl presenter = new InstallmentListPresenterImpl(this);

  private PtrRecyclerView recyclerView;
  private View btnSort;

  private static final void onSortClick(InstallmentListFrag fragment, View it) {
    fragment.showSortOption();
  }

  private static final void onAddClick(InstallmentListFrag fragment, View it) {
    CommonFragActivity.start(fragment.getContext(), R.string.title_act_submit_installment);
  }

  /**
   * Resets hasRefreshed before starting the refresh, so the re-sorted load reaches the presenter
   * as a first refresh.
   */
  private final void applySortType(int type) {
    hasRefreshed = false;
    presenter.changeSortType(type);
    recyclerView.startRefresh();
  }

  private final void showSortOption() {
    // Sort types 0 to 3 line up by index with the four labels below, and the presenter's current
    // filter goes to the sheet as the present choice.
    ArrayList<SortFilter> sortArray =
        ListUtils.asArrayList(
            new SortFilter[] {
              new SortFilter(0, false),
              new SortFilter(1, false),
              new SortFilter(2, false),
              new SortFilter(3, false)
            });
    ArrayList<String> labels =
        ListUtils.asArrayList(
            getString(R.string.sort_installment_status),
            getString(R.string.sort_installment_asset),
            getString(R.string.sort_installment_total_money),
            getString(R.string.sort_installment_repaid_periods));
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

    // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed; there is no load-more footer
    // and onLoadMore is empty, so the list is only ever loaded whole by refresh.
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
    adapter.setEmptyView(EmptyViews.create(R.string.empty_installment));

    // The presenter is attached before the first refresh starts, because the refresh listener
    // calls into it.
    attachPresenter(presenter);
    recyclerView.startRefresh();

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

    // Slides the bottom layout out of view and back in as the list scrolls.
    recyclerView.addOnScrollListener(new ScrollVisibilityHelper(fview(R.id.layout_bottom)));

    registerLocalReceiver(
        new BaseActionReceiver() {
          @Override
          public void handleAction(Intent intent) {
            // A reload request refreshes with false, as a first pull does, and leaves hasRefreshed
            // unchanged.
            if ("installment.refresh_local".equals(intent.getAction())) {
              presenter.refresh(false);
              return;
            }

            if ("installment.refresh_remove".equals(intent.getAction())) {
              long installmentId = intent.getLongExtra("data", -1);
              // getLongExtra gives -1 when the extra is missing, so only a positive id starts a
              // search.
              if (installmentId > 0) {
                // drop the removed installment from the list, if it is shown
                Iterator<Installment> it = items.iterator();
                int index = 0;
                while (it.hasNext()) {
                  Installment item = it.next();
                  Long dataId = item.getDataId();
                  // dataId is unboxed and compared by value, and items with a null id are skipped.
                  // The break right after the removal means the iterator is never advanced once
                  // the list has changed. For example, a match at index 2 removes that row and
                  // notifies only position 2.
                  if (dataId != null && dataId == installmentId) {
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
        "installment.refresh_local",
        "installment.refresh_remove");
  }

  @Override
  public void onGetData(List<? extends Installment> list, boolean more) {
    // A null list only stops the refresh indicator and keeps the rows already shown.
    if (list == null) {
      recyclerView.onRefreshComplete();
      return;
    }

    items.clear();
    items.addAll(list);
    adapter.notifyDataSetChanged();
    // With more false the method returns after the list update, so the refresh indicator and the
    // sort button stay as they were.
    if (!more) {
      return;
    }

    recyclerView.onRefreshComplete();
    // The sort button shows only with two or more items; with 0 or 1 items it is GONE.
    btnSort.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void scrollToTop() {
    recyclerView.smoothScrollToPosition(0);
  }

  public void _$_clearFindViewByIdCache() {}

  @Override
  public int getLayout() {
    return R.layout.frag_installment_list;
  }
}
