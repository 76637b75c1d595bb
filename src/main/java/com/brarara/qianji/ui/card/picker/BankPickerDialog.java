/*
 * Bottom sheet for picking a bank. initViews wires BankListAdapter to the shared banks list and
 * reads the cached banks on a background thread. The result is posted through a weak handler to
 * onGetData, which redraws the list. When the cache is empty or more than a day old, onGetData
 * also fetches the list from the server. A successful fetch stores the banks and the refresh time,
 * then redraws again. Selections pass through the adapter callback, which records selectedIndex
 * and forwards to the listener set by setCallback.
 */
package com.brarara.qianji.ui.card.picker;

import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bank;
import com.brarara.qianji.asset.api.AssetApi;
import com.brarara.qianji.storage.db.dao.BankDao;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.dialog.CollectionUtils;
import app.net.RequestListener;
import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;

public final class BankPickerDialog extends BaseSheetFragment {

    public static final Companion Companion = new Companion();
    /**
     * The same list object the adapter reads; onGetData replaces its contents in place and never
     * swaps the reference.
     */
    private ArrayList<Bank> banks = new ArrayList();
    private BankListAdapter adapter;
    /**
     * Index of the last chosen bank, -1 before any choice; it is handed to each new adapter built
     * in initViews.
     */
    private int selectedIndex = -1;
    private RecyclerView recyclerView;
    private Companion.OnBankSelectedListener callback;
    private HashMap viewCache;
    /**
     * Holds the dialog weakly; a message arriving after the dialog is gone is dropped by the null
     * check in onMessage.
     */
    private final BankHandler handler = new BankHandler(this);


    private static final class BankHandler extends WeakHandler<BankPickerDialog> {
        public BankHandler(BankPickerDialog ref) {
            super(ref);
        }

        @Override
        protected void onMessage(Message msg) {
            BankPickerDialog ref = getRef();
            if (ref != null) {
                // arg1 of 1 means the server should be queried as well.
                ref.onGetData((List<Bank>) msg.obj, msg.arg1 == 1);
            }
        }
    }

    private final void loadBanksRemote() {
        RequestListener<ListResponse<Bank>> httpCallback = new RequestListener<ListResponse<Bank>>() {
            @Override
            public void onFinish(ListResponse<Bank> response) {
                super.onFinish(response);
                if (response != null && response.isSuccess()) {
                    // Records the time that loadBanksLocal checks against its one-day timeout.
                    AppHelper.recordTimeApp("refresh_banks_time");
                    new BankDao().saveList(response.getData(), true);
                    onGetData(response.getData(), false);
                }
            }
        };
        runRequest(new AssetApi().bankList(httpCallback));
    }

    /**
     * Runs on the background thread started in initViews; the database read happens here, and the
     * result crosses to the handler's thread inside a Message.
     */
    private final void loadBanksLocal() {
        BankDao bankDao = new BankDao();
        List<Bank> banks = bankDao.listAll();

        // also query the server when nothing is cached or the last refresh is older than a day
        int shouldRemote = (banks.isEmpty() || AppHelper.timeoutApp("refresh_banks_time", 86400000L) ? 1 : 0);

        Message msg = handler.obtainMessage();
        msg.obj = banks;
        msg.arg1 = shouldRemote;
        msg.sendToTarget();
    }

    /**
     * An empty list leaves the current rows untouched, so an empty cache does not wipe what is
     * shown.
     */
    private final void onGetData(List<? extends Bank> banks, boolean queryRemote) {
        //from local or remote
        if (CollectionUtils.notEmpty(banks)) {
            this.banks.clear();
            ArrayList<Bank> arrayList = this.banks;
            arrayList.addAll(banks);

            adapter.notifyDataSetChanged();
        }

        if (queryRemote) {
            loadBanksRemote();
        }
    }

    public final Companion.OnBankSelectedListener getCallback() {
        return this.callback;
    }

    @Override
    protected void initViews() {
        super.initViews();

        recyclerView = fview(R.id.bank_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ArrayList<Bank> arrayList = this.banks;
        int i = this.selectedIndex;
        adapter = new BankListAdapter(arrayList, i);

        recyclerView.setAdapter(adapter);
        adapter.setCallback(new Companion.OnBankSelectedListener() {
            @Override
            public void onBankSelected(Bank bank, int position) {
                // Stores the list index before forwarding it.
                selectedIndex = position;
                if (getCallback() != null) {
                    Companion.OnBankSelectedListener callback = getCallback();
                    if (callback != null) {
                        callback.onBankSelected(bank, position);
                    }
                }
            }
        });

        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public final void run() {
                loadBanksLocal();
            }
        });
    }

    public final void setCallback(Companion.OnBankSelectedListener onBankSelectedListener) {
        this.callback = onBankSelectedListener;
    }

    /**
     * Clears the lazy view-id cache so views from a destroyed layout are not returned afterwards.
     */
    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Finds a view by id once and caches it; returns null without caching when the fragment has no
     * view.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_bank_picker;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    /**
     * Holds the selection listener type; its only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public interface OnBankSelectedListener {
            void onBankSelected(Bank bank, int position);
        }
    }
}
