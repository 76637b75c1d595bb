/*
 * Lists the devices the account has logged in on and lets the user delete entries. onCreate shows
 * the refresh spinner and asks PresenterImpl for the records once. onGetRecords fills the records
 * list and builds the adapter. A deletion runs through a confirm dialog, a progress dialog and
 * presenter.delete, and onDelete removes the row when the server succeeds. Positions reported by
 * the adapter index this class's records list throughout.
 */
package com.brarara.qianji.ui.user.loginrecord;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarara.qianji.R;

import app.ui.dialog.DialogHelper;

import scroll.ScrollToTop;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import com.brarara.qianji.ui.base.BaseActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import sheet.PermissionItem;
import sheet.PermissionSheet;

import records.LoginRecord;
import records.LoginRecordView;

/**
 * 登陆设备记录
 */
public final class LoginRecordAct extends BaseActivity implements LoginRecordView, ScrollToTop {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LoginRecordAdapter adapter;
    /**
     * Refilled in place by onGetRecords and shrunk by onDelete. The position passed to
     * onConfirmDelete is read from this list.
     */
    public final ArrayList<LoginRecord> records = new ArrayList<>();

    /**
     * Created with this activity as its view, so the presenter's callbacks arrive in onGetRecords
     * and onDelete.
     */
    public final PresenterImpl presenter = new PresenterImpl((LoginRecordView) this);

    public static final void onBackToTopClick$lambda(LoginRecordAct loginRecordAct, View view) {
        Intrinsics.checkNotNullParameter(loginRecordAct, "this$0");
        loginRecordAct.scrollToTop();
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_login_record;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_refresh_recyclerview;
    }

    /** @noinspection ExtractMethodRecommender*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.refreshLayout = (SwipeRefreshLayout) this.fview(R.id.refreshLayout);
        // The spinner is turned on before the request, and onGetRecords turns it off whatever the
        // outcome.
        this.refreshLayout.setRefreshing(true);
        this.presenter.refresh();

        this.toolbar.setOnClickListener((view) -> onBackToTopClick$lambda(this, view));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item != null) {
            int itemId = item.getItemId();
            // After the help sheet opens, the click still falls through to the base class handler.
            if (R.id.action_help == itemId) {
                showTipsSheet();
            }
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onGetRecords(List<? extends LoginRecord> records) {
        this.refreshLayout.setRefreshing(false);
        this.refreshLayout.setEnabled(false);

        if (records == null) {
            return;
        }

        this.records.clear();
        this.records.addAll(records);

        this.recyclerView = (RecyclerView) this.fview(R.id.refresh_recyclerview);
        Intrinsics.checkNotNull(this.recyclerView);

        this.recyclerView.setLayoutManager(
                new LinearLayoutManager(
                        this.thisActivity(), 1, false
                )
        );

        this.adapter = new LoginRecordAdapter(
                this.records,
                new LoginRecordAdapter.OnDeleteListener() {
                    @Override
                    public void onDelete(int pos) {
                        confirmDelete(pos);
                    }
                }
        );

        Intrinsics.checkNotNull(this.recyclerView);
        this.recyclerView.setAdapter((RecyclerView.Adapter) this.adapter);
    }

    public final void confirmDelete(int pos) {
        LoginRecordAct loginRecordAct = this;
        DialogHelper.INSTANCE.buildSimpleAlertDialog(
                this.thisActivity(),
                R.string.dialog_title_db,
                R.string.tips_delete_login_record,
                (dialog, which) -> onConfirmDelete(loginRecordAct, pos, dialog, which)
        ).show();
    }

    /**
     * Shows a progress dialog before the request, and onDelete clears it. The position travels
     * with the request so the reply can remove the same row. For example, pos 2 sends
     * records.get(2).id and deviceID.
     */
    public static final void onConfirmDelete(LoginRecordAct act, int pos, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(act, "this$0");

        act.showDialog(
                DialogHelper.INSTANCE.buildSimpleProgressDialog(
                        act.thisActivity()
                )
        );
        LoginRecord item = act.records.get(pos);
        Intrinsics.checkNotNullExpressionValue(item, "get(...)");
        LoginRecord record = item;
        act.presenter.delete(record.id, record.deviceID, pos);
    }

    public final void showTipsSheet() {
        // Three help entries, each pairing a heading string with its explanation string.
        List<PermissionItem> items = CollectionsKt.listOf(new PermissionItem[]{new PermissionItem(R.string.load_current_device_1, Integer.valueOf(R.string.load_current_device_2)), new PermissionItem(R.string.load_history_device_1, Integer.valueOf(R.string.load_history_device_2)), new PermissionItem(R.string.load_unknow_device_1, Integer.valueOf(R.string.load_unknow_device_2))});
        PermissionSheet sheet = new PermissionSheet(R.string.login_record_help_title, items, null, null);
        sheet.show(this.getSupportFragmentManager(), "login_record_tips_sheet");
    }

    @Override
    public void onDelete(boolean isSuccess, int pos) {
        this.clearDialog();

        if (isSuccess) {
            this.records.remove(pos);
            RecyclerView.Adapter recordAdapter = this.adapter;
            if (recordAdapter != null) {
                recordAdapter.notifyItemRemoved(pos);
            }
        }

    }

    @Override
    public void scrollToTop() {
        // Stays null until the first successful load, hence the null check.
        RecyclerView view = this.recyclerView;
        if (view != null) {
            view.smoothScrollToPosition(0);
        }

    }
}
