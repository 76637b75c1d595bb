/*
 * Shared base for asset detail screens: toolbar, pull-to-refresh bill list and presenter.
 * initViews reads the asset, wires up the toolbar and the list, builds the list and adapter
 * through overridable hooks, creates the presenter, shows the asset and starts the first refresh.
 * The presenter reports back through the AssetDetailView methods, which change billList and then
 * notify billAdapter. Deleting goes from the more menu to the info sheet, then a warning alert,
 * then a confirm dialog, then a progress dialog and presenter.startDelete, and ends in onDeleted,
 * which closes the screen.
 */
package com.brarara.qianji.asset.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.empty.EmptyItem;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.appbar.MaterialToolbar;
import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.mvp.AssetDetailPresenter;
import com.brarara.qianji.asset.detail.mvp.AssetDetailPresenterImpl;
import com.brarara.qianji.asset.detail.mvp.AssetDetailView;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.bill.detail.BillDetailDialog;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.bill.group.CycleBillList;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.bill.group.MonthBillList;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.bill.adapter.BaseBillAdapter;
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener;
import com.brarara.qianji.ui.bill.adapter.DefaultItemClickListener;
import com.brarara.qianji.ui.bill.adapter.GroupBillAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;
import com.gartedor.easyandroid.ui.pulltorefresh.loadmore.DefaultLoadMoreView;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.List;

public abstract class BaseAssetDetailFragment extends BaseFragment implements AssetDetailView, Toolbar.OnMenuItemClickListener {

    /**
     * Used both as activity extras in AssetDetailAct and as fragment argument keys here.
     */
    public static final String EXTRA_ASSET = "extra_asset";
    public static final String EXTRA_ASSET_STATUS = "extra_asset_status";
    protected AssetAccount asset;
    protected AssetDetailPresenter presenter;
    protected MaterialToolbar toolbar;

    protected PtrRecyclerView billRecyclerView;

    protected GroupedBillList billList;
    protected BaseBillAdapter billAdapter;

    private BillDetailDialog billPreview;
    /**
     * False until the first refresh has run. Later refreshes pass true to the presenter.
     */
    private boolean hasRefreshed = false;

    /**
     * Returns the hosting activity, so this is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void initViews() {
        // With no asset the activity closes and every later setup step is skipped, so the toolbar,
        // list and presenter fields stay null.
        asset = getArguments().getParcelable(EXTRA_ASSET);
        if (null == asset) {
            getActivity().finish();
            return;
        }
        toolbar = fview(R.id.toolbar);
        toolbar.inflateMenu(getMenuResId());
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(view -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        // Tapping the toolbar scrolls the bill list back to the top.
        toolbar.setOnClickListener(v -> billRecyclerView.smoothScrollToPosition(0));


        //ptr
        billRecyclerView = fview(R.id.ptr);

        billRecyclerView.bindSwipeRefresh((SwipeRefreshLayout) fview(R.id.ptr_refresh_layout));

        //ptr listener
        billRecyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
                // The presenter is only assigned further down in initViews, so these callbacks
                // check for null before using it.
                if (null != presenter) {
                    presenter.loadMoreRecords();
                }
            }

            @Override
            public void onRefresh() {
                if (null != presenter) {
                    // The first refresh passes false. The flag is set only after the call, so
                    // every later refresh passes true.
                    presenter.refreshRecords(hasRefreshed);
                }
                if (!hasRefreshed) hasRefreshed = true;
            }
        });

        //layout manager
        billRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //bill list
        setupBillList();

        //presenter
        presenter = new AssetDetailPresenterImpl(this, asset);
        // The presenter must exist before startRefresh below, because the refresh callback
        // forwards to it.
        bindPresenter(presenter);

        //show info
        showAsset(asset);

        // Starts the first load. onRefresh then calls refreshRecords(false), and the results
        // arrive in onGetRecords.
        billRecyclerView.startRefresh();
    }

    @Override
    public void showAsset(AssetAccount asset) {
        // The field is replaced so that header providers, which read it on every bind, see the new
        // asset.
        this.asset = asset;

        toolbar.setTitle(asset.getName());

        // Position 0 holds the top header set in setupBillList, so only that row is rebound.
        if (billAdapter != null) {
            //refresh，这样可以保证在头部汇总金额的同步
            billAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onChangeBill(Bill bill, boolean changeOrAdd) {
        // True means an existing bill was edited. False means a new bill is added to the list.
        if (changeOrAdd) {
            billList.change(bill);
        } else {
            billList.add(bill);
        }
        billAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteBill(Bill bill) {
        // remove returns a negative position when the bill is not in the list, and the adapter is
        // then left alone.
        final int pos = billList.remove(bill);
        if (pos >= 0) {
            billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null bills signal an error. A reload then only stops the refresh indicator, and a load-more
     * is ended as failed with more still available. Otherwise a reload replaces the list and a
     * load-more appends to it. A newer asset, when one is given, replaces the field before the
     * list is updated.
     */
    @Override
    public void onGetRecords(AssetAccount newAsset, List<Bill> bills, boolean incAsset, boolean isReload, boolean hasMore) {
        //数据错误
        if (null == bills) {
            if (isReload)
                billRecyclerView.onRefreshComplete();
            else
                billRecyclerView.onLoadMoreComplete(false, true);
            return;
        }

        if (newAsset != null) {
            asset = newAsset;
        }

        if (isReload) {
            // The cycle list's counting flag is taken from the latest credit info before the bills
            // are set, so grouping uses the current setting.
            if (billList instanceof CycleBillList) {
                final CreditInfo creditInfo = asset.getCreditInfo();
                if (creditInfo != null)
                    ((CycleBillList) billList).setStateInCount(creditInfo.isStateIncount());
            }
            billList.setBillList(bills);
        } else {
            billList.append(bills);
        }
        billAdapter.notifyDataSetChanged();

        // The refresh indicator is stopped only when a reload comes with incAsset. Load-more is
        // always marked as successful with the reported hasMore.
        if (isReload && incAsset) {
            billRecyclerView.onRefreshComplete();
        }
        billRecyclerView.onLoadMoreComplete(true, hasMore);
    }

