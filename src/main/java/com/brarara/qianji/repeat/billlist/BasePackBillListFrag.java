/*
 * Base fragment for a pull-to-refresh list of the bills in one pack, whose ID comes from the
 * "data" argument. Subclasses supply the list holder, adapter and presenter. initViews builds them
 * in a fixed order and then starts the first refresh. The presenter reports back through
 * onGetData, which either replaces or extends the holder's contents before redrawing. Tapping a
 * bill opens a preview sheet. Deleting from that preview asks for confirmation, calls the
 * presenter, and removes the bill locally only on a true result. Bill submit or delete broadcasts
 * trigger a fresh load.
 */
package com.brarara.qianji.repeat.billlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import billview.BillListView;

import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.R;
import com.brarara.qianji.bill.BaseBillPresenter;
import com.brarara.qianji.data.model.Bill;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import java.util.List;

import com.brarara.qianji.ui.fragment.BaseFragment;

import app.net.callback.ResultCallback;

import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;

import kotlin.jvm.internal.Intrinsics;

import billadapter.BillAdapter;
import billadapter.BillAdapterListener;
import billadapter.BillClickListener;

import billdata.BillEntry;
import billdata.BillListHolder;

import app.ui.dialog.DialogHelper;

import ui.FragmentView;

import preview.BillPreviewSheet;

public abstract class BasePackBillListFrag<T extends BillEntry> extends BaseFragment implements BillListView, FragmentView {

    protected BillAdapter<T> adapter;

    protected BillListHolder<T> billList;
    /**
     * Set once in initViews; every use before that throws an uninitialized-property exception.
     */
    private BasePackBillListPresenterImpl presenter;
    private PtrRecyclerView ptrRecyclerView;
    /**
     * False until the first pull-to-refresh, so only that first refresh passes false to
     * startRefresh; later ones pass true.
     */
    private boolean refreshed;

    /**
     * Holds at most one preview; each tap replaces it after dismissing the previous one.
     */
    private BillPreviewSheet previewSheet;

