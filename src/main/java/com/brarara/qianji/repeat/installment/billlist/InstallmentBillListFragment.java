/*
 * Shows the bills of one installment plan, read from the "data" argument, under a header with the
 * plan's totals, per-period amounts, status and next repeat date. getPackId loads the installment
 * into a field. The header binding and initViews read that field, so they need it set first. The
 * adapter's header callback stores its root view in itemView, and fview and the data observer look
 * up child views there. A toolbar delete action asks for confirmation and calls the delete API. It
 * removes the local record on success, broadcasts the removal and finishes the host activity.
 */
package com.brarara.qianji.repeat.installment.billlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestListener;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;
import app.ui.activity.ToolbarActivity;
import app.device.vendor.DateUtils;

import com.brarara.arc.http.response.SingleResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.group.RecordsBillList;
import com.brarara.qianji.bill.group.RecordsGroup;
import com.brarara.qianji.data.bill.InstallmentManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.api.installment.InstallmentApi;
import com.brarara.qianji.repeat.billlist.BillListFragment;
import com.brarara.qianji.repeat.plan.preview.InstallmentCalculator;
import com.brarara.qianji.repeat.plan.preview.InstallmentItem;
import com.brarara.qianji.repeat.plan.preview.ui.PreviewFragment;
import com.brarara.qianji.repeat.preview.RepeatCalculator;
import com.brarara.qianji.ui.bill.adapter.BaseBillAdapter;
import com.brarara.qianji.ui.bill.adapter.BillListAdapter;
import com.brarara.qianji.widget.TopHeaderVH;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public final class InstallmentBillListFragment extends BillListFragment<RecordsGroup> {
    /**
     * Cache of views by id, created lazily by _$_findCachedViewById and emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;
    /**
     * Set only by getPackId from the "data" argument; null until then, or when the argument is
     * absent.
     */
    private Installment installment;
    /**
     * Root of the bound header row, stored by onBindItemView; fview and the adapter observer look
     * up child views in it and see null before the header is bound.
     */
    private View itemView;

    /**
     * Shows a progress dialog, then calls the delete API with the logged-in user id and the
     * installment's data id; the listener below decides what happens to the local copy and the
     * screen. Throws NullPointerException when the fragment has no context.
     */
    private final void deleteInstallment(final Installment installment) {
        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue((Object) context, "context!!");
        showDialog(dialogHelper.buildSimpleProgressDialog(context));
        runRequest(new InstallmentApi().delete(AccountManager.getInstance().getLoginUserID(), installment.getDataId().longValue(), new RequestListener<SingleResponse>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // On error only the progress dialog is dismissed here; the local record is kept.
                InstallmentBillListFragment.this.dismissDialog();
            }

            @Override
            public void onExecuteRequest(SingleResponse singleResponse) {
                super.onExecuteRequest(singleResponse);
                // A null or unsuccessful response returns early, so the local installment stays in
                // place.
                if (singleResponse == null || !singleResponse.isSuccess()) {
                    return;
                }
                new InstallmentManager().delete(installment);
            }

            @Override
            public void onFinish(SingleResponse singleResponse) {
                super.onFinish(singleResponse);
                // Sends the removal broadcast with the data id without looking at the response,
                // then dismisses the dialog and closes the host activity if the fragment is still
                // attached.
                BroadcastSender.sendValueAction("installment.refresh_remove", installment.getDataId());
                InstallmentBillListFragment.this.dismissDialog();
                Activity activity = InstallmentBillListFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }));
    }

    @Override
    public BaseBillAdapter<RecordsGroup> buildAdapter(PtrRecyclerView ptrRecyclerView) {
        Intrinsics.checkNotNullParameter(ptrRecyclerView, "v");
        // Wraps the fragment's bill list and gets a custom header that shows the installment
        // summary.
        final BillListAdapter billListAdapter = new BillListAdapter(getBillList(), true, false, false);
        billListAdapter.setTopHeaderVH(new TopHeaderVH(null, 1, null) {
            // Picks the status text by installment status. -3, -2 and -1 show the finished, paused
            // and waiting strings in bold 16sp, with the next-time view hidden. Any other status
            // shows progress in normal 12sp, plus the next repeat date and weekday. In every case
            // it then writes count/totalCount into the count view.
            private final void bindStatus(Installment installment) {
                TextView statusView = (TextView) fview(R.id.installment_header_status);
                TextView nextTimeView = (TextView) fview(R.id.installment_next_time);
                int status = installment.getStatus();
                if (status != -3) {
                    if (status != -2) {
                        if (status != -1) {
                            int count = installment.count;
                            // A count of 0 or below shows as not started; count 3 with totalCount
                            // 12 formats the progress string with 3 done and 12 - 3 = 9 left.
                            if (count <= 0) {
                                statusView.setText(R.string.installment_status_not_started);
                            } else {
                                statusView.setText(InstallmentBillListFragment.this.getString(R.string.installment_status_progress, Integer.valueOf(count),
                                        Integer.valueOf(installment.totalCount - installment.count)));
                            }
                            // Unit 2 is scaled pixels (sp) and style 0 is normal; the fixed-status
                            // branches use 16sp and style 1, bold.
                            statusView.setTextSize(2, 12.0f);
                            statusView.setTypeface(statusView.getTypeface(), 0);
                            // 0 is View.VISIBLE; the other branches pass 8, View.GONE, to hide the
                            // next-time line.
                            nextTimeView.setVisibility(0);
                            Calendar nextRepeatTime = InstallmentCalculator.INSTANCE.getNextRepeatTime(installment);
                            Fragment fragment = InstallmentBillListFragment.this;
                            Object[] formatArgs = new Object[2];
                            formatArgs[0] = DateUtils.formatDate(nextRepeatTime);
                            RepeatCalculator repeatCalculator = RepeatCalculator.INSTANCE;
                            // If the next repeat time is null this throws NullPointerException
                            // instead of looking up the weekday.
                            if (nextRepeatTime == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            // Calendar.DAY_OF_WEEK yields 1 for Sunday through 7 for Saturday, and
                            // that number is what getShortWeeName receives.
                            formatArgs[1] = repeatCalculator.getShortWeeName(nextRepeatTime.get(Calendar.DAY_OF_WEEK));
                            nextTimeView.setText(fragment.getString(R.string.installment_next_time, formatArgs));
                        } else {
                            nextTimeView.setVisibility(8);
                            statusView.setText(R.string.installment_status_waiting);
                            statusView.setTextSize(2, 16.0f);
                            statusView.setTypeface(statusView.getTypeface(), 1);
                        }
                    } else {
                        nextTimeView.setVisibility(8);
                        statusView.setText(R.string.installment_status_paused);
                        statusView.setTextSize(2, 16.0f);
                        statusView.setTypeface(statusView.getTypeface(), 1);
                    }
                } else {
                    nextTimeView.setVisibility(8);
                    statusView.setText(R.string.installment_status_finished);
                    statusView.setTextSize(2, 16.0f);
                    statusView.setTypeface(statusView.getTypeface(), 1);
                }
                TextView countView = (TextView) fview(R.id.installment_header_count);
                StringBuilder builder = new StringBuilder();
                if (installment == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // For count 3 and totalCount 12 the view reads "3/12".
                countView.setText(builder.append(installment.count).append('/').append(installment.totalCount).toString());
            }

            // Looks up a child of the bound header view; fails if the header is not bound
            public final <T extends View> T fview(int id) {
                // Also throws NullPointerException when the id is absent from the header layout,
                // so callers always get a non-null view, cast unchecked to the requested type.
                View view = InstallmentBillListFragment.this.itemView;
                View found;
                if (view != null) {
                    found = view.findViewById(id);
                } else {
                    found = null;
                }
                if (found == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                return (T) found;
            }

            @Override
            public void onBindItemView(View view) {
                InstallmentBillListFragment.this.itemView = view;
                if (InstallmentBillListFragment.this.installment == null) {
                    return;
                }
                TextView totalMoneyView = (TextView) fview(R.id.installment_header_total_money);
                Installment installment = InstallmentBillListFragment.this.installment;
                if (installment == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Whole-plan figures come from the totalMoney and totalFee fields, while the
                // per-period row below uses getMoney and getFee.
                ViewAnimUtils.showMoney(totalMoneyView, installment.totalMoney);
                TextView totalFeeView = (TextView) fview(R.id.installment_header_total_fee);
                Installment installment1 = InstallmentBillListFragment.this.installment;
                if (installment1 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                ViewAnimUtils.showMoney(totalFeeView, installment1.totalFee);
                TextView totalSumView = (TextView) fview(R.id.installment_header_total_sum);
                Installment installment2 = InstallmentBillListFragment.this.installment;
                if (installment2 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                double totalMoney = installment2.totalMoney;
                // ArithUtils.plus takes the first operand plus an array of further operands, so
                // totalFee goes in a one-element array; its result is shown in the total-sum view.
                double[] totalExtra = new double[1];
                Installment installment3 = InstallmentBillListFragment.this.installment;
                if (installment3 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                totalExtra[0] = installment3.totalFee;
                ViewAnimUtils.showMoney(totalSumView, ArithUtils.plus(totalMoney, totalExtra));
                TextView moneyView = (TextView) fview(R.id.installment_header_money);
                Installment installment4 = InstallmentBillListFragment.this.installment;
                if (installment4 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                ViewAnimUtils.showMoney(moneyView, installment4.getMoney());
                TextView feeView = (TextView) fview(R.id.installment_header_fee);
                Installment installment5 = InstallmentBillListFragment.this.installment;
                if (installment5 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                ViewAnimUtils.showMoney(feeView, installment5.getFee());
                TextView sumView = (TextView) fview(R.id.installment_header_sum);
                Installment installment6 = InstallmentBillListFragment.this.installment;
                if (installment6 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                double money = installment6.getMoney();
                // Same pattern as the totals: the per-period sum view shows ArithUtils.plus of
                // getMoney and getFee.
                double[] extra = new double[1];
                Installment installment7 = InstallmentBillListFragment.this.installment;
                if (installment7 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                extra[0] = installment7.getFee();
                ViewAnimUtils.showMoney(sumView, ArithUtils.plus(money, extra));
                Installment installment8 = InstallmentBillListFragment.this.installment;
                if (installment8 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                bindStatus(installment8);
                // Each click rebuilds the planned bills from the current installment and opens
                // them in a PreviewFragment under the child fragment manager, tagged
                // "installment-plan-bills".
                fview(R.id.installment_header_preview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        InstallmentCalculator calculator = InstallmentCalculator.INSTANCE;
                        Installment installment = InstallmentBillListFragment.this.installment;
                        if (installment == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        List<InstallmentItem> list = calculator.buildPreviewBills(installment);
                        Installment installment1 = InstallmentBillListFragment.this.installment;
                        if (installment1 == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        new PreviewFragment(installment1, list)
                                .show(InstallmentBillListFragment.this.getChildFragmentManager(), "installment-plan-bills");
                    }
                });
            }

            @Override
            public int getViewType() {
                // The layout id doubles as the header's view type.
                return R.layout.header_installment_bill_list;
            }
        });
        // After each full data change, hides the groupBillListHeader view inside the header when
        // the bill list is empty and shows it otherwise; nothing happens before the header is
        // bound.
        billListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                View view;
                super.onChanged();
                view = InstallmentBillListFragment.this.itemView;
                View view2 = view != null ? view.findViewById(R.id.groupBillListHeader) : null;
                if (view2 != null) {
                    view2.setVisibility(billListAdapter.billList.count() > 0 ? 0 : 8);
                }
            }
        });
        return billListAdapter;
    }

    @Override
    public RecordsBillList buildBillList() {
        return new RecordsBillList();
    }

    @Override
    public InstallmentBillListPresenterImpl buildPresenter(long packId) {
        // The presenter is keyed by the pack id that getPackId returned, or -1 when no installment
        // was passed.
        return new InstallmentBillListPresenterImpl(this, packId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so none outlive the destroyed view hierarchy.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public long getPackId() {
        // Each call re-reads the Installment parcelable under "data" and overwrites the
        // installment field as a side effect. It returns that installment's pack id, or -1 when
        // the arguments or the installment are missing.
        Bundle arguments = getArguments();
        this.installment = arguments != null ? (Installment) arguments.getParcelable("data") : null;
        Installment installment = this.installment;
        if (installment != null) {
            return installment.getPackId();
        }
        return -1L;
    }

    @Override
    public void initViews() {
        super.initViews();
        Activity activity = getActivity();
        if (!(activity instanceof ToolbarActivity)) {
            activity = null;
        }
        ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
        if (toolbarActivity != null) {
            Toolbar toolbar = toolbarActivity.getmToolbar();
            ViewCompat.setElevation(toolbar, 0.0f);
            ViewCompat.setElevation(toolbarActivity.findViewById(R.id.tablayoutGroup), 0.0f);
            Installment installment = this.installment;
            if (installment == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            toolbarActivity.setTitle(installment.name);
            toolbar.inflateMenu(R.menu.menu_delete);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    Intrinsics.checkNotNullExpressionValue((Object) menuItem, "it");
                    // Every menu click is reported as handled; only the delete item opens the
                    // confirmation dialog.
                    if (menuItem.getItemId() != R.id.action_delete) {
                        return true;
                    }
                    InstallmentBillListFragment installmentBillListFragment = InstallmentBillListFragment.this;
                    DialogHelper dialogHelper = DialogHelper.INSTANCE;
                    Context context = installmentBillListFragment.getContext();
                    if (context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkNotNullExpressionValue((Object) context, "context!!");
                    installmentBillListFragment.showDialog(dialogHelper.buildSimpleAlertDialog(context, R.string.delete, R.string.installment_delete_tips, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i2) {
                            InstallmentBillListFragment installmentBillListFragment2 = InstallmentBillListFragment.this;
                            Installment current = installmentBillListFragment2.installment;
                            if (current != null) {
                                installmentBillListFragment2.deleteInstallment(current);
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                    }));
                    return true;
                }
            });
        }
    }
}
