/*
 * Shows one asset account's value snapshots over a nine-year window and lets the user edit, save
 * or reset them. The launcher passes the account as the "data" extra, parseInitData reads it, and
 * onCreate wires the views, builds the presenter and calls reloadData. reloadData asks the
 * presenter for snapshots from January of startYear to December of endYear, and onGetData puts the
 * results into the shared snapshots list that the adapter renders. Edit mode swaps the bottom
 * bars. saveChanges submits edited values and resetSnapshots (with ResetCallback) removes manual
 * ones; each refuses to start while the other's button is busy.
 */
package com.brarara.qianji.assetrecord.assetline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.app.account.AccountManager;

import assetline.AssetLineAdapter;
import assetline.AssetLinePresenter;
import assetline.AssetLineView;

import com.brarara.qianji.ui.base.BaseActivity;

import com.brarara.qianji.broadcast.BroadcastSender;

import com.brarara.qianji.R;
import com.brarara.qianji.data.db.dbhelper.AssetSnapshotDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetSnapshot;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.network.api.assetline.AssetLineApi;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.webview.WebViewActivity;

import listdialog.ListDialog;

import c5.ApiException;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.net.RequestListener;

import com.brarara.arc.http.response.ListResponse;

import app.ui.dialog.ViewAnimUtils;
import app.ui.dialog.DialogHelper;

import app.ui.dialog.ViewUtils;

public final class AssetLineAct extends BaseActivity implements AssetLineView {
    /**
     * Single launcher instance that callers use to open this screen for an account.
     */
    public static final Launcher Companion = new Launcher(null);
    /**
     * Years between startYear and endYear, so a window spans yearStep + 1 = 9 years inclusive,
     * e.g. Y-8..Y.
     */
    public static final int yearStep = 8;
    public View cancelButton;
    public RecyclerView recyclerView;
    public View emptyView;
    public View normalBar;
    public View editBar;
    public ProgressButton saveButton;
    public ProgressButton resetButton;
    /**
     * Set in parseInitData from the intent; onCreate and reloadData throw the
     * uninitialized-property exception if it is still null.
     */
    public AssetAccount asset;
    /**
     * Inclusive year bounds of the window; updateYearLabel keeps endYear at or below the current
     * year.
     */
    public int startYear;
    public int endYear;
    public AssetLinePresenter presenter;
    /**
     * The adapter is built on this same list object, so it shows whatever the list holds after
     * notifyDataSetChanged.
     */
    public final ArrayList<AssetSnapshot> snapshots = new ArrayList<>();
    public final AssetLineAdapter adapter = new AssetLineAdapter(this.snapshots);

