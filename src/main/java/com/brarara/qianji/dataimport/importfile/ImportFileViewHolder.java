package com.brarara.qianji.dataimport.importfile;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.ui.dialog.CollectionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Binds the import preview header from an ImportPack. For each count (new accounts, new spend and
 * income categories, then spend, income, transfer and baoxiao records) a row is shown only when
 * the count is positive. The three "new" rows open an action sheet listing the names on click. The
 * last visible row, in that fixed order, gets a bottom-line background. A tip line then reports
 * the bill count, in a longer form when the pack's total is larger than its bill list.
 */
public final class ImportFileViewHolder extends BaseViewHolder {

    private final void showAssetList(FragmentManager fragmentManager, ArrayList<String> list) {
        View view = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        String string = view.getContext().getString(R.string.import_file_asset);
        // The sheet shows the account names as given, titled with the asset string. A transaction
        // from the passed fragment manager is used for the show.
        new ActionSheet(list, null, null, string, null, null, 54, null).show(fragmentManager.beginTransaction(), "asset-list-sheet");
    }

    private final void showCategoryList(FragmentManager fragmentManager, ArrayList<String> list) {
        // The category names are copied one by one into a new list, and the sheet gets the copy.
        // The asset sheet gets the pack's own list.
        ArrayList copy = new ArrayList();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            copy.add(it.next());
        }
        View view = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        String string = view.getContext().getString(R.string.import_file_cate);
        new ActionSheet(copy, null, null, string, null, null, 54, null).show(fragmentManager.beginTransaction(), "category-list-sheet");
    }

    /**
     * Returns null and leaves the row untouched when the count is zero or negative, so the row
     * keeps its layout visibility. Otherwise it sets, for example, count 12 as "12" followed by
     * the records string, attaches the listener (null for plain counts) and shows the row.
     */
    private final View bindCountRow(int count, int rowId, int countId, View.OnClickListener onClickListener) {
        if (count <= 0) {
            return null;
        }
        TextView textView = fview(countId);
        StringBuilder sb = new StringBuilder();
        sb.append(count);
        View view = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        sb.append(view.getContext().getString(R.string.import_file_records));
        textView.setText(sb.toString());
        View fview = fview(rowId, onClickListener);
        Intrinsics.checkNotNullExpressionValue(fview, "view");
        fview.setVisibility(View.VISIBLE);
        return fview;
    }

    public ImportFileViewHolder(View view) {
        super(view);
        // The view is passed to super before the non-null check runs on it.
        Intrinsics.checkNotNullParameter(view, "itemView");
    }

    public final void bind(final FragmentManager fragmentManager, final ImportPack importPack) {
        // Both arguments must be non-null, or these checks throw before anything is bound.
        Intrinsics.checkNotNullParameter(fragmentManager, "fm");
        Intrinsics.checkNotNullParameter(importPack, "ppack");
        ArrayList<String> accounts = importPack.getNewAccounts();
        // A null account list counts as 0, so its row is not shown.
        View assetRow = bindCountRow(accounts != null ? accounts.size() : 0, R.id.import_header_asset_more, R.id.import_header_asset_count, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImportFileViewHolder importFileViewHolder = ImportFileViewHolder.this;
                FragmentManager manager = fragmentManager;
                // The list is read again from the pack at click time. It was non-empty at bind,
                // since the row only shows for a positive count.
                ArrayList<String> newAccounts = importPack.getNewAccounts();
                Intrinsics.checkNotNullExpressionValue(newAccounts, "pack.newAccounts");
                importFileViewHolder.showAssetList(manager, newAccounts);
            }
        });
        ArrayList<String> spendCates = importPack.getNewSpendCates();
        View spendCateRow = bindCountRow(spendCates != null ? spendCates.size() : 0, R.id.import_header_spend_more, R.id.import_header_spend_count, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImportFileViewHolder importFileViewHolder = ImportFileViewHolder.this;
                FragmentManager manager = fragmentManager;
                ArrayList<String> newSpendCates = importPack.getNewSpendCates();
                Intrinsics.checkNotNullExpressionValue(newSpendCates, "pack.newSpendCates");
                importFileViewHolder.showCategoryList(manager, newSpendCates);
            }
        });
        // view tracks the last row shown. Each later row that shows replaces it. For example, with
        // only accounts and income records, it ends as the income count row.
        View view = spendCateRow != null ? spendCateRow : assetRow;
        ArrayList<String> incomeCates = importPack.getNewIncomeCates();
        View incomeCateRow = bindCountRow(incomeCates != null ? incomeCates.size() : 0, R.id.import_header_income_more, R.id.import_header_income_count, new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                ImportFileViewHolder importFileViewHolder = ImportFileViewHolder.this;
                FragmentManager manager = fragmentManager;
                ArrayList<String> newIncomeCates = importPack.getNewIncomeCates();
                Intrinsics.checkNotNullExpressionValue(newIncomeCates, "pack.newIncomeCates");
                importFileViewHolder.showCategoryList(manager, newIncomeCates);
            }
        });
        if (incomeCateRow != null) {
            view = incomeCateRow;
        }
        View spendRow = bindCountRow(importPack.getSpendCount(), R.id.import_header_spend_count_row, R.id.import_header_spend_count_number, null);
        if (spendRow != null) {
            view = spendRow;
        }
        View incomeRow = bindCountRow(importPack.getIncomeCount(), R.id.import_header_income_count_row, R.id.import_header_income_count_number, null);
        if (incomeRow != null) {
            view = incomeRow;
        }
        View transferRow = bindCountRow(importPack.getTransferCount(), R.id.import_header_transfer_count_row, R.id.import_header_transfer_count_number, null);
        if (transferRow != null) {
            view = transferRow;
        }
        View baoxiaoRow = bindCountRow(importPack.getBaoxiaoCount(), R.id.import_header_baoxiao_count_row, R.id.import_header_baoxiao_count_number, null);
        if (baoxiaoRow != null) {
            view = baoxiaoRow;
        }
        // view is null only when every count is zero or less, and then no row gets the bottom
        // line.
        if (view != null) {
            view.setBackgroundResource(R.drawable.rect_action_color_tran_bottom_line);
        }
        // An empty or missing bill list leaves the tip text unset.
        if (CollectionUtils.notEmpty(importPack.getBillList())) {
            // For example, with count 250 and 100 bills in the list, the long string is formatted
            // with 250 and 100. The return skips the short form that follows.
            if (importPack.getCount() > importPack.getBillList().size()) {
                TextView textView = fview(R.id.import_header_count_tips);
                StringCompanionObject companion = StringCompanionObject.INSTANCE;
                View itemRoot = this.itemView;
                Intrinsics.checkNotNullExpressionValue(itemRoot, "itemView");
                String string = itemRoot.getContext().getString(R.string.import_bill_count);
                Intrinsics.checkNotNullExpressionValue(string, "itemView.context.getStri…string.import_bill_count)");
                Object[] args = {Integer.valueOf(importPack.getCount()), Integer.valueOf(importPack.getBillList().size())};
                String format = String.format(string, Arrays.copyOf(args, args.length));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                textView.setText(format);
                return;
            }
            TextView textView = fview(R.id.import_header_count_tips);
            StringCompanionObject companion = StringCompanionObject.INSTANCE;
            View itemRoot = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemRoot, "itemView");
            String string = itemRoot.getContext().getString(R.string.import_bill_count_short);
            Intrinsics.checkNotNullExpressionValue(string, "itemView.context.getStri….import_bill_count_short)");
            // The count equals or is below the list size here, so only the total is formatted into
            // the short string.
            Object[] args = {Integer.valueOf(importPack.getCount())};
            String format = String.format(string, Arrays.copyOf(args, args.length));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            textView.setText(format);
        }
    }
}
