/*
 * Lists an account's balance snapshots, one row per month. Each row's EditText carries a watcher
 * that writes edits into the bound snapshot's tempAdjustValue, which later binds show in place of
 * the stored value. Binding detaches the row from its snapshot while it sets text, so only user
 * edits reach the watcher.
 */
package assetline;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.AssetSnapshot;

import java.util.Calendar;
import java.util.List;

import app.ui.dialog.ViewAnimUtils;
import utils.DateFormatter;

/**
 * An account's snapshots, month and balance. In edit mode the balances can be typed over; a
 * changed one is kept in the snapshot's tempAdjustValue until saved or cancelled.
 */
public class AssetLineAdapter extends RecyclerView.Adapter<AssetLineAdapter.Holder> {

    /**
     * The caller's list is held, not copied, so pending edits land on the caller's snapshot
     * objects.
     */
    private final List<AssetSnapshot> snapshots;
    private boolean inEditMode;

    public AssetLineAdapter(List<AssetSnapshot> snapshots) {
        this.snapshots = snapshots;
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        // All rows are rebound so each input's enabled state follows the new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(ViewAnimUtils.inflateForHolder(parent, R.layout.item_asset_line));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AssetSnapshot snap = snapshots.get(position);
        Calendar calendar = Calendar.getInstance();
        // Snapshot time is in seconds; Calendar wants milliseconds.
        calendar.setTimeInMillis(snap.getTimeInSec() * 1000L);
        // Calendar months start at 0, so January becomes 1.
        holder.date.setText(DateFormatter.formatYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
        // Detaching first makes the watcher ignore the text set below; otherwise a recycled row
        // would write it into the snapshot it showed before.
        holder.snap = null;
        // A pending edit wins over the stored value, so typed numbers survive scrolling.
        holder.input.setText(ViewAnimUtils.formatNumber(snap.tempAdjustValue != null ? snap.tempAdjustValue : snap.getValue()));
        holder.input.setEnabled(inEditMode);
        holder.snap = snap;
    }

    static class Holder extends RecyclerView.ViewHolder implements TextWatcher {
        final TextView date;
        final EditText input;
        AssetSnapshot snap;

        Holder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            input = itemView.findViewById(R.id.input);
            // Added once per holder; the same watcher then serves every snapshot bound to this
            // row.
            input.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (snap == null) {
                return;
            }
            try {
                double value = Double.parseDouble(s.toString());
                // Typing back the stored value clears the pending change: with value 100, "120"
                // stores 120 and "100" stores null.
                snap.tempAdjustValue = value == snap.getValue() ? null : value;
            } catch (NumberFormatException e) {
                // Text that is not a number, such as "" or "-", drops the pending change so the
                // stored value stays.
                snap.tempAdjustValue = null;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
