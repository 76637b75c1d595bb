/*
 * Bill-list sheet for one bill type in the current book, limited to a date range; the type and the
 * DateFilter both arrive as fragment arguments. The factory writes "type" and "date_filter", and
 * initViews copies them into fields before the base setup runs. The type drives three things: the
 * title, the server TypesFilter and the local query's type list. loadDataFromAPI saves a
 * successful response locally and records the refresh time, then onFinish hands the list to
 * onLoadSuccess. The local query is further filtered through TransferOrRefundChecker. A
 * refresh-time key is produced only for the current month.
 */
package com.brarara.qianji.bill.billlistsheet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.bill.http.BillApi;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.storage.db.helper.BillDaoHelper;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.filter.filters.BookFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.TypesFilter;

import app.net.RequestListener;
import app.volley.VolleyManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TypedBillFragment extends AbstractBillListSheet {
    public static final TypedBillFragmentFactory Companion = new TypedBillFragmentFactory(null);

    /**
     * Holds 3 until initViews reads the arguments. If the arguments contain no "type",
     * Bundle.getInt returns 0, and getTitle then falls back to the refund title.
     */
    private int billType = 3;
    /**
     * Assigned only in initViews; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private DateFilter dateFilter;
    private HashMap _$_findViewCache;

    // Refresh time is only tracked when the current month is shown
    @Override
    public String getRefreshTimeKey() {
        DateFilter dateFilter = this.dateFilter;
        if (dateFilter != null) {
            if (!dateFilter.isCurrentMonth()) {
                return null;
            }
            // The type is appended with no separator before the start second. Example: type 2,
            // start 1000, end 2000 gives "transfer_bill_21000_2000".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("transfer_bill_");
            stringBuilder.append(this.billType);
            DateFilter dateFilter2 = this.dateFilter;
            stringBuilder.append(dateFilter2.getStartInSecond());
            stringBuilder.append("_");
            dateFilter2 = this.dateFilter;
            stringBuilder.append(dateFilter2.getEndInSecond());
            return stringBuilder.toString();
        }
        // Reached only when dateFilter was never assigned; the helper throws, so throw null is
        // unreachable.
        Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        throw null;
    }

    @Override
    public String getTitle() {
        int i = this.billType;
        // Transfers (2) and credit repayments (3) have their own titles; any other type falls back
        // to the refund title.
        if (i == 2) {
            return getString(R.string.book_filter_zhuanzhang);
        }
        if (i == 3) {
            return getString(R.string.transfer_types_hk);
        }
        return getString(R.string.transfer_types_refund);
    }

    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        // With null arguments, both fields keep their initial state: billType stays 3 and
        // dateFilter stays unset.
        if (arguments != null) {
            Parcelable parcelable = arguments.getParcelable("date_filter");
            if (parcelable != null) {
                this.dateFilter = (DateFilter) parcelable;
                // The type is read only after a non-null date filter was found; a missing filter
                // throws before this line.
                this.billType = arguments.getInt("type");
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        // Both fields are set before this call, so the base initialisation already sees the final
        // type and range.
        super.initViews();
    }

    @Override
    public void loadDataFromAPI() {
        // onError reports failure. onExecuteRequest saves the data and records the refresh time
        // only for a successful response. onFinish delivers the data and clears the loading flag.
        RequestListener listener = new RequestListener<ListResponse<Bill>>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                TypedBillFragment.this.onLoadFail();
            }

            @Override
            public void onExecuteRequest(ListResponse<Bill> response) {
                super.onExecuteRequest(response);
                if (response != null && response.isSuccess()) {
                    new BillDaoHelper().saveList(response.getData(), false);
                    // Recording only after a successful save keeps a failed response from updating
                    // the refresh time.
                    TypedBillFragment.this.recordRefreshTime();
                }
            }

            @Override
            public void onFinish(ListResponse<Bill> bean) {
                Intrinsics.checkParameterIsNotNull(bean, "bean");
                super.onFinish(bean);
                List<Bill> data = bean.getData();
                AbstractBillListSheet abstractBillListSheet = TypedBillFragment.this;
                // A null data list throws here rather than being passed to onLoadSuccess.
                Intrinsics.checkExpressionValueIsNotNull(data, "data");
                abstractBillListSheet.onLoadSuccess(data);
                TypedBillFragment.this.setLoading(false);
            }
        };
        // billType is toggled on a fresh TypesFilter, so the server request carries the same type
        // the local query uses.
        TypesFilter typesFilter = new TypesFilter();
        typesFilter.toggle(this.billType);
        BillApi billApi = new BillApi();
        BookFilter bookFilter = BookFilter.valueOf(new long[]{BookManager.getInstance().getCurrentBookId()});
        DateFilter dateFilter = this.dateFilter;
        if (dateFilter != null) {
            // Only the book that is current when the load starts is requested; the request is
            // tagged with this fragment's hashCode.
            VolleyManager.runRequest(billApi.listbyType(bookFilter, dateFilter, typesFilter, listener), hashCode());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
            throw null;
        }
    }

    @Override
    public List<Bill> loadDataFromDB() {
        BillDaoHelper billDaoHelper = new BillDaoHelper();
        ArrayList bookIdList = CollectionsKt.arrayListOf(Long.valueOf(BookManager.getInstance().getCurrentBookId()));
        // A one-element type list. TransferOrRefundChecker then keeps only rows where isTransfer
        // or isCreditHuanKuan is true, whatever billType is.
        List<Integer> typeList = CollectionsKt.arrayListOf(Integer.valueOf(this.billType));
        DateFilter dateFilter = this.dateFilter;
        if (dateFilter != null) {
            long startInSecond = dateFilter.getStartInSecond();
            dateFilter = this.dateFilter;
            if (dateFilter != null) {
                // Queries the current book and login user between the filter's start and end
                // seconds, passing -1L and false as further criteria.
                List<Bill> list = billDaoHelper.getListByTime(bookIdList, typeList, startInSecond, dateFilter.getEndInSecond(), AccountManager.getInstance().getLoginUserID(), Long.valueOf(-1L), false, TransferOrRefundChecker.INSTANCE);
                Intrinsics.checkExpressionValueIsNotNull(list, "BillDaoHelper().getListB\u2026 data.isCreditHuanKuan) }");
                return list;
            }
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        throw null;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        // The cache is created on first lookup. If there is no fragment view, null is returned
        // without caching. A cached null counts as a miss, so findViewById runs again next time.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }




    @Override
    public boolean enableDate() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache after the view is torn down stops later lookups from returning Views
        // of the destroyed hierarchy.
        _$_clearFindViewByIdCache();
    }


    /**
     * The marker constructor only delegates to the private constructor.
     */
    public static final class TypedBillFragmentFactory {
        private TypedBillFragmentFactory() {
        }

        /**
         * Stores the type under "type" and the non-null filter under "date_filter", the keys
         * initViews reads back.
         */
        public final TypedBillFragment newInstance(int billType, DateFilter dateFilter) {
            Intrinsics.checkParameterIsNotNull(dateFilter, "dateFilter");
            TypedBillFragment typedBillFragment = new TypedBillFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("date_filter", dateFilter);
            bundle.putInt("type", billType);
            typedBillFragment.setArguments(bundle);
            return typedBillFragment;
        }

        public TypedBillFragmentFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