    /**
     * Runs the default click handling first, then opens the preview for the tapped bill.
     */
    private final BillAdapterListener<T> createClickListener() {
        return new BillClickListener<T>() {
            @Override
            public void onBillClicked(View view, Bill bill, int position) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(bill, "bill");
                super.onBillClicked(view, bill, position);
                showBillPreview(bill);
            }
        };
    }

    /**
     * Does nothing when no preview exists or the existing one is not visible.
     */
    private final void dismissPreview() {
        BillPreviewSheet billPreviewSheet = this.previewSheet;
        if (billPreviewSheet != null) {
            Intrinsics.checkNotNull(billPreviewSheet);
            if (billPreviewSheet.isVisible()) {
                BillPreviewSheet billPreviewSheet2 = this.previewSheet;
                Intrinsics.checkNotNull(billPreviewSheet2);
                billPreviewSheet2.dismiss();
            }
        }
    }

    private final void removeBill(Bill bill) {
        // remove returns the bill's former index, so a negative result means it was not in the
        // list and no redraw is needed.
        if (getBillList().remove(bill) >= 0) {
            PtrRecyclerView ptrRecyclerView = this.ptrRecyclerView;
            if (ptrRecyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
            // Posting defers the full redraw to the view's message queue, so it runs after the
            // current delete callback has returned.
            ptrRecyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    BasePackBillListFrag.notifyAdapterChanged(BasePackBillListFrag.this);
                }
            });
        }
    }

    private static final void notifyAdapterChanged(BasePackBillListFrag basePackBillListFrag) {
        Intrinsics.checkNotNullParameter(basePackBillListFrag, "this$0");
        basePackBillListFrag.getAdapter().notifyDataSetChanged();
    }

    private final void showBillPreview(final Bill bill) {
        // Closes any open preview first so only one sheet is shown and referenced at a time.
        dismissPreview();
        this.previewSheet = new BillPreviewSheet();
        BillPreviewSheet billPreviewSheet = this.previewSheet;
        Intrinsics.checkNotNull(billPreviewSheet);
        billPreviewSheet.setCallback(new BillPreviewSheet.Listeners.BillPreviewCallback() {

            // Runs when the confirmation dialog's button is clicked; it closes the preview and
            // then asks the presenter to delete, with removal deferred to the result callback.
            private final void deleteBillConfirmed(final BasePackBillListFrag<T> fragment, Bill bill, DialogInterface dialog, int which) {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(bill, "$bill");
                fragment.dismissPreview();
                BaseBillPresenter baseBillPresenter = fragment.presenter;
                if (baseBillPresenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
                baseBillPresenter.deleteBill(bill, (ResultCallback<Boolean>) isYes -> onBillDeleted(fragment, bill, isYes));
            }

            private final void onBillDeleted(final BasePackBillListFrag<T> fragment, Bill bill, Boolean isYes) {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(bill, "$bill");
                // Only a non-null true result removes the bill; false or null leaves the list
                // unchanged.
                if (isYes != null && isYes.booleanValue()) {
                    fragment.removeBill(bill);
                }
            }

            @Override
            public void onDeleteClicked(BillPreviewSheet billPreviewSheet2, final Bill bill2) {
                Intrinsics.checkNotNullParameter(billPreviewSheet2, "sheet");
                Intrinsics.checkNotNullParameter(bill2, "bill");
                DialogHelper alertDialogHelper = DialogHelper.INSTANCE;
                Context context = BasePackBillListFrag.this.getContext();
                Intrinsics.checkNotNull(context);
                Intrinsics.checkNotNullExpressionValue(context, "context!!");
                final BasePackBillListFrag<T> basePackBillListFrag = BasePackBillListFrag.this;
                alertDialogHelper.buildSimpleAlertDialog(context, R.string.import_cancel_title, R.string.import_cancel_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        deleteBillConfirmed(basePackBillListFrag, bill2, dialog, which);
                    }
                }).show();
                // The preview closes as soon as the dialog appears, so the later dismissPreview in
                // deleteBillConfirmed usually finds nothing visible.
                BasePackBillListFrag.this.dismissPreview();
            }
        });
        BillPreviewSheet billPreviewSheet2 = this.previewSheet;
        Intrinsics.checkNotNull(billPreviewSheet2);
        FragmentManager supportFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "childFragmentManager");
        // Shown through the child fragment manager under a fixed tag, so it is tied to this
        // fragment.
        billPreviewSheet2.show(bill, supportFragmentManager, "bill_preview");
    }

    /**
     * Throws if read before initViews has stored the subclass's adapter; getBillList behaves the
     * same way for the holder.
     */
    protected final BillAdapter<T> getAdapter() {
        BillAdapter<T> billAdapter = this.adapter;
        if (billAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        return billAdapter;
    }

    protected final BillListHolder<T> getBillList() {
        BillListHolder<T> billListHolder = this.billList;
        if (billListHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billList");
            throw null;
        }
        return billListHolder;
    }

    protected final void setAdapter(BillAdapter<T> billAdapter) {
        Intrinsics.checkNotNullParameter(billAdapter, "<set-?>");
        this.adapter = billAdapter;
    }

    protected final void setBillList(BillListHolder<T> billListHolder) {
        Intrinsics.checkNotNullParameter(billListHolder, "<set-?>");
        this.billList = billListHolder;
    }

    public abstract BillAdapter<T> buildAdapter(PtrRecyclerView ptrRecyclerView);

    public abstract BillListHolder<T> buildBillList();

    public abstract BasePackBillListPresenterImpl buildPresenter(long packId);

    /**
     * Returns -1 when the arguments lack the "data" key, and throws when the fragment has no
     * arguments at all.
     */
    public long getPackId() {
        Bundle bundle = getArguments();
        Intrinsics.checkNotNull(bundle);
        return bundle.getLong("data", -1L);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_pack_bill_list;
    }

    @Override
    public void initViews() {
        SwipeRefreshLayout viewFind = (SwipeRefreshLayout) fview(R.id.swiperefresh_container);
        View viewFind2 = fview(R.id.recyclerview);
        Intrinsics.checkNotNullExpressionValue(viewFind2, "fview(R.id.recyclerview)");
        PtrRecyclerView ptrRecyclerView = (PtrRecyclerView) viewFind2;
        this.ptrRecyclerView = ptrRecyclerView;
        if (ptrRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView.bindSwipeRefresh(viewFind);
        PtrRecyclerView ptrRecyclerView2 = this.ptrRecyclerView;
        if (ptrRecyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        ptrRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        long packId = getPackId();
        // The holder is stored before buildAdapter runs, so a subclass can call getBillList inside
        // buildAdapter without hitting the uninitialized-property exception.
        setBillList(buildBillList());
        PtrRecyclerView ptrRecyclerView3 = this.ptrRecyclerView;
        if (ptrRecyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        setAdapter(buildAdapter(ptrRecyclerView3));
        PtrRecyclerView ptrRecyclerView4 = this.ptrRecyclerView;
        if (ptrRecyclerView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView4.setAdapter(getAdapter());
        PtrRecyclerView ptrRecyclerView5 = this.ptrRecyclerView;
        if (ptrRecyclerView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView5.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
                BasePackBillListPresenterImpl basePackBillListPresenterImpl = BasePackBillListFrag.this.presenter;
                if (basePackBillListPresenterImpl != null) {
                    basePackBillListPresenterImpl.startLoadMore();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            }

            @Override
            public void onRefresh() {
                BasePackBillListPresenterImpl basePackBillListPresenterImpl = BasePackBillListFrag.this.presenter;
                if (basePackBillListPresenterImpl == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
                // The flag is read before it is set. For example, the first pull calls
                // startRefresh(false, false), and every later pull calls startRefresh(true,
                // false).
                basePackBillListPresenterImpl.startRefresh(BasePackBillListFrag.this.refreshed, false);
                BasePackBillListFrag.this.refreshed = true;
            }
        });
        // The presenter must exist before startRefresh below, because onRefresh and onLoadMore
        // throw if it is unset.
        BasePackBillListPresenterImpl basePackBillListPresenterImpl = buildPresenter(packId);
        this.presenter = basePackBillListPresenterImpl;
        if (basePackBillListPresenterImpl == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        bindPresenter(basePackBillListPresenterImpl);
        PtrRecyclerView ptrRecyclerView6 = this.ptrRecyclerView;
        if (ptrRecyclerView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        // Starts the initial load once holder, adapter, listener and presenter are all in place.
        ptrRecyclerView6.startRefresh();
        getAdapter().setOnBillAdapterListener(createClickListener());
        // Reload the list whenever a bill is submitted or deleted elsewhere.
        registerReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                Intrinsics.checkNotNullParameter(intent, "intent");
                BasePackBillListPresenterImpl basePackBillListPresenterImpl2 = BasePackBillListFrag.this.presenter;
                if (basePackBillListPresenterImpl2 != null) {
                    // Broadcast refreshes pass (false, true) and leave the refreshed flag
                    // untouched, so they do not count as a user pull.
                    basePackBillListPresenterImpl2.startRefresh(false, true);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            }
        }, "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete");
    }

    @Override
    public void onGetData(List<? extends Bill> list, boolean error, boolean isRefresh, boolean hasMore) {
        // A null list means no data arrived, so only the refresh or load-more indicator is
        // stopped; the holder and adapter stay as they were.
        if (list == null) {
            if (isRefresh) {
                PtrRecyclerView ptrRecyclerView = this.ptrRecyclerView;
                if (ptrRecyclerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
                ptrRecyclerView.onRefreshComplete();
            } else {
                PtrRecyclerView ptrRecyclerView2 = this.ptrRecyclerView;
                if (ptrRecyclerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
                ptrRecyclerView2.onLoadMoreComplete(false, true);
            }
            return;
        }
        // A refresh replaces the holder's contents, while a load-more appends to them and passes
        // hasMore on to the view.
        if (isRefresh) {
            getBillList().setBillList((List) list);
            PtrRecyclerView ptrRecyclerView3 = this.ptrRecyclerView;
            if (ptrRecyclerView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
            ptrRecyclerView3.onRefreshComplete();
        } else {
            getBillList().append((List) list);
            PtrRecyclerView ptrRecyclerView4 = this.ptrRecyclerView;
            if (ptrRecyclerView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
            ptrRecyclerView4.onLoadMoreComplete(true, hasMore);
        }
        // Both branches end with a full redraw, because the whole holder may have changed.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void scrollToTop() {
        PtrRecyclerView ptrRecyclerView = this.ptrRecyclerView;
        if (ptrRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        // Animates the list back to its first row.
        ptrRecyclerView.smoothScrollToPosition(0);
    }

    public void _$_clearFindViewByIdCache() {
    }
}
