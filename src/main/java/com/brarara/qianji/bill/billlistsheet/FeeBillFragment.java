/*
 * Bill-list sheet that shows the current book's fee bills within the date range passed in as a
 * fragment argument. The factory stores the DateFilter under "date_filter", and initViews reads it
 * back before the base setup runs, so every later method depends on that order. Data comes from
 * two sources. loadDataFromDB queries local bills of types 2 and 3, narrowed by a fee checker.
 * loadDataFromAPI fetches from the server, saves a successful response locally, records the
 * refresh time and then hands the list to onLoadSuccess. A refresh-time key exists only when the
 * range is the current month.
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

import app.net.RequestListener;
import app.volley.VolleyManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FeeBillFragment extends AbstractBillListSheet {
    /**
     * Shared factory object, and the only shown way to create the fragment with its date filter
     * argument attached.
     */
    public static final FeeBillFragmentFactory Companion = new FeeBillFragmentFactory(null);

    /**
     * Assigned in initViews from the arguments; every method that reads it throws
     * UninitializedPropertyAccessException if it was never set.
     */
    private DateFilter dateFilter;
    /**
     * Lazily created map from view id to found View, emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;

    // Refresh time is only tracked when the current month is shown
    @Override
    public String getRefreshTimeKey() {
        DateFilter dateFilter = this.dateFilter;
        if (dateFilter != null) {
            if (!dateFilter.isCurrentMonth()) {
                return null;
            }
            // Example: a current-month filter with start 1000 and end 2000 gives the key
            // "fee_bill_1000_2000"; for any other month the method returns null.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("fee_bill_");
            DateFilter dateFilter2 = this.dateFilter;
            stringBuilder.append(dateFilter2.getStartInSecond());
            stringBuilder.append("_");
            dateFilter2 = this.dateFilter;
            stringBuilder.append(dateFilter2.getEndInSecond());
            return stringBuilder.toString();
        }
        // Reached only when dateFilter was never assigned; the helper throws, so the following
        // throw null never executes.
        Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        throw null;
    }

    @Override
    public String getTitle() {
        String string = getString(R.string.fee);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.fee)");
        return string;
    }

    @Override
    protected void initViews() {
        // With no arguments at all, dateFilter stays unset and later reads throw; with arguments
        // that lack "date_filter", a NullPointerException is thrown here instead.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Parcelable parcelable = arguments.getParcelable("date_filter");
            if (parcelable != null) {
                this.dateFilter = (DateFilter) parcelable;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        // dateFilter is assigned before this call, so it is already set when the base
        // initialisation runs.
        super.initViews();
    }

    @Override
    public void loadDataFromAPI() {
        // Three callbacks share the work. onError reports the failure. onExecuteRequest persists
        // the data and records the refresh time, but only when the response succeeded. onFinish
        // passes the data to the sheet and clears the loading flag.
        RequestListener listener = new RequestListener<ListResponse<Bill>>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                FeeBillFragment.this.onLoadFail();
            }

            @Override
            public void onExecuteRequest(ListResponse<Bill> response) {
                super.onExecuteRequest(response);
                if (response != null && response.isSuccess()) {
                    new BillDaoHelper().saveList(response.getData(), false);
                    // The refresh time is recorded only after a successful save, so a failed
                    // response leaves the previous timestamp in place.
                    FeeBillFragment.this.recordRefreshTime();
                }
            }

            @Override
            public void onFinish(ListResponse<Bill> bean) {
                Intrinsics.checkParameterIsNotNull(bean, "bean");
                super.onFinish(bean);
                List<Bill> data = bean.getData();
                AbstractBillListSheet abstractBillListSheet = FeeBillFragment.this;
                // A null data list makes this check throw instead of reaching onLoadSuccess.
                Intrinsics.checkExpressionValueIsNotNull(data, "data");
                abstractBillListSheet.onLoadSuccess(data);
                FeeBillFragment.this.setLoading(false);
            }
        };

        BillApi billApi = new BillApi();
        // The server request is limited to the single book that is current when the load starts.
        BookFilter bookFilter = BookFilter.valueOf(new long[]{BookManager.getInstance().getCurrentBookId()});
        DateFilter dateFilter = this.dateFilter;
        if (dateFilter != null) {
            // The request is tagged with this fragment's hashCode when it is queued.
            VolleyManager.runRequest(billApi.listbyFee(bookFilter, dateFilter, listener), hashCode());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
            throw null;
        }
    }

    @Override
    public List<Bill> loadDataFromDB() {
        BillDaoHelper billDaoHelper = new BillDaoHelper();
        ArrayList bookIdList = CollectionsKt.arrayListOf(Long.valueOf(BookManager.getInstance().getCurrentBookId()));
        // Types 2 and 3 are the transfer and credit-repayment types named in TypedBillFragment;
        // the TransferFeeChecker passed below narrows the rows returned for them.
        List<Integer> typeList = CollectionsKt.arrayListOf(Integer.valueOf(2), Integer.valueOf(3));
        DateFilter dateFilter = this.dateFilter;
        if (dateFilter != null) {
            long startInSecond = dateFilter.getStartInSecond();
            dateFilter = this.dateFilter;
            if (dateFilter != null) {
                // Queries the current book and login user between the filter's start and end
                // seconds, passing -1L and false as further criteria.
                List<Bill> list = billDaoHelper.getListByTime(bookIdList, typeList, startInSecond, dateFilter.getEndInSecond(), AccountManager.getInstance().getLoginUserID(), Long.valueOf(-1L), false, new BillDaoHelper.TransferFeeChecker());
                Intrinsics.checkExpressionValueIsNotNull(list, "BillDaoHelper().getListB…sferFeeFilter()\n        )");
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
        // The cache is created on first lookup. If the fragment has no view yet, null is returned
        // and nothing is cached. A cached null is treated as a miss, so findViewById is retried on
        // the next call.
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
        // Cleared after the view is destroyed, so lookups made for a later view never return Views
        // from the old hierarchy.
        _$_clearFindViewByIdCache();
    }


    /**
     * The public constructor that takes a DefaultConstructorMarker only delegates to the private
     * one; the marker is ignored.
     */
    public static final class FeeBillFragmentFactory {
        private FeeBillFragmentFactory() {
        }

        /**
         * Rejects a null filter and stores it under "date_filter", the same key initViews reads.
         */
        public final FeeBillFragment newInstance(DateFilter dateFilter) {
            Intrinsics.checkParameterIsNotNull(dateFilter, "dateFilter");
            FeeBillFragment feeBillFragment = new FeeBillFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("date_filter", dateFilter);
            feeBillFragment.setArguments(bundle);
            return feeBillFragment;
        }

        public FeeBillFragmentFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
