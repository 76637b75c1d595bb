/*
 * Shows the user's selected currencies in a list sheet so one can be picked. dbLoadFromDB reads
 * the selected currencies from the local database. loadFromAPI instead fetches every currency for
 * the logged-in user, saves them and stamps a refresh time, then passes only the selected ones to
 * onGetList. needRefreshAPI reports whether the manage presenter considers the stored list stale.
 * A local broadcast receiver is registered in the constructor and unregistered in onDismiss; it
 * reloads the list when currencies change elsewhere, and picking a row forwards the currency to
 * the optional listener and closes the sheet.
 */
package com.brarara.qianji.currency.choose;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.R;
import com.brarara.qianji.currency.manage.CurrencyManageAct;
import com.brarara.qianji.currency.manage.CurrencyManagePresenterImpl;
import com.brarara.qianji.data.model.Currency;

import app.net.RequestListener;

import com.brarara.arc.http.response.ListResponse;

import java.util.ArrayList;
import java.util.List;

import currencychoose.CurrencyChooseAdapter;
import currencychoose.CurrencySelectListener;

import sheet.BaseListSheet;

import com.brarara.qianji.AppHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brarara.qianji.network.api.currency.CurrencyApi;

import com.brarara.qianji.app.account.AccountManager;

import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper;

import app.base.receiver.LocalBroadcast;

public final class CurrencyListSheet extends BaseListSheet<Currency> {

    /**
     * Kept as a field so onDismiss can unregister the same receiver the constructor registered.
     */
    private BaseActionReceiver refreshReceiver = null;

    private String selectedCode;
    private final CurrencySelectListener selectListener;

    // Default-arguments constructor: bit 1 drops the selected code, bit 2 the listener.
    public CurrencyListSheet(String selectedCode, CurrencySelectListener selectListener, int mask, DefaultConstructorMarker marker) {
        // For example, mask 3 sets both bits, so both arguments become null; the no-argument
        // constructor relies on this.
        this((mask & 1) != 0 ? null : selectedCode, (mask & 2) != 0 ? null : selectListener);
    }

    /**
     * Launches the currency management screen from the sheet's own button, using the clicked
     * view's context.
     */
    private static final void openCurrencyManage(View view) {
        Context context = view.getContext();
        context.startActivity(new Intent(context, CurrencyManageAct.class));
    }

    public CurrencyListSheet(String selectedCode, CurrencySelectListener selectListener) {
        super(R.string.currency_empty, R.string.currency_list_title, R.string.currency_search_hint, R.string.currency_choose_confirm, 0, null, null, 112, null);
        this.selectedCode = selectedCode;
        this.selectListener = selectListener;
        setButtonClickListener(CurrencyListSheet::openCurrencyManage);
        BaseActionReceiver baseBroadcastReceiver = new BaseActionReceiver() {

            @Override
            public void handleAction(Intent intent) {
                Intrinsics.checkNotNullParameter(intent, "intent");
                if (TextUtils.equals("currency_refresh_choose_list", intent.getAction())) {
                    reloadList();
                }
            }
        };
        this.refreshReceiver = baseBroadcastReceiver;
        // Registration lasts for the sheet's lifetime and is undone only in onDismiss, so a sheet
        // that is never dismissed keeps receiving refresh actions.
        LocalBroadcast.register(baseBroadcastReceiver, "currency_refresh_choose_list");
    }

    public CurrencyListSheet() {
        // Mask 3 clears both values, giving a sheet with no preselected code and no selection
        // listener.
        this(null, null, 3, null);
    }

    @Override
    public List<Currency> dbLoadFromDB() {
        // Only currencies flagged as selected are returned, matching the filter loadFromAPI
        // applies to fresh data.
        List<Currency> listAllSelected = new CurrencyDbHelper().listAllSelected();
        Intrinsics.checkNotNullExpressionValue(listAllSelected, "CurrencyDaoHelper().listAllSelected()");
        return listAllSelected;
    }

    @Override
    public void loadFromAPI() {
        RequestListener<ListResponse<Currency>> requestCallback = new RequestListener<ListResponse<Currency>>() {

            @Override
            public void onError(int i10, String str) {
                super.onError(i10, str);
                // A null list tells onGetList that the request produced nothing to show.
                CurrencyListSheet.this.onGetList(null, true);
            }

            @Override
            public void onExecuteRequest(ListResponse<Currency> apiResponse) {
                super.onExecuteRequest(apiResponse);
                // Failed or missing responses skip the save, so the database and the refresh
                // timestamp stay as they were.
                if (apiResponse == null || !apiResponse.isSuccess()) {
                    return;
                }
                new CurrencyDbHelper().saveList(apiResponse.getData(), true);
                // Stores the current time under the manage presenter's refresh key, which
                // needRefreshAPI then consults.
                AppHelper.recordTimeApp(CurrencyManagePresenterImpl.Companion.getRefreshKey());
            }

            @Override
            public void onFinish(ListResponse<Currency> apiResponse) {
                super.onFinish(apiResponse);
                // The full response is filtered down to selected currencies, so the list matches
                // what dbLoadFromDB would return after the save above.
                ArrayList arrayList = new ArrayList();
                Intrinsics.checkNotNull(apiResponse);
                for (Currency currency : apiResponse.getData()) {
                    if (currency.isSelected()) {
                        arrayList.add(currency);
                    }
                }
                CurrencyListSheet.this.onGetList(arrayList, true);
            }
        };
        // The request is scoped to the logged-in user's ID and run through the base sheet so it is
        // tied to the sheet.
        runRequest(new CurrencyApi().listAll(AccountManager.getInstance().getLoginUserID(), requestCallback));
    }

    @Override
    public boolean needRefreshAPI() {
        return CurrencyManagePresenterImpl.Companion.needRefreshAllCurrency();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // Unregistering before the base dismissal stops refresh broadcasts from reaching a sheet
        // that is closing.
        LocalBroadcast.unregister(this.refreshReceiver);
        super.onDismiss(dialogInterface);
    }

    @Override
    public CurrencyChooseAdapter getAdapter(RecyclerView recyclerView, List<? extends Currency> list) {
        Intrinsics.checkNotNullParameter(recyclerView, "rv");
        Intrinsics.checkNotNullParameter(list, "dataList");
        // The adapter receives the code passed at construction, which may be null.
        return new CurrencyChooseAdapter(list, this.selectedCode, new CurrencySelectListener() {
            @Override
            public void onSelect(Currency currency) {
                Intrinsics.checkNotNullParameter(currency, "currency");
                CurrencySelectListener currencySelectListener = CurrencyListSheet.this.selectListener;
                if (currencySelectListener != null) {
                    currencySelectListener.onSelect(currency);
                }
                // The sheet closes after every pick, even with no listener, and that dismissal
                // unregisters the refresh receiver.
                CurrencyListSheet.this.dismiss();
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
    }
}
