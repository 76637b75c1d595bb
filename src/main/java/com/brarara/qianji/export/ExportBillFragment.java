/*
 * Builds the bill export screen. Rows for book, file format, date range, bill types and a single
 * asset each open a picker and store the choice in a field, and the submit button hands those
 * fields to ExportBillPresenter. The date, type and asset pickers first pass a VIP check, and
 * startExport drops those three filters for non-VIP accounts. The presenter answers through
 * onFetchFinished or onFetchError, both of which end the button's progress state. On success the
 * exported file's path appears in a lazily inflated share panel that shares the file when tapped.
 */
package com.brarara.qianji.export;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.device.vendor.ToastUtils;
import app.ui.dialog.ViewAnimUtils;
import app.file.share.FileShareHelper;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.asset.submit.mvp.ChooseAssetFragment;
import com.brarara.qianji.book.choose.BookChooseDialog;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.dataexport.mvp.ExportBillPresenter;
import com.brarara.qianji.dataexport.mvp.ExportBillView;
import com.brarara.qianji.timefilter.TimeFilterPanel;
import com.brarara.qianji.export.filter.TypeFilterSheet;
import com.brarara.qianji.filter.filters.AssetsFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.TypesFilter;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.ui.user.vip.VipPermissions;
import com.brarara.qianji.ui.webview.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExportBillFragment extends BaseFragment implements ExportBillView {

    /**
     * Created and bound at the end of initViews. The submit handler calls it, and that handler is
     * only attached in initViews as well.
     */
    ExportBillPresenter presenter;

    /**
     * Format code sent to the presenter: 1 for the first sheet option (format_report, also the
     * default), 2 for the second (format_list).
     */
    private int exportFormat = 1;
    private ProgressButton exportButton;
    /**
     * Starts as the all-time filter and is replaced wholesale by the TimeFilterPanel result rather
     * than edited in place.
     */
    private DateFilter dateFilter = DateFilter.newAllFilter();
    /**
     * Handed directly to TypeFilterSheet, and updateTypeLabel reads this same object, so the label
     * shows whatever this object holds when it is refreshed.
     */
    private TypesFilter typesFilter = new TypesFilter();
    /**
     * Holds at most one asset, because the asset picker clears it before adding. When it is empty,
     * the row is labeled as all.
     */
    private AssetsFilter assetsFilter = new AssetsFilter();

    /**
     * Stays null until the user picks a book. The submit handler refuses to export while it is
     * null if multi-book use is allowed; otherwise it passes the null on to the presenter.
     */
    private Book selectedBook;

    /**
     * Cached after the first inflate, because a ViewStub can be inflated only once.
     */
    private View shareView;

    /**
     * Returns early for accounts where isVipNever is true, the same case in which initViews hides
     * the book row. A chosen book is stored and its name is shown in the book row.
     */
    private void chooseBook() {
        if(AccountManager.getInstance().isVipNever()){
            return;
        }
        BookChooseDialog dialog = new BookChooseDialog(false, -1, true, book -> {
            ExportBillFragment.this.selectedBook = book;
            TextView book_title = fview(R.id.export_api_sub_book_title);
            book_title.setText(book.getName());
        });
        dialog.show(((FragmentActivity)this.getContext()).getSupportFragmentManager(), "book_choose_sheet");
    }

    /**
     * Shows the first asset's name, which is the only one since the picker keeps a single asset,
     * or the all label when none is set.
     */
    private void updateAssetLabel() {
        if (assetsFilter.getSize() == 0) {
            TextView asset_title = fview(R.id.export_api_sub_asset_title);
            asset_title.setText(R.string.all);
        } else {
            //目前就一个，拿第一个就可以了
            AssetAccount assetAccount = assetsFilter.getFirst();
            TextView asset_title = fview(R.id.export_api_sub_asset_title);
            asset_title.setText(assetAccount.getName());
        }
    }

    /**
     * Checks the named periods first, then flags 102 and 103, then any custom range. If nothing
     * matches, the label keeps its previous text.
     */
    private void updateDateLabel() {
        TextView date_title = fview(R.id.export_api_sub_date_title);
        if (dateFilter.isCurrentMonth()) {
            date_title.setText(R.string.current_month);
        } else if (dateFilter.isLastMonth()) {
            date_title.setText(R.string.last_month);
        } else if (dateFilter.isCurrentYear()) {
            date_title.setText(R.string.current_year);
        } else if (dateFilter.isLastYear()) {
            date_title.setText(R.string.last_year);
        } else if (dateFilter.flag == 102) {
            date_title.setText(R.string.x_date);
        } else if (dateFilter.flag == 103) {
            date_title.setText(R.string.x_month);
        } else if (dateFilter.isDateRangeFilter()) {
            date_title.setText(R.string.time_range);
        }
    }

    /**
     * Package-private so ExportTypeListener can refresh it. When type -1 is present, only its text
     * is shown; otherwise each type's text is joined with commas, so two types give "A,B" and an
     * empty set gives an empty label.
     */
    final void updateTypeLabel() {
        StringBuilder builder = new StringBuilder();
        if (typesFilter.contains(-1)) {
            builder.append(Bill.getTypeString(-1));
        } else {
            int i = 0;
            Iterator<Integer> iterator = typesFilter.getTypes().iterator();

            while(iterator.hasNext()) {
                int type = iterator.next().intValue();
                if (i != 0) {
                    builder.append(",");
                }

                builder.append(Bill.getTypeString(type));
                ++i;
            }
        }

        TextView type_title = fview(R.id.export_api_sub_type_title);
        type_title.setText(builder);
    }

    /**
     * Wires every row's click handler, creates and binds the presenter, then fills the date, type
     * and asset labels from the starting filter values.
     */
    @Override
    public void initViews() {
        exportButton = fview(R.id.export_api_submit);

        //使用教程
        bindClick(R.id.export_api_text_title, new OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.start(getContext(), RemoteConfig.getExportGuideUrl(), null);
            }
        });

        //账本
        bindClick(R.id.export_api_sub_book, new OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseBook();
            }
        }).setVisibility(AccountManager.getInstance().isVipNever() ? View.GONE : View.VISIBLE);

        //文件格式
        bindClick(R.id.export_api_sub_format, new OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Integer> types = new ArrayList<>();
                types.add(R.string.format_report);
                types.add(R.string.format_list);
                List<Integer> descriptions = new ArrayList<>();
                descriptions.add(R.string.format_report_desc);
                descriptions.add(R.string.format_list_desc);
                // The sheet position maps to the format code: which 0 gives 1 and which 1 gives 2.
                // The row label takes the matching title from types.
                ActionSheet sheet = new ActionSheet(null, types, null, getString(R.string.export_bill_format), (baseSheetFragment, itemView, title, which) -> {
                    exportFormat = which == 0 ? 1 : 2;
                    TextView format_title = fview(R.id.export_api_sub_format_title);
                    format_title.setText(types.get(which).intValue());
                    baseSheetFragment.dismiss();
                }, descriptions);
                sheet.show(((FragmentActivity) ExportBillFragment.this.getContext()).getSupportFragmentManager(), "export-format-sheet");
            }
        });

        //时间范围
        fview(R.id.export_api_sub_date).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same checkVIP gate guards the date, type and asset pickers. A false result
                // returns before the picker opens, leaving the current filter unchanged.
                if (!AccountManager.getInstance().checkVIP(ExportBillFragment.this.getContext())) {
                    return;
                }
                TimeFilterPanel dialog = new TimeFilterPanel((sheet, filter) -> {
                    sheet.dismiss();
                    dateFilter = filter;
                    updateDateLabel();
                });
                dialog.show(((FragmentActivity) ExportBillFragment.this.getContext()).getSupportFragmentManager(), "choose-date-sheet");
            }
        });

        //类型
        fview(R.id.export_api_sub_type).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AccountManager.getInstance().checkVIP(ExportBillFragment.this.getContext())) {
                    return;
                }
                // The sheet receives the fragment's own typesFilter, and ExportTypeListener
                // relabels the row when the sheet reports a choice.
                TypeFilterSheet fragment = new TypeFilterSheet(typesFilter, new ExportTypeListener(ExportBillFragment.this));
                fragment.show(((FragmentActivity) ExportBillFragment.this.getContext()).getSupportFragmentManager(), "choose-type-sheet");
            }
        });

        //资产，只能选择一个
        fview(R.id.export_api_sub_asset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AccountManager.getInstance().checkVIP(ExportBillFragment.this.getContext())) {
                    return;
                }
                ChooseAssetFragment dialog = new ChooseAssetFragment();
                dialog.setOnChooseAssetListener((baseSheetFragment, account) -> {
                    baseSheetFragment.dismiss();
                    // Clearing before adding keeps the filter at a single asset, which
                    // updateAssetLabel relies on.
                    ExportBillFragment.this.assetsFilter.clear();
                    ExportBillFragment.this.assetsFilter.add(account);
                    ExportBillFragment.this.updateAssetLabel();
                });
                dialog.show(((FragmentActivity) ExportBillFragment.this.getContext()).getSupportFragmentManager(), "choose_asset_sheet");
            }
        });

        //提交
        exportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With multi-book permission an explicit book is required. Without it, the export
                // runs even when selectedBook is null.
                if(VipPermissions.INSTANCE.canUseMultiBook() && selectedBook==null){
                    ToastUtils.getInstance().showToastLong(R.string.chose_export_book_tip);
                    return;
                }
                startExport(exportFormat);
            }
        });

        presenter = new ExportBillPresenter(this);
        bindPresenter(presenter);

        // Fills the three labels from the starting filter values before any picker has run.
        updateDateLabel();
        updateTypeLabel();
        updateAssetLabel();
    }

    public void onFetching(int count) {
    }

    @Override
    public void onFetchError(String msg) {
        // Ends the progress state begun in startExport. The share panel is left as it was.
        exportButton.stopProgress();
    }

    @Override
    public void onFetchFinished(int count, File file) {
        exportButton.stopProgress();
        showExportedFile(file);
    }

    /**
     * 去除sdcard的路径
     */
    private String trimStoragePrefix(String path) {
        // Only this exact prefix is removed. For example, "/storage/emulated/0/Download/a.xls"
        // becomes "Download/a.xls", while a path on other storage comes back unchanged.
        String SDCardDir = "/storage/emulated/0/";
        return path.replace(SDCardDir, "");
    }

    /**
     * Non-VIP accounts export with null date, type and asset filters, so any values set earlier
     * are ignored for them. The book is passed either way.
     */
    private void startExport(int format) {
        exportButton.startProgress();

        boolean isVip = AccountManager.getInstance().isVip();
        DateFilter date_filter = isVip ? dateFilter : null;
        TypesFilter types_filter = isVip ? typesFilter : null;
        AssetsFilter assets_filter = isVip ? assetsFilter : null;
        presenter.startFetchList(format, selectedBook, date_filter, types_filter, assets_filter);
    }

    private void showExportedFile(final File file) {
        // Inflates the stub on first use only; the cached view is reused for every later export.
        if (shareView == null) {
            shareView = ((ViewStub) fview(R.id.export_api_share)).inflate();
        }
        // A null or missing file hides the panel, so nothing unshareable is offered.
        if (file == null || !file.exists()) {
            ViewAnimUtils.hideView(shareView);
            return;
        }
        ViewAnimUtils.showView(shareView);
        TextView pathView = fview(R.id.export_api_share_path);
        pathView.setText(trimStoragePrefix(file.getAbsolutePath()));
        // The listener is replaced on each successful export, so a tap always shares the latest
        // file.
        shareView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FileShareHelper.INSTANCE.shareFile(getContext(), file, file.getName());
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_export_bill;
    }

}