    public static final class Launcher {
        public Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both arguments must be non-null; the asset goes in as the Parcelable "data" extra that
         * parseInitData requires.
         */
        public final void start(Context context, AssetAccount asset) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(asset, "asset");
            Intent intent = new Intent(context, AssetLineAct.class);
            intent.putExtra("data", asset);
            context.startActivity(intent);
        }
    }

    /**
     * Positive-button callback of the save dialog; the save runs only after the user confirms.
     */
    public static final void confirmSave(AssetLineAct assetLineAct, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.saveChanges();
    }

    public static final void openHelp(View view) {
        WebViewActivity.start(view.getContext(), "https://docs.budgetapp.example/assetrecord/asset_line.html", view.getContext().getString(R.string.asset_line_title));
    }

    public final void showSaveDialog() {
        DialogHelper.INSTANCE.buildSimpleAlertDialog(this, R.string.tips, R.string.asset_line_save_confirm, (dialog, which) -> confirmSave(this, dialog, which)).show();
    }

    /**
     * Discards pending edits by clearing both temp values on every snapshot, then leaves edit mode
     * and swaps the edit bar back for the normal bar; stored values are untouched.
     */
    public final void cancelEdit() {
        Iterator<AssetSnapshot> iterator = this.snapshots.iterator();
        while (iterator.hasNext()) {
            AssetSnapshot next = iterator.next();
            next.tempAdjustValue = null;
            next.tempAutoValue = null;
        }
        this.adapter.setInEditMode(false);
        ViewAnimUtils.hideViewToBottomFast(this.editBar);
        ViewAnimUtils.showViewFromBottomFast(this.normalBar);
    }

    /**
     * Moves the window one full span earlier while keeping nine years: from Y-8..Y, endYear
     * becomes Y-9 and startYear becomes Y-8-9 = Y-17.
     */
    public static final void shiftRangeBack(AssetLineAct assetLineAct, View view) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.endYear = assetLineAct.startYear - 1;
        assetLineAct.startYear -= yearStep + 1;
        assetLineAct.updateYearLabel();
        assetLineAct.reloadData();
    }

    /**
     * Moves the window one span later: Y-17..Y-9 becomes Y-8..Y. From Y-8..Y it would become
     * Y+1..Y+9, which updateYearLabel pulls back to Y-8..Y.
     */
    public static final void shiftRangeForward(AssetLineAct assetLineAct, View view) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.startYear = assetLineAct.endYear + 1;
        assetLineAct.endYear += yearStep + 1;
        assetLineAct.updateYearLabel();
        assetLineAct.reloadData();
    }

    public static final void onSaveClick(AssetLineAct assetLineAct, View view) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.showSaveDialog();
    }

    public static final void onResetClick(AssetLineAct assetLineAct, View view) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.showResetDialog();
    }

    /**
     * Returns without acting while a save is in progress, so a reset never overlaps a save.
     */
    public final void resetSnapshots() {
        ProgressButton progressButton = this.saveButton;
        Intrinsics.checkNotNull(progressButton);
        if (progressButton.isProcessing()) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        Iterator<AssetSnapshot> iterator = this.snapshots.iterator();
        while (iterator.hasNext()) {
            AssetSnapshot next = iterator.next();
            // Only snapshots that are neither auto-computed nor realtime are reset; their ids are
            // also what ResetCallback deletes locally on success.
            if (!next.isAutoValue && !next.isRealtimeValue) {
                arrayList.add(next.getDataId());
            }
        }
        // With nothing manual to reset, no request is sent and the spinner never starts.
        if (arrayList.isEmpty()) {
            return;
        }
        ProgressButton button = this.resetButton;
        Intrinsics.checkNotNull(button);
        button.startProgress();
        // The reset spinner keeps running until ResetCallback's onError or onFinish stops it.
        runRequest(new AssetLineApi().reset(AccountManager.getInstance().getLoginUserID(), arrayList, new ResetCallback(arrayList, this)));
    }

    public static final void onCancelClick(AssetLineAct assetLineAct, View view) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.cancelEdit();
    }

    public static final void onMoreClick(AssetLineAct assetLineAct, View view) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.showMoreMenu();
    }

    public static final void onEditClick(AssetLineAct assetLineAct, View view) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.enterEditMode();
    }

    public static final void onResetConfirmed(AssetLineAct assetLineAct, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(assetLineAct, "this$0");
        assetLineAct.resetSnapshots();
    }

    public final void showResetDialog() {
        DialogHelper.INSTANCE.buildSimpleAlertDialog(this, R.string.tips, R.string.asset_line_reset_confirm, (dialog, which) -> onResetConfirmed(this, dialog, which)).show();
    }

    /**
     * Lists three info strings in a dialog; its help button opens the help page through openHelp.
     */
    public final void showMoreMenu() {
        new ListDialog(this, R.string.tips, kotlin.collections.CollectionsKt.arrayListOf(new Integer[]{Integer.valueOf(R.string.asset_line_info_1), Integer.valueOf(R.string.asset_line_info_2), Integer.valueOf(R.string.asset_line_info_3)}), 0, null, false, R.string.help, v -> openHelp(v)).show();
    }

    /**
     * Refuses to run while a reset runs, then submits a copy of each snapshot whose shouldSave()
     * holds.
     */
    private final void saveChanges() {
        ProgressButton progressButton = this.resetButton;
        Intrinsics.checkNotNull(progressButton);
        if (progressButton.isProcessing()) {
            return;
        }
        ArrayList<AssetSnapshot> arrayList = new ArrayList<>();
        Iterator<AssetSnapshot> iterator = this.snapshots.iterator();
        while (iterator.hasNext()) {
            AssetSnapshot next = iterator.next();
            if (next.shouldSave()) {
                // The copy carries the pending tempAdjustValue when one is set, otherwise the
                // stored value. For example, a value of 100 with tempAdjustValue 120 sends 120.
                // The list entries keep their own values until onFinish commits them.
                arrayList.add(new AssetSnapshot(next.getDataId(), next.getUserid(), next.getAssetId(), next.getTimeInSec(), next.tempAdjustValue instanceof Double ? next.tempAdjustValue.doubleValue() : next.getValue()));
            }
        }
        // With no pending edits, the method returns before the spinner starts.
        if (arrayList.isEmpty()) {
            return;
        }
        ProgressButton button = this.saveButton;
        Intrinsics.checkNotNull(button);
        button.startProgress();
        RequestListener<ListResponse<AssetSnapshot>> apiCallback = new RequestListener<ListResponse<AssetSnapshot>>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ProgressButton saveProgress = AssetLineAct.this.saveButton;
                Intrinsics.checkNotNull(saveProgress);
                saveProgress.stopProgress();
            }

            @Override
            public void onExecuteRequest(ListResponse<AssetSnapshot> assetGroupListResponse) {
                super.onExecuteRequest(assetGroupListResponse);
                // Local storage is written only for a non-null, successful response.
                if (assetGroupListResponse == null || !assetGroupListResponse.isSuccess()) {
                    return;
                }
                AssetSnapshotDbHelper dbHelper = new AssetSnapshotDbHelper();
                String loginUserID = AccountManager.getInstance().getLoginUserID();
                Intrinsics.checkNotNullExpressionValue(loginUserID, "getLoginUserID(...)");
                AssetAccount assetAccount = AssetLineAct.this.asset;
                if (assetAccount == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("asset");
                    assetAccount = null;
                }
                // Stores the server's returned list for this asset, bounded by the start seconds
                // of January of startYear and of December of endYear.
                dbHelper.saveSnapList(loginUserID, assetAccount, AssetLineAct.this.getStartDateFilter().getStartInSecond(), AssetLineAct.this.getEndDateFilter().getStartInSecond(), (List) assetGroupListResponse.getData());
            }

            @Override
            public void onFinish(ListResponse<AssetSnapshot> assetGroupListResponse) {
                super.onFinish(assetGroupListResponse);
                ProgressButton saveProgress = AssetLineAct.this.saveButton;
                Intrinsics.checkNotNull(saveProgress);
                saveProgress.stopProgress();
                // Commits each pending adjustment into value and clears it, so the list shows the
                // saved numbers without a reload.
                Iterator snapshotIterator = AssetLineAct.this.snapshots.iterator();
                while (snapshotIterator.hasNext()) {
                    AssetSnapshot assetSnapshot = (AssetSnapshot) snapshotIterator.next();
                    if (assetSnapshot.tempAdjustValue != null) {
                        Intrinsics.checkNotNull(assetSnapshot.tempAdjustValue);
                        assetSnapshot.setValue(Double.valueOf(assetSnapshot.tempAdjustValue.doubleValue()));
                        assetSnapshot.tempAdjustValue = null;
                    }
                }
                AssetLineAct.this.adapter.setInEditMode(false);
                ViewAnimUtils.hideViewToBottomFast(AssetLineAct.this.editBar);
                ViewAnimUtils.showViewFromBottomFast(AssetLineAct.this.normalBar);
                // Broadcasts the refresh action to receivers registered for it.
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.assetline.refresh");
            }
        };
        AssetLineApi api = new AssetLineApi();
        String loginUserID = AccountManager.getInstance().getLoginUserID();
        runRequest(api.submit(loginUserID, arrayList, apiCallback));
    }

    /**
     * Upper bound of the window: the December month filter of endYear.
     */
    public final DateFilter getEndDateFilter() {
        return DateFilter.newMonthFilter(this.endYear, 12);
    }

    /**
     * Lower bound of the window: the January month filter of startYear.
     */
    public final DateFilter getStartDateFilter() {
        return DateFilter.newMonthFilter(this.startYear, 1);
    }

    /**
     * Starts with the window ending in the current year Y, i.e. Y-8..Y, then wires the previous
     * and next buttons to shift it.
     */
    public final void initYearRange() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        this.endYear = currentYear;
        this.startYear = currentYear - yearStep;
        updateYearLabel();
        fview(R.id.btn_date_last, v -> shiftRangeBack(this, v));
        fview(R.id.btn_date_next, v -> shiftRangeForward(this, v));
    }

    @Override
    public int getLayout() {
        return R.layout.act_asset_line;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.asset_line_title);
        AssetAccount assetAccount = this.asset;
        if (assetAccount == null) {
            Intrinsics.throwUninitializedPropertyAccessException("asset");
            assetAccount = null;
        }
        setSubtitle(assetAccount.getName());
        initYearRange();
        this.recyclerView = fview(R.id.rv);
        this.emptyView = fview(R.id.empty_view);
        fview(R.id.btn_more, v -> onMoreClick(this, v));
        fview(R.id.btn_edit, v -> onEditClick(this, v));
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            recyclerView = null;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView listView = this.recyclerView;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            listView = null;
        }
        listView.setAdapter(this.adapter);
        // Shows the empty view only when the snapshot list is empty, and rechecks this on each
        // notifyDataSetChanged from onGetData.
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                View view = AssetLineAct.this.emptyView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyView");
                    view = null;
                }
                view.setVisibility(AssetLineAct.this.snapshots.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        View normalBarView = fview(R.id.normal_bar);
        this.normalBar = normalBarView;
        ViewUtils.fitNavigationBar(normalBarView);
        View editBarView = fview(R.id.edit_bar);
        ViewUtils.fitNavigationBar(editBarView);
        // The presenter must exist before reloadData runs, because reloadData throws when it is
        // null.
        this.presenter = new AssetLinePresenterImpl(this);
        bindPresenter(this.presenter);
        reloadData();
    }

    @Override
    public void onGetData(List<? extends AssetSnapshot> list) {
        Intrinsics.checkNotNullParameter(list, "newList");
        this.snapshots.clear();
        this.snapshots.addAll(list);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean parseInitData() {
        // Throws if the launcher's "data" extra is absent.
        Parcelable parcelableExtra = getIntent().getParcelableExtra("data");
        Intrinsics.checkNotNull(parcelableExtra);
        this.asset = (AssetAccount) parcelableExtra;
        return super.parseInitData();
    }

    /**
     * Looks up the edit bar and its three buttons each time edit mode opens. saveButton and
     * resetButton stay null until this first runs, and both saveChanges and resetSnapshots throw
     * on a null button.
     */
    public final void enterEditMode() {
        this.adapter.setInEditMode(true);
        View editBarView = fview(R.id.edit_bar);
        this.editBar = editBarView;
        ViewAnimUtils.hideViewToBottomFast(this.normalBar);
        ViewAnimUtils.showViewFromBottomFast(editBarView);
        this.saveButton = fview(R.id.btn_save, v -> onSaveClick(this, v));
        this.resetButton = fview(R.id.btn_reset, v -> onResetClick(this, v));
        this.cancelButton = fview(R.id.btn_cancel, v -> onCancelClick(this, v));
        // The reset button is shown only when some snapshot has something to save
        boolean hasChanges;
        Iterator<AssetSnapshot> iterator = this.snapshots.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                hasChanges = false;
                break;
            } else if (iterator.next().shouldSave()) {
                hasChanges = true;
                break;
            }
        }
        View view = this.resetButton;
        Intrinsics.checkNotNull(view);
        view.setVisibility(hasChanges ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws the window label as "start-end", for example "Y-8-Y".
     */
    public final void updateYearLabel() {
        Calendar calendar = Calendar.getInstance();
        int end = this.endYear;
        int currentYear = calendar.get(Calendar.YEAR);
        // The range never goes past the current year
        if (end > currentYear) {
            this.endYear = calendar.get(Calendar.YEAR);
            this.startYear = currentYear - yearStep;
            fview(R.id.btn_date_next).setEnabled(false);
        } else {
            fview(R.id.btn_date_next).setEnabled(true);
        }
        ((TextView) fview(R.id.date_label)).setText(this.startYear + "-" + this.endYear);
    }

    /**
     * Requests snapshots for the current asset and window; it runs at creation, after every range
     * shift and after a reset finishes.
     */
    final void reloadData() {
        AssetLinePresenter assetLinePresenter = this.presenter;
        AssetAccount assetAccount = null;
        if (assetLinePresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            assetLinePresenter = null;
        }
        AssetAccount currentAsset = this.asset;
        if (currentAsset == null) {
            Intrinsics.throwUninitializedPropertyAccessException("asset");
        } else {
            assetAccount = currentAsset;
        }
        assetLinePresenter.load(assetAccount, getStartDateFilter(), getEndDateFilter());
    }
}
