/*
 * Screen that lists the logged-in user's bank cards in a pull-to-refresh list. Each refresh
 * fetches the whole list through CardApi and replaces it. A tap opens copy, edit and delete
 * options, and a long press copies the card text to the clipboard. A delete removes the row
 * locally only after the server reports success. A broadcast receiver adds new cards at the top or
 * updates edited ones in place. The cards list is shared with CardListAdapter, so each change is
 * followed by a notify call whose position adds the adapter's header count.
 */
package com.brarara.qianji.ui.card;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.base.adapter.EmptyViewBuilder;
import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.data.model.Card;
import com.brarara.qianji.network.api.card.CardApi;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.base.listener.ItemClickListener;
import com.brarara.qianji.ui.card.adapter.CardListAdapter;
import app.ui.decoration.SpaceItemDecoration;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.network.result.PagedData;
import com.gartedor.free2017.network.result.StatusResult;
import com.gartedor.free2017.util.ClipboardUtils;
import utils.DialogUtils;
import app.device.vendor.DimenUtils;
import app.log.Logger;
import app.ui.dialog.ViewAnimUtils;
import com.brarara.qianji.ui.bill.Callback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 银行卡管理.
 */
public class CardManageActivity extends BaseActivity {

    private PtrRecyclerView recyclerView;
    private CardListAdapter adapter;
    /**
     * The same list instance is handed to CardListAdapter, so every change here must be followed
     * by a matching notify call.
     */
    private ArrayList<Card> cards = new ArrayList<>();

    /**
     * Builds three labelled lines joined by CRLF: card number, bank name and owner name. The text
     * is logged only in debug builds.
     */
    private void copyCardInfo(Card card) {
        StringBuilder builder = new StringBuilder();
        builder.append("银行卡号：").append(card.getCardno()).append("\r\n");
        builder.append("银行名称：").append(card.getBank());
        builder.append("\r\n").append("户主姓名：").append(card.getOwner());
        if (Logger.isDebug()) {
            Logger.d(TAG, builder.toString());
        }

        ClipboardUtils.copyToClipBoard(builder.toString(), "");
    }

    private void deleteCard(final Card card) {
        // The progress dialog opens before the request, and both onError and onFinish clear it.
        showDialog(DialogUtils.buildSimpleProgressDialog(this, R.string.str_submitting, true));

        Callback<StatusResult> callback = new Callback<StatusResult>() {
            @Override
            public void onError(int code, String desc) {
                super.onError(code, desc);
                clearDialog();
            }

            @Override
            public void onFinish(StatusResult result) {
                super.onFinish(result);

                // The card must still be in cards when the reply arrives. Example: one header and
                // the card at index 2 of 5 gives removal at adapter position 3, then a range
                // change over 4-2=2 rows so the later rows rebind.
                int index = cards.indexOf(card);
                cards.remove(index);
                int pos = adapter.getHeaderCount() + index;
                adapter.notifyItemRemoved(pos);
                adapter.notifyItemRangeChanged(pos, cards.size() - index);
                clearDialog();
            }
        };
        sendRequest(new CardApi().delete(card.getId(), callback));
    }

    private void showCardOptions(final Card card) {
        Dialog sheet = DialogUtils.buildListDialog(this, R.string.str_option, new CharSequence[]{
                "复制",
                "修改",
                "删除"
        }, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // which is the index into the three options above: copy, edit, delete.
                if (which == 0) {
                    copyCardInfo(card);
                } else if (which == 1) {
                    Intent intent = new Intent(thisActivity(), AddCardActivity.class);
                    // AddCardActivity receives the card under "edit_card" to edit it.
                    intent.putExtra("edit_card", card);
                    startActivity(intent);
                } else if (which == 2) {
                    // Deleting needs confirmation; deleteCard runs only from the positive button.
                    Dialog dialog2 = DialogUtils.buildSimpleAlertDialog(thisActivity(), R.string.delete, R.string.msg_delete_card, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            deleteCard(card);
                        }
                    });
                    showDialog(dialog2);
                }
            }
        });
        showDialog(sheet);
    }

    private void initViews() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        recyclerView = (PtrRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.bindSwipeRefresh(swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, DimenUtils.dip2px(12f)));

        adapter = new CardListAdapter(cards);
        // Supplies the layout the adapter shows when there are no cards; it needs no binding.
        adapter.setEmptyBuilder(new EmptyViewBuilder() {
            public View getItemView(ViewGroup parent, int position) {
                return ViewAnimUtils.inflateForHolder(parent, R.layout.layout_card_list_empty);
            }

            public void onBindItemView(View view) {
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.setOnPtrListener(new OnPtrListener() {

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                loadCards();
            }
        });
        // The listener is set first, so this first refresh reaches loadCards.
        recyclerView.startRefresh();

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Adapter positions include headers, so getPosOfList turns the position into an
                // index into cards.
                Card card = cards.get(adapter.getPosOfList(position));
                showCardOptions(card);
            }

            @Override
            public void onItemLongClicked(View view, int position) {
                super.onItemLongClicked(view, position);
                Card card = cards.get(adapter.getPosOfList(position));
                copyCardInfo(card);
            }
        });

        findViewById(R.id.manage_card_fab_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(thisActivity(), AddCardActivity.class));
            }
        });
    }

    private void loadCards() {
        Callback<PagedData<Card>> callback = new Callback<PagedData<Card>>() {
            @Override
            public void onError(int code, String desc) {
                super.onError(code, desc);
                // On error only the refresh indicator stops, and the cards shown before stay in
                // place.
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onFinish(PagedData<Card> result) {
                super.onFinish(result);
                recyclerView.onRefreshComplete();
                List<Card> data = result.getData();
                // The server result replaces the whole list; nothing is merged.
                cards.clear();
                cards.addAll(data);
                adapter.notifyDataSetChanged();
            }
        };
        // Cards are requested for the logged-in user's ID.
        sendRequest(new CardApi().list(AccountManager.getInstance().getLoginUserID(), callback));
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // actionButton comes from BaseActivity and scrolls the list back to the top.
                recyclerView.smoothScrollToPosition(0);
            }
        });
        setTitle(R.string.title_card_manage);
    }

    @Override
    public int getLayout() {
        return R.layout.act_card_manage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The receiver is registered for one action and checks it again; a missing "data" extra is
        // ignored.
        registerAction(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent action) {
                if (TextUtils.equals(action.getAction(), "com.free2017.broadcast.bill.card")) {
                    Card card = (Card) action.getParcelableExtra("data");
                    boolean isEdit = action.getBooleanExtra("isedit", false);
                    if (card != null) {
                        if (isEdit) {
                            // Finds the card with the same id and copies the new values into the
                            // existing object, keeping the adapter's reference. With ids [7,4,9]
                            // and an edited card 4, i stops at 1, giving adapter position
                            // headers+1.
                            int i = 0;
                            Iterator it = cards.iterator();
                            while (it.hasNext()) {
                                Card o = (Card) it.next();
                                if (o.getId() != card.getId()) {
                                    i++;
                                } else {
                                    o.copy(card);
                                    break;
                                }
                            }
                            adapter.notifyItemChanged(adapter.getHeaderCount() + i);
                            return;
                        }
                        // A card without "isedit" is treated as new: inserted first, the list
                        // redrawn, and the view scrolled to it.
                        cards.add(0, card);
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        }, "com.free2017.broadcast.bill.card");
    }

}
