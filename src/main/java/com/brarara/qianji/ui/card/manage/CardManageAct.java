/*
 * Shows the user's cards in a pull-to-refresh list with a horizontal bar of type filters, and lets
 * the user reorder cards by dragging and then save that order. Loading goes through the presenter,
 * which answers through onGetList; that fills allCards, rebuilds displayCards for the active
 * filter and recounts the per-type groups. allCards holds the last loaded or saved order, while
 * displayCards is the list that the adapter and the drag callback both work on. A drag edits
 * displayCards until the user confirms, which sends the order to the server and on success copies
 * it into allCards and the local database, or cancels, which rebuilds displayCards from allCards.
 * The menu toggles a "mainbank" user switch, which is stored locally and synced to the server when
 * a user is logged in.
 */
package com.brarara.qianji.ui.card.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.dialog.ViewAnimUtils;
import app.ui.dialog.DialogHelper;

import c5.ApiException;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.JsonArray;
import com.brarara.qianji.R;
import com.brarara.qianji.data.db.dbhelper.CardDbHelper;
import com.brarara.qianji.data.model.Card;
import com.brarara.qianji.network.api.card.CardApi;
import com.brarara.qianji.api.user.UserApi;
import com.brarara.qianji.ui.card.submit.CardSubmitActivity;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.app.account.AccountManager;
import gi.CardManageAdapter;
import gk.OnStartDragListener;
import kotlin.collections.CollectionsKt;
import jl.SortDragCallback;
import kk.CardLongClickHelper;
import app.base.receiver.BaseActionReceiver;
import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;
import com.brarara.qianji.ui.base.BaseActivity;
import app.net.RequestListener;
import app.ui.dialog.ViewUtils;
import config.BillImageConfig;
import com.brarara.arc.http.response.ValueResponse;
import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import kotlin.jvm.internal.Intrinsics;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.internal.TypeIntrinsics;

public final class CardManageAct extends BaseActivity implements CardManageView {
    public ExtendedFloatingActionButton fabAdd;
    public CardManageAdapter mAdapter;
    public CardGroupAdapter groupAdapter;
    public View sortTipsView;
    public RecyclerView groupRV;
    public SwipeRefreshLayout refreshLayout;
    public PtrRecyclerView recyclerView;
    public CardManagePresenter presenter;
    public ItemTouchHelper itemTouchHelper;
    public SortDragCallback dragCallback;

    public String searchKeyword;
    public boolean hasLoaded;

    /**
     * Cards the adapter shows, in display order, and the list the drag callback reorders in place;
     * it is always rebuilt from allCards and never loaded directly.
     */
    public final ArrayList<Card> displayCards = new ArrayList<>();
    /**
     * Every card from the last load or the last successful reorder, in that order; used to restore
     * displayCards after a filter change or a cancelled sort.
     */
    public final ArrayList<Card> allCards = new ArrayList<>();
    /**
     * Card type that displayCards is limited to; -1 means no filter, and only in that state are
     * dragging and long-click menus enabled.
     */
    public int filterType = -1;

    /**
     * Number of cards per type, plus an entry under key -1 that holds the total whenever allCards
     * is not empty; the group adapter reads this map directly.
     */
    public final HashMap<Integer, Integer> typeCounts = new HashMap<>();
    /**
     * Keys of typeCounts in HashMap iteration order, which is not sorted; the group adapter shares
     * this list by reference, so refreshGroups refills it in place rather than replacing it.
     */
    public final ArrayList<Integer> typeKeys = new ArrayList<>();

    /**
     * True while the confirm/cancel bar is showing after a drag that changed the order.
     */
    public boolean isSorting;

    public CardManageAct() {
        // The group adapter gets the same typeKeys and typeCounts objects the activity later
        // mutates, so refreshGroups only has to notify it; tapping a group applies that type as
        // the filter.
        this.groupAdapter = new CardGroupAdapter(this.typeKeys, this.typeCounts,
                new CardGroupAdapter.OnGroupClickListener() {
                    @Override // com.brarara.qianji.ui.card.manage.CardGroupAdapter.OnGroupClickListener
                    public void onClick(int type) {
                        CardManageAct.this.filterByType(type);
                    }
                });
    }

    @Override // oh.BaseActivity
    public int getLayout() {
        return R.layout.act_card_manage;
    }

