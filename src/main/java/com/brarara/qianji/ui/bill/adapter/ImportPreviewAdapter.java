/*
 * Previews an ImportPack as a file header row at position 0, followed by one row per bill. The
 * header appears only when the pack has bills, so an empty pack shows no rows at all. Bills are
 * bound outside edit mode and in compact form.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.dataimport.importfile.ImportFileViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.BillItemViewHolder;

import kotlin.jvm.internal.Intrinsics;

import app.ui.dialog.ViewAnimUtils;

public final class ImportPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FragmentManager fragmentManager;
    private final ImportPack importPack;

    public ImportPreviewAdapter(FragmentManager fragmentManager, ImportPack importPack) {
        // Kotlin's Intrinsics checks throw at once if either argument is null.
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fm");
        Intrinsics.checkParameterIsNotNull(importPack, "pack");
        this.fragmentManager = fragmentManager;
        this.importPack = importPack;
    }

    @Override
    public int getItemCount() {
        int size = this.importPack.getBillList().size();
        // Example: 3 bills give 4 rows; 0 bills give 0 rows and no header.
        return size > 0 ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Reached only while the pack has bills, since getItemCount is 0 otherwise.
        return position == 0 ? R.layout.listheader_import_file : R.layout.list_bill_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Each bill row reads the bill one place earlier, skipping the header: row 1 shows bill 0.
        if (holder instanceof ImportFileViewHolder) {
            ((ImportFileViewHolder) holder).bind(this.fragmentManager, this.importPack);
        } else if (holder instanceof BillItemViewHolder) {
            ((BillItemViewHolder) holder).bind(this.importPack.getBillList().get(position - 1), false, true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // The view type is a layout id, which is inflated directly.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        if (viewType == R.layout.listheader_import_file) {
            Intrinsics.checkExpressionValueIsNotNull(inflateForHolder, "view");
            return new ImportFileViewHolder(inflateForHolder);
        }
        return new BillItemViewHolder(inflateForHolder);
    }
}
