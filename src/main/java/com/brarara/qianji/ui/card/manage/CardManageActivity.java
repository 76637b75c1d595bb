/*
 * Screen that lists the user's cards in a pull-to-refresh list, driven by a CardManagePresenter
 * created in initViews. Each refresh asks the presenter for cards, and results come back through
 * onGetList, which replaces the list the adapter shows. Edited and newly added cards arrive by a
 * broadcast that patches the list in place, and deletions arrive through onCardDeleted. A menu
 * item toggles the main-bank switch, stores it locally and, when logged in, on the server.
 */
package com.brarara.qianji.ui.card.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarara.qianji.R;
import com.brarara.qianji.api.user.UserApi;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.model.Card;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.card.CardSubmitActivity;
import com.brarara.qianji.ui.card.adapter.CardListAdapter;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.brarara.qianji.widget.fab.FabScrollListener;
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import app.base.receiver.BaseActionReceiver;
import app.ui.dialog.ViewAnimUtils;
import app.ui.empty.EmptyItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardManageActivity
    extends BaseActivity
    implements CardManageView {

  private CardManagePresenter presenter;
  private CardListAdapter adapter;

  /**
   * The same list instance is handed to CardListAdapter, so every change here must be followed by
   * an adapter notify call.
   */
  private ArrayList<Card> cards = new ArrayList<>();
  private PtrRecyclerView recyclerView;

  /**
   * False until the first onGetList, so the first refresh reads the local cache and later pulls
   * force a network fetch.
   */
  private boolean loaded = false;

  @Override
  public int getLayout() {
    return R.layout.activity_card_manage;
  }

  private void initViews() {
    SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.activitycardmanage_swiperefreshlayout);
    recyclerView = findViewById(R.id.activitycardmanage_recyclerview);
    recyclerView.bindSwipeRefresh(swipeRefreshLayout);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(ViewAnimUtils.newSpaceDecoration());
    adapter = new CardListAdapter(cards);
    EmptyItem.Builder builder = new EmptyItem.Builder();
    builder.setTextRes(R.string.empty_card_manage);
    builder.setClickListener(view -> {
      WebViewActivity.start(thisActivity(), "http://docs.example/plugin/card_manage.html", null);
    });
    adapter.setEmptyView(builder.build());
    recyclerView.setAdapter(adapter);

    recyclerView.setOnPtrListener(new OnPtrListener() {
      @Override
      public void onRefresh() {
        if (null != presenter) presenter.startGetList(loaded);
      }

      @Override
      public void onLoadMore() {

      }
    });
    adapter.setOnAdapterItemClickListener(new DefaultItemClickListener() {
      @Override
      public void onItemClicked(View v, int pos) {
        super.onItemClicked(v, pos);
        // The adapter's position is mapped to an index in cards before the lookup.
        pos = adapter.getPosOfList(pos);
        Card card = cards.get(pos);
        if (null != presenter) presenter.onCardItemClicked(card);
      }
    });

    FloatingActionButton fabBtn = fview(R.id.activitycardmanage_menu_add_btn, view -> {
      startActivity(new Intent(thisActivity(), CardSubmitActivity.class));
      ViewAnimUtils.setStartAnim(thisActivity());
    });
    recyclerView.addOnScrollListener(new FabScrollListener(fabBtn));

    // The presenter must exist before startRefresh, otherwise the onRefresh callback would find it
    // null and load nothing.
    presenter = new CardManagePresenterImpl(this);
    attachPresenter(presenter);

    recyclerView.startRefresh();
  }

  @Override
  protected int getMenuRes() {
    return UserSwitch.showMainBank() ? R.menu.menu_card_list1 : R.menu.menu_card_list;
  }

  @Override
  protected void onInitToolbar() {
    super.onInitToolbar();
    // Tapping the toolbar scrolls the list back to the first item.
    toolbar.setOnClickListener((view) -> recyclerView.smoothScrollToPosition(0));
    setTitle(R.string.card_manage);
  }

  @Override
  public void onCardDeleted(Card card) {
    int index = cards.indexOf(card);
    cards.remove(index);
    // Adapter positions are offset by the header rows; with one header and index 2 the removed row
    // is 3, and the rows after it are rebound so their positions stay current.
    int pos = adapter.getHeaderCount() + index;
    adapter.notifyItemRemoved(pos);
    adapter.notifyItemRangeChanged(pos, cards.size() - index);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initViews();

    registerActionReceiver(new BaseActionReceiver() {
      @Override
      public void handleAction(Intent intent) {
        if (!TextUtils.equals(intent.getAction(), "com.free2017.broadcast.card.submit")) return;
        Card card = intent.getParcelableExtra("data");
        boolean isedit = intent.getBooleanExtra("isedit", false);
        // A broadcast without a card is ignored.
        if (null == card) return;

        if (isedit) {
          // The existing card is matched by id and updated in place with copy, so the object held
          // in cards stays the same.
          int pos = 0;
          for (Card ca : cards) {
            if (ca.getId() == card.getId()) {
              ca.copy(card);
              break;
            }
            pos++;
          }
          adapter.notifyItemChanged(adapter.getHeaderCount() + pos);
        } else {
          // New cards go to the top, and the list scrolls there so the new card is visible.
          cards.add(0, card);
          adapter.notifyDataSetChanged();
          recyclerView.scrollToPosition(0);
        }
      }
    }, "com.free2017.broadcast.card.submit");
  }

  @Override
  public void onGetList(List<Card> list, boolean isRemote) {
    loaded = true;
    // A null list only stops the refresh indicator and keeps the cards already shown.
    if (null == list) {
      recyclerView.onRefreshComplete();
    } else {
      // The presenter sends isRemote false for a cached list when a network fetch follows, so the
      // indicator keeps running until that fetch reports.
      if (isRemote) {
        recyclerView.onRefreshComplete();
      }

      cards.clear();
      cards.addAll(list);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.action_mainbank) {
      // Flips the stored switch and broadcasts the change to other listeners; the options menu is
      // then rebuilt to match the new value.
      saveConfig("mainbank", !UserSwitch.showMainBank());
      BroadcastSender.sendEmptyAction("com.free2017.broadcast.userconfig.mainbank");
      invalidateOptionsMenu();
    }
    // Every menu click is reported as handled.
    return true;
  }

  /**
   * The switch is always saved locally; the server copy is sent as 1 or 0 only for a logged-in
   * user, and any exception while building or sending it is printed and ignored.
   */
  private void saveConfig(String field, boolean show) {
    UserSwitch.setUserSwitch(field, show);
    if (!AccountManager.getInstance().isLogin()) return;

    try {
      JSONObject json = new JSONObject();
      json.put(field, show ? 1 : 0);
      request(new UserApi().updateConfig(AccountManager.getInstance().getLoginUserID(), json, null));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