    @Override // oh.BaseActivity
    public int getMenuId() {
        // The toolbar menu depends on the current mainbank switch, and onMenuItemClick calls
        // invalidateOptionsMenu so this choice is made again after a toggle.
        return BillImageConfig.showMainBank()
                ? R.menu.card_manage_main
                : R.menu.card_manage;
    }

    @Override // oh.BaseActivity
    public void initListeners() {
        super.initListeners();
        // Tapping the toolbar smooth-scrolls the card list back to the first item.
        toolbar.setOnClickListener(v -> scrollToTop(this, v));
    }

    /**
     * Switches the visible subset to one card type, or to all cards for -1. Any pending unsaved
     * drag order is thrown away first, because resetSorting(false) refills displayCards from
     * allCards.
     */
    public final void filterByType(int filterType) {
        if (this.isSorting) {
            resetSorting(false);
        }
        this.filterType = filterType;
        this.displayCards.clear();
        // Drag stays enabled only for the unfiltered list, so a saved order always covers every
        // card rather than one type's subset.
        setDragEnabled(isFilterAll());
        if (this.filterType == -1) {
            this.displayCards.addAll(this.allCards);
        } else {
            for (Card card : this.allCards) {
                if (card.getType() == this.filterType) {
                    this.displayCards.add(card);
                }
            }
        }
        this.mAdapter.showSortTips(isFilterAll());
        this.mAdapter.notifyDataSetChanged();
    }

    public final boolean isFilterAll() {
        return this.filterType == -1;
    }

    public final boolean hasMultipleGroups() {
        // typeCounts holds the -1 "all" entry plus one entry per type, so more than two entries
        // means at least two real types. For example, types 1, 1, 2 give {-1:3, 1:2, 2:1}, size 3,
        // and the bar is shown; three cards all of type 1 give {-1:3, 1:3}, size 2, and the bar is
        // hidden.
        return this.typeCounts.size() > 2;
    }

    // 拖拽排序完成
    private final void saveSortOrder() {
        JsonArray ids = new JsonArray();
        int sort = 0;
        Iterator<Card> it = this.displayCards.iterator();
        while (it.hasNext()) {
            Card card = it.next();
            card.sort = sort++;
            ids.add(card.getId());
        }
        sendReorder(ids);
    }

    // 获取卡片组
    public final void refreshGroups() {
        // Counts are rebuilt from scratch on each call. An empty card list leaves the map empty,
        // and the group bar is then hidden.
        this.typeCounts.clear();
        if (!this.allCards.isEmpty()) {
            this.typeCounts.put(-1, Integer.valueOf(this.allCards.size()));
        }
        for (Card card : this.allCards) {
            if (this.typeCounts.containsKey(card.getType())) {
                Map<Integer, Integer> map = this.typeCounts;
                Integer type = card.getType();
                Integer count = this.typeCounts.get(card.getType());
                Intrinsics.checkNotNull(count);
                map.put(type, Integer.valueOf(count.intValue() + 1));
            } else {
                this.typeCounts.put(card.getType(), 1);
            }
        }
        this.typeKeys.clear();
        // The key list is refilled after counting, so its size always matches the map the group
        // adapter reads.
        this.typeKeys.addAll(this.typeCounts.keySet());
        if (hasMultipleGroups()) {
            this.groupAdapter.notifyDataSetChanged();
            RecyclerView recyclerView2 = this.groupRV;
            recyclerView2.setVisibility(0);
            return;
        }
        RecyclerView recyclerView3 = this.groupRV;
        recyclerView3.setVisibility(8);
    }

    /**
     * Creates the group bar, the card list and its adapter, the add button and the presenter, then
     * starts the first refresh. The presenter must exist before startRefresh, because onRefresh
     * skips loading when it is null.
     */
    private final void initViews() {
        this.groupRV = (RecyclerView) fview(R.id.rv);
        PtrRecyclerView recyclerView2 = null;
        RecyclerView recyclerView3 = this.groupRV;
        recyclerView3.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView recyclerView4 = this.groupRV;
        recyclerView4.setAdapter(this.groupAdapter);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.stl);
        this.recyclerView = (PtrRecyclerView) findViewById(R.id.recyclerview);
        PtrRecyclerView ptrRecyclerView = this.recyclerView;
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        ptrRecyclerView.bindSwipeRefresh(swipeRefreshLayout);
        PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
        ptrRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        PtrRecyclerView ptrRecyclerView3 = this.recyclerView;
        ptrRecyclerView3.addItemDecoration(ViewAnimUtils.newSpaceDecoration());

