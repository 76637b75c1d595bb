/*
 * Lists monthly balance sheets with their net assets under an optional tip row. Row 0 is always
 * reserved for the tip, so sheet rows are offset by one, and a missing tip is hidden by giving it
 * zero height rather than by removing it. Every row uses one layout and one Holder, so each bind
 * must reset the height, texts and click listener a recycled holder may still carry.
 */
package assettrend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.assetrecord.balancesheet.BalanceSheetDetailAct;

import java.util.Calendar;
import java.util.List;

import app.ui.dialog.ViewAnimUtils;
import qc.BalanceSheet;
import utils.DateFormatter;

/**
 * The asset trend: the tip at position 0 (no height without one), then a row for each month's
 * sheet with its net assets; a tap opens the sheet.
 */
public class AssetTrendAdapter extends RecyclerView.Adapter<AssetTrendAdapter.Holder> {

    /**
     * Held by reference; adapter position p shows sheets.get(p - 1).
     */
    private final List<BalanceSheet> sheets;
    private TipsInfo tipsInfo;

    public AssetTrendAdapter(List<BalanceSheet> sheets, TipsInfo tipsInfo) {
        this.sheets = sheets;
        this.tipsInfo = tipsInfo;
    }

    /**
     * Only swaps the field; row 0 shows the new tip the next time it is bound.
     */
    public void setTipsInfo(TipsInfo tipsInfo) {
        this.tipsInfo = tipsInfo;
    }

    @Override
    public int getItemCount() {
        // One extra row for the tip, even when there is none: 3 sheets give a count of 4, and
        // position 1 shows sheets.get(0).
        return sheets.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single view type, so a tip holder can be reused for a sheet row and the reverse.
        return new Holder(ViewAnimUtils.inflateForHolder(parent, R.layout.item_asset_record_row));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            // Read once so the null check and the use below see the same tip.
            TipsInfo tips = tipsInfo;
            // Zero height hides the tip row but keeps the count and the position offset unchanged.
            view.getLayoutParams().height = tips == null ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (tips != null) {
                holder.title.setText(tips.title);
                // Cleared because a recycled sheet-row holder may still show an amount.
                holder.value.setText(null);
                holder.content.setText(tips.desc);
                // A tip without onClick leaves the row without a click listener.
                view.setOnClickListener(tips.onClick);
            }
            return;
        }
        // Restores the height a recycled tip holder may have set to zero.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BalanceSheet sheet = sheets.get(position - 1);
        Calendar calendar = Calendar.getInstance();
        // Sheet times are in seconds; the long multiply turns them into milliseconds without int
        // overflow.
        calendar.setTimeInMillis(sheet.getTimeInSec() * 1000L);
        // Calendar.MONTH counts from 0, so March comes back as 2 and is shown as 3; the month is
        // read in the device's default time zone.
        holder.title.setText(DateFormatter.formatYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
        holder.value.setText(ViewAnimUtils.formatMoneyInBase(sheet.getNetAsset()));
        // Fills the sheet description with total assets, total debt and the difference, each
        // formatted in the base currency.
        holder.content.setText(view.getContext().getString(R.string.asset_record_sheet_desc,
                ViewAnimUtils.formatMoneyInBase(sheet.getTotalAsset()), ViewAnimUtils.formatMoneyInBase(sheet.getTotalDebt()),
                ViewAnimUtils.formatMoneyInBase(sheet.getDiff())));
        // The lambda captures this bind's sheet, so a tap opens the sheet the row currently shows.
        view.setOnClickListener(v -> BalanceSheetDetailAct.Companion.start(v.getContext(), sheet));
    }

    /** A row of item_asset_record_row: title, value and a line below; the balance sheet's rows too. */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView value;
        public final TextView content;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            value = itemView.findViewById(R.id.value);
            content = itemView.findViewById(R.id.content);
        }
    }
}
