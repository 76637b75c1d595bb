/*
 * Checks how BaseRecyclerAdapter arranges its rows when a header, an empty view and a load-more
 * view are all set. With no data it shows only the empty row. With data it shows the header, the
 * data rows and the load-more row, and it converts positions between the adapter and the data
 * list.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.gartedor.easyandroid.R;
import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView;
import com.gartedor.easyandroid.ui.pulltorefresh.loadmore.DefaultLoadMoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRecyclerAdapterTest {

  /**
   * One do-nothing class serves as both the empty view and the header; it returns null views
   * because only counts and view types are checked.
   */
  private static class Row implements EmptyView, HeaderView {
    @Override public View getItemView(ViewGroup parent, int viewType) { return null; }
    @Override public void onBindItemView(View view) { }
  }

  /**
   * The count field feeds getDataCount, so the test can change the amount of data without a list,
   * and every data row reports view type 7 so that it can be told apart from the builder rows.
   */
  private static class Adapter extends BaseRecyclerAdapter<SimpleViewHolder> {
    int count;
    @Override public int getDataCount() { return count; }
    @Override public void onBindOtherViewHolder(SimpleViewHolder vh, int position) { }
    @Override public SimpleViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) { return null; }
    @Override public int getOtherItemViewType(int position) { return 7; }
  }

  @Test
  public void headerDataAndLoadMoreRowsOrEmptyRowAlone() {
    Adapter adapter = new Adapter();
    adapter.setHeaderView(new Row());
    adapter.setEmptyView(new Row());
    adapter.setLoadMoreView(new DefaultLoadMoreView());

    // With a count of 0 the header and load-more rows are not counted; only the empty row remains.
    assertEquals(1, adapter.getItemCount());
    assertEquals(R.id.view_type_empty_builder, adapter.getItemViewType(0));

    adapter.count = 3;
    // One header, three data rows and one load-more row make 5 items, with load-more last at
    // position 4.
    assertEquals(5, adapter.getItemCount());
    assertEquals(R.id.view_type_header_builder, adapter.getItemViewType(0));
    assertEquals(7, adapter.getItemViewType(1));
    assertEquals(R.id.view_type_loadmore_builder, adapter.getItemViewType(4));
    // The header occupies position 0, so adapter position 3 is list index 2, and getPosOfAdapter
    // adds that one row back, turning 3 into 4.
    assertEquals(2, adapter.getPosOfList(3));
    assertEquals(4, adapter.getPosOfAdapter(3));
  }
}
