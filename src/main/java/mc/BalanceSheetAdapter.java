/*
 * Shows a fixed block of three total rows followed by one row per sheet item, all in the same row
 * layout. Positions below TOTALS index the totals arrays, and later positions index the item list.
 */
package mc;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.assetrecord.assetline.AssetLineAct;

import app.ui.dialog.ViewAnimUtils;
import assettrend.AssetTrendAdapter.Holder;
import qc.BalanceSheet;

/**
 * A balance sheet: total assets, debts and net assets, then each account's balance; a tap on an
 * account opens its snapshots.
 */
public class BalanceSheetAdapter extends RecyclerView.Adapter<Holder> {

    private static final int TOTALS = 3;
    private final BalanceSheet sheet;

    public BalanceSheetAdapter(BalanceSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public int getItemCount() {
        return TOTALS + sheet.getItems().size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(ViewAnimUtils.inflateForHolder(parent, R.layout.item_asset_record_row));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Holders are reused between total and account rows, so the content text and click
        // listener are cleared first; total rows are left without a listener.
        holder.content.setText(null);
        holder.itemView.setOnClickListener(null);
        if (position < TOTALS) {
            // The arrays follow row position: 0 is total assets, 1 is total debts and 2 is net
            // assets.
            int[] titles = {R.string.asset_record_total_asset, R.string.asset_record_total_debt, R.string.asset_record_net_asset};
            double[] values = {sheet.getTotalAsset(), sheet.getTotalDebt(), sheet.getNetAsset()};
            holder.title.setText(titles[position]);
            holder.value.setText(ViewAnimUtils.formatMoneyInBase(values[position]));
            return;
        }
        // Account rows are offset by the totals, e.g. two items make 5 rows, and position 4 shows
        // item 1.
        BalanceSheet.Item item = sheet.getItems().get(position - TOTALS);
        holder.title.setText(item.snap.asset.getName());
        holder.value.setText(ViewAnimUtils.formatMoneyInBase(item.getValue()));
        holder.itemView.setOnClickListener(v -> AssetLineAct.Companion.start(v.getContext(), item.snap.asset));
    }
}