        (this.mAdapter = new CardManageAdapter(this.displayCards, false,
                new OnStartDragListener() {
                    @Override // gk.OnStartDragListener
                    public boolean onStartDrag(RecyclerView.ViewHolder viewHolder) {
                        Intrinsics.checkNotNullParameter(viewHolder, "vh");
                        SortDragCallback dragCallBack = CardManageAct.this.dragCallback;

                        // A drag starts only once the drag callback exists and currently allows
                        // dragging; returning false leaves the touch to normal handling.
                        if (dragCallBack != null && dragCallBack.isCanDrag()) {
                            ItemTouchHelper itemTouchHelper2 = CardManageAct.this.itemTouchHelper;
                            if (itemTouchHelper2 != null) {
                                itemTouchHelper2.startDrag(viewHolder);
                            }
                            return true;
                        }
                        return false;
                    }
                },
                value -> search(this, value)))
                .setEmptyView(new EmptyView.Builder().setText(R.string.no_cards).setOnClickListener(v -> openHelpPage(this, v)).build());

        RecyclerView recyclerView6 = this.recyclerView;
        recyclerView6.setAdapter(this.mAdapter);
        PtrRecyclerView ptrRecyclerView4 = this.recyclerView;
        // Each pull-to-refresh reloads with the current search keyword. hasLoaded is false until
        // the first onGetList, so the presenter can tell the first load from later ones.
        ptrRecyclerView4.setOnPtrListener(new OnPtrListener() {
            @Override // uk.OnPtrListener
            public void onRefresh() {
                CardManagePresenter presenter = CardManageAct.this.presenter;
                if (presenter != null) {
                    presenter.startGetList(CardManageAct.this.hasLoaded, CardManageAct.this.searchKeyword);
                }
            }

            @Override // uk.OnPtrListener
            public void onLoadMore() {
            }
        });

        CardManageAdapter listAdapter = this.mAdapter;
        listAdapter.setOnAdapterItemClickListener(new OnItemClickListener() {
            @Override // uk.OnItemClickListener
            public void onItemClicked(View view, int position) {
                Intrinsics.checkNotNullParameter(view, "view");
                super.onItemClicked(view, position);
                CardManageAdapter adapter = CardManageAct.this.mAdapter;
                // Adapter positions include non-card rows, so only card positions react, and
                // getPosOfCard maps the adapter position to an index in displayCards.
                if (adapter.isCardPos(position)) {
                    Card card = CardManageAct.this.displayCards.get(
                            CardManageAct.this.mAdapter.getPosOfCard(position));
                    Intrinsics.checkNotNullExpressionValue(card, "get(...)");
                    Card card2 = card;
                    CardManagePresenter presenter = CardManageAct.this.presenter;
                    if (presenter != null) {
                        presenter.onCardItemClicked(card2);
                    }
                }
            }

            @Override // uk.OnItemClickListener
            public void onItemLongClicked(View view, int position) {
                super.onItemLongClicked(view, position);
                // The long-press menu is offered only when no type filter is active.
                if (CardManageAct.this.isFilterAll()) {
                    CardLongClickHelper cardLongPopupMenuHelp = CardLongClickHelper.INSTANCE;
                    Intrinsics.checkNotNull(view);
                    cardLongPopupMenuHelp.start(view, true);
                }
            }
        });

        ExtendedFloatingActionButton fabButton = (ExtendedFloatingActionButton) fview(R.id.fab_main,
                v -> openSubmitCard(this, v));
        this.fabAdd = fabButton;
        ViewUtils.applyFabStyle(fabButton);

        CardManagePresenterImpl presenterImpl = new CardManagePresenterImpl(this);
        this.presenter = presenterImpl;
        addPresenter(presenterImpl);

        PtrRecyclerView ptrRecyclerView5 = this.recyclerView;
        if (ptrRecyclerView5 != null) {
            recyclerView2 = ptrRecyclerView5;
        }
        // Starting the refresh here makes the first onRefresh call, which performs the initial
        // load.
        recyclerView2.startRefresh();