    @Override
    public void onDeleted(boolean success) {
        // Closes the progress dialog opened in deleteAsset, whether or not the delete succeeded.
        dismissDialog();

        if (success) {
            //关闭当前的界面
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_more: {
                // The sheet comes from the buildInfoSheet hook. Its delete callback leads to the
                // confirmation dialogs. The base hook returns null, and then nothing is shown.
                BaseSheetFragment d = buildInfoSheet(() -> showDeleteConfirm());
                if (null != d) d.show(getChildFragmentManager(), "info_sheet");
                break;
            }
        }
        return false;
    }


    /**
     * Returns true only if a visible preview was closed. showBillPreview uses this so a tap while
     * a preview is open just closes it.
     */
    private boolean dismissBillPreview() {
        if (null != billPreview && billPreview.isVisible()) {
            billPreview.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // A bill preview left open would outlive the paused screen, so it is closed here.
        dismissBillPreview();
    }

    /**
     * 显示资产信息的头部布局
     */
    protected BaseAssetItem buildTopHeaderItem() {
        // Null means the list has no top header.
        return null;
    }

    /**
     * The header must be set before the adapter is attached. showAsset relies on it being at
     * position 0.
     */
    private void setupBillList() {
        billList = buildBillList();
        billAdapter = createAdapter(billList);

        billAdapter.setTopHeaderVH(buildTopHeaderItem());

        billRecyclerView.setAdapter(billAdapter);

        billAdapter.setOnBillAdapterListener(createBillClickListener());
        billAdapter.setEmptyView(buildEmptyView());
        billAdapter.setLoadMoreView(new DefaultLoadMoreView());
    }

    protected EmptyView buildEmptyView() {
        return EmptyItem.createWithText(R.string.without_bills);
    }

    /**
     * 构建课账单列表
     */
    protected GroupedBillList buildBillList() {
        // The default groups bills by month for this asset's id.
        return new MonthBillList(asset.getId());
    }

    /**
     * 创建Adapter
     */
    protected BaseBillAdapter createAdapter(GroupedBillList list) {
        return new GroupBillAdapter(list, false);
    }

    public int getMenuResId() {
        return R.menu.menu_asset_detail_default;
    }

    protected int getDeleteConfirmMessageRes() {
        return R.string.asset_delete_confirm_desc;
    }

    /**
     * Deletion asks twice. The HTML warning alert's button opens a confirm dialog, and only a
     * confirmed result calls deleteAsset.
     */
    protected void showDeleteConfirm() {
        Spanned text = Html.fromHtml(getString(getDeleteConfirmMessageRes()));
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> showDialog(ViewAnimUtils.buildConfirmDialog(getContext(), confirmed -> {
            if (confirmed) {
                deleteAsset();
            }
        }));
        showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(), getString(R.string.dialog_tips_title), text, listener));
    }

    /**
     * Returning null leaves the more menu item with no effect.
     */
    protected BaseSheetFragment buildInfoSheet(AssetDeleteListener callback) {
        return null;
    }

    public interface AssetDeleteListener {
        void onDelete();
    }

    private void deleteAsset() {
        // The progress dialog stays up until the presenter calls onDeleted.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));

        if (null != presenter) {
            presenter.startDelete();
        }
    }

    private BillAdapterListener createBillClickListener() {
        return new DefaultItemClickListener() {
            @Override
            public void onBillClicked(View v, Bill bill, int position) {
                showBillPreview(bill);
            }
        };
    }

    private void showBillPreview(Bill bill) {
        if (dismissBillPreview()) {
            return;
        }
        billPreview = new BillDetailDialog();
        billPreview.setCallback(new BillDetailDialog.Companion.DeleteCallback() {
            @Override
            public void onDeleteClicked(BillDetailDialog dialog, Bill bill) {
                //delete
                Dialog d = DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(), R.string.dialog_delete, R.string.dialog_delete_bill_message, (dialogInterface, i) -> {
                    // Removing a bill also needs confirmation. The presenter's result is posted to
                    // the list view so that onDeleteBill changes the list and adapter from the
                    // view's message queue. The preview is closed as soon as the alert is shown.
                    if (null != presenter) {
                        presenter.deleteBill(bill, (deleted) -> {
                            if (deleted) {
                                billRecyclerView.post(() -> onDeleteBill(bill));
                            }
                        });
                    }
                });
                showDialog(d);
                billPreview.dismiss();
            }
        });
        // Shown with getFragmentManager, not the child manager used for the info sheet.
        billPreview.show(bill, getFragmentManager(), "bill_preview");
    }
}