        // Called last because the drag callback is built around mAdapter and the card list, which
        // must both exist by now.
        setDragEnabled(true);
    }

    // 卡片删除方法
    @Override // com.brarara.qianji.ui.card.manage.CardManageView
    public void onCardDeleted(Card card) {
        // The card is looked up in displayCards, removed from both lists, and the adapter is told
        // about one removed row. The position is shifted by the adapter's header rows. For
        // example, with one header, index 2 and four cards left, row 3 is removed and rows 3 to 4
        // (two items) are rebound.
        int removeIndex = CollectionsKt.indexOf(this.displayCards, card);
        this.displayCards.remove(removeIndex);
        TypeIntrinsics.asMutableCollection(this.allCards).remove(card);

        CardManageAdapter adapter = this.mAdapter;
        int index = removeIndex + adapter.getHeaderCount();

        RecyclerView.Adapter adapter2 = this.mAdapter;
        adapter2.notifyItemRemoved(index);

        RecyclerView.Adapter adapter3 = this.mAdapter;
        adapter3.notifyItemRangeChanged(index, this.displayCards.size() - removeIndex);
    }

    private final void setSortingMode(boolean enable) {
        this.isSorting = enable;
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        CardManageAdapter adapter = null;
        // Swipe-to-refresh is turned off while sorting, so a reload cannot replace the list during
        // an unconfirmed reorder.
        swipeRefreshLayout.setEnabled(enable ? false : true);

        CardManageAdapter adapter2 = this.mAdapter;
        if (adapter2 != null) {
            adapter = adapter2;
        }
        adapter.setIsSorting(this.isSorting);
        if (enable) {
            // The confirm/cancel bar comes from a ViewStub and is inflated only once, on the first
            // entry into sorting mode. It starts hidden so the bottom slide-in animation can
            // reveal it; later calls reuse the same view.
            if (this.sortTipsView == null) {
                this.sortTipsView = ((ViewStub) fview(R.id.vs_sort_tips)).inflate();
                View view = this.sortTipsView;
                Intrinsics.checkNotNull(view);
                view.setVisibility(8);

                View view2 = this.sortTipsView;
                Intrinsics.checkNotNull(view2);
                ViewUtils.applyBlurStyle(view2.findViewById(R.id.blurview));

                // Cancel
                View view3 = this.sortTipsView;
                Intrinsics.checkNotNull(view3);
                view3.findViewById(R.id.rl_cancel)
                        .setOnClickListener(v -> cancelSorting(this, v));

                // Confirm
                View view4 = this.sortTipsView;
                Intrinsics.checkNotNull(view4);
                view4.findViewById(R.id.rl_confirm)
                        .setOnClickListener(v -> confirmSorting(this, v));
            }
            ViewAnimUtils.showViewFromBottom(this.sortTipsView);
            return;
        } else {
            ViewAnimUtils.hideViewToBottom(this.sortTipsView);
        }
    }

    /**
     * Shows a progress dialog while the reorder request runs. Only a successful response writes
     * displayCards to the local database and copies it into allCards, making the new order the one
     * that cancel and filter changes restore.
     */
    private final void sendReorder(JsonArray ids) {
        Activity $context = thisActivity();
        Intrinsics.checkNotNullExpressionValue($context, "thisActivity(...)");
        Dialog progressDialog = DialogHelper.INSTANCE.buildSimpleProgressDialog($context);
        showDialog(progressDialog);

        RequestListener<ValueResponse<Object>> callback = new RequestListener<ValueResponse<Object>>() {
            @Override // ol.ApiCallback
            public void onExecuteRequest(ValueResponse<Object> bean) {
                Intrinsics.checkNotNullParameter(bean, "bean");
                super.onExecuteRequest((ValueResponse) bean);
                if (bean.isSuccess()) {
                    new CardDbHelper().updateList(CardManageAct.this.displayCards);
                    CardManageAct.this.allCards.clear();
                    CardManageAct.this.allCards.addAll(CardManageAct.this.displayCards);
                }
            }

            @Override // ol.ApiCallback
            public void onFinish(ValueResponse<Object> bean) throws ApiException, NoSuchAlgorithmException {
                Intrinsics.checkNotNullParameter(bean, "bean");
                super.onFinish((ValueResponse) bean);
                CardManageAct.this.clearDialog();
                CardManageAct.this.setSortingMode(false);
                SortDragCallback sortCallback = CardManageAct.this.dragCallback;
                if (sortCallback != null) {
                    sortCallback.setDataChanged(false);
                }
                CardManageAct.this.fabAdd.show();
            }

            @Override // ol.ApiCallback
            public void onError(int errorCode, String msg) {
                Intrinsics.checkNotNullParameter(msg, "em");
                super.onError(errorCode, msg);
                CardManageAct.this.clearDialog();
            }
        };

        var api = new CardApi();
        var userManager = AccountManager.getInstance();
        var userId = userManager.getLoginUserID();
        var cc = api.reorder(userId, ids, callback);

        // 发送请求
        runRequest(cc);
    }

    /**
     * true enters sorting mode and hides the add button. false leaves sorting mode, discards any
     * unsaved drag order by rebuilding displayCards from allCards, clears the changed flag and
     * shows the button again.
     */
    public final void resetSorting(boolean enable) {
        setSortingMode(enable);
        if (!enable) {
            this.displayCards.clear();
            this.displayCards.addAll(this.allCards);
            CardManageAdapter adapter = this.mAdapter;
            adapter.notifyDataSetChanged();
            SortDragCallback callback = this.dragCallback;
            if (callback != null) {
                callback.setDataChanged(false);
            }
            ExtendedFloatingActionButton fab2 = this.fabAdd;
            fab2.show();
            return;
        }
        ExtendedFloatingActionButton fab3 = this.fabAdd;
        fab3.hide();
    }

    /**
     * The drag callback and ItemTouchHelper are created once, on the first call with true; later
     * calls only toggle whether dragging is allowed. A call with false before that creates
     * nothing.
     */
    public final void setDragEnabled(boolean enable) {
        SortDragCallback dragCallBack2 = this.dragCallback;
        if (dragCallBack2 != null) {
            dragCallBack2.setCanDrag(enable);
        }
        SortDragCallback dragCallBack3 = this.dragCallback;
        if (enable && dragCallBack3 == null) {
            CardManageAdapter adapter = this.mAdapter;
            this.dragCallback = new SortDragCallback(3, 8, adapter, this.displayCards) {
                @Override // jl.SortDragCallback
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                    Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
                    super.clearView(recyclerView, viewHolder);
                    // 拖拽结束后，顺序有变化时进入排序确认状态
                    CardManageAct.this.resetSorting(isDataChanged());
                }
            };
            SortDragCallback dragCllBack4 = this.dragCallback;
            Intrinsics.checkNotNull(dragCllBack4);
            CardManageAdapter adapter2 = this.mAdapter;
            // Gives the callback the adapter position of the first card, so header rows are
            // outside the cards it moves.
            dragCllBack4.setInitPos(adapter2.getStartPosOfCard());

            SortDragCallback dragCllBack5 = this.dragCallback;
            Intrinsics.checkNotNull(dragCllBack5);
            this.itemTouchHelper = new ItemTouchHelper(dragCllBack5);

            ItemTouchHelper touchHelper = this.itemTouchHelper;
            Intrinsics.checkNotNull(touchHelper);
            PtrRecyclerView ptrRecyclerView = this.recyclerView;
            touchHelper.attachToRecyclerView(ptrRecyclerView);
        }
    }

    @Override // oh.BaseActivity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        registerActionHandler(new BaseActionReceiver() {
            @Override // la.ActionHandler
            public void handleAction(Intent intent) {
                Intrinsics.checkNotNullParameter(intent, "intent");
                // When a card is submitted elsewhere, this broadcast triggers a reload of the
                // list.
                if (TextUtils.equals(intent.getAction(), "com.free2017.broadcast.card.submit")) {
                    PtrRecyclerView ptrRecyclerView = CardManageAct.this.recyclerView;
                    ptrRecyclerView.startRefresh();
                }
            }
        }, "com.free2017.broadcast.card.submit");
    }

    @Override // com.brarara.qianji.ui.card.manage.CardManageView
    public void onGetList(List<? extends Card> cardList, boolean refresh) {
        this.hasLoaded = true;
        if (cardList == null) {
            PtrRecyclerView ptrRecyclerView = this.recyclerView;
            ptrRecyclerView.onRefreshComplete();
            return;
        }
        if (refresh) {
            PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
            ptrRecyclerView2.onRefreshComplete();
        }
        this.allCards.clear();
        this.allCards.addAll(cardList);
        this.displayCards.clear();
        if (this.filterType == -1) {
            this.displayCards.addAll(this.allCards);
        } else {
            for (Card card : this.allCards) {
                if (card.getType() == this.filterType) {
                    this.displayCards.add(card);
                }
            }
        }

        // The focused view is captured before the rebind and re-focused 100 ms later on the list's
        // message queue.
        View focusView = getCurrentFocus();
        refreshGroups();
        this.mAdapter.notifyDataSetChanged();
        if (focusView != null) {
            PtrRecyclerView ptrRecyclerView3 = this.recyclerView;
            ptrRecyclerView3.postDelayed(() -> restoreFocus(focusView), 100L);
        }
    }

    @Override // com.brarara.qianji.ui.card.manage.CardManageView
    public CardManageAct getContext() {
        return this;
    }

    @Override // oh.BaseActivity
    public boolean onMenuItemClick(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Every menu item is reported as handled, but only the settings item acts: it flips the
        // mainbank switch, broadcasts the change and rebuilds the menu so getMenuId picks the
        // matching layout.
        if (item.getItemId() == R.id.menu_setting) {
            updateUserConfig("mainbank", !BillImageConfig.showMainBank());

            // 发送广播
            BroadcastSender.sendEmptyAction("com.free2017.broadcast.userconfig.mainbank");
            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * The local switch is always written. The server update is sent only for a logged-in user, as
     * {key: 1 or 0}, with no callback. A failure while building or sending it is printed and
     * otherwise ignored.
     */
    private final void updateUserConfig(String key, boolean z) {
        BillImageConfig.setUserSwitch(key, z);
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        try {
            JSONObject config = new JSONObject();
            config.put(key, z ? 1 : 0);
            var api = new UserApi();
            var userManager = AccountManager.getInstance();
            var userId = userManager.getLoginUserID();

            var testCall = api.updateConfig(userId, config, null);

            runRequest(testCall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static helpers from here on are the targets of the listener lambdas, receiving the activity
     * explicitly.
     */
    public static final void scrollToTop(CardManageAct cardManageActivity, View view) {
        Intrinsics.checkNotNullParameter(cardManageActivity, "this$0");
        PtrRecyclerView ptrRecyclerView = cardManageActivity.recyclerView;
        ptrRecyclerView.smoothScrollToPosition(0);
    }

    public static final void confirmSorting(CardManageAct cardManageActivity, View view) {
        Intrinsics.checkNotNullParameter(cardManageActivity, "this$0");
        // Confirm sends the dragged order; the sort bar closes when the request finishes.
        cardManageActivity.saveSortOrder();
    }

    public static final void cancelSorting(CardManageAct cardManageActivity, View view) {
        Intrinsics.checkNotNullParameter(cardManageActivity, "this$0");
        cardManageActivity.resetSorting(false);
    }

    public static final void openSubmitCard(CardManageAct cardManageActivity, View view) {
        Intrinsics.checkNotNullParameter(cardManageActivity, "this$0");
        // Opens the card submit screen; the submit broadcast handled in onCreate then refreshes
        // this list.
        cardManageActivity.startActivity(new Intent(cardManageActivity.thisActivity(), CardSubmitActivity.class));
        ViewAnimUtils.setStartAnim(cardManageActivity.thisActivity());
    }

    public static final void openHelpPage(CardManageAct cardManageActivity, View view) {
        Intrinsics.checkNotNullParameter(cardManageActivity, "this$0");
        // Opens the card-management help page in the in-app web view when the empty-state view is
        // tapped.
        WebViewActivity.start(cardManageActivity.thisActivity(), "http://docs.app.example/plugin/card_manage.html", null);
    }

    public static final void search(CardManageAct cardManageActivity, String it) {
        Intrinsics.checkNotNullParameter(cardManageActivity, "this$0");
        // The keyword is stored so later pull-to-refresh reloads keep the same search, then a load
        // is started at once with the "not first load" flag false.
        cardManageActivity.searchKeyword = it;
        CardManagePresenter presenter = cardManageActivity.presenter;
        if (presenter != null) {
            presenter.startGetList(false, it);
        }
    }

    public static final void restoreFocus(View view) {
        view.requestFocus();
    }
}
