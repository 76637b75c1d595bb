/*
 * Adapts a list of accounts for drag sorting. Each row reuses the asset list's row layout and
 * holder, bound in the edit-sort mode. The holder reports drag starts to the DragListener the
 * screen supplies, so that listener decides when a row begins to move.
 */
package ic;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.holder.AssetAccountHolder;
import com.brarara.qianji.asset.holder.AssetAccountSimpleHolder;
import com.brarara.qianji.asset.holder.AssetListAdapter;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.data.model.AssetAccount;

import gk.DragListener;

import java.util.List;

/**
 * Rows of the asset sort page: the accounts as asset list rows in sort mode, so each shows its
 * drag handle.
 */
public class AssetSortAdapter extends RecyclerView.Adapter<AssetAccountHolder> {

    /**
     * The adapter keeps the caller's list and reads it by position on each bind, so reordering
     * that list and notifying the adapter changes the row order.
     */
    private final List<AssetAccount> accounts;
    private final DragListener dragListener;

    public AssetSortAdapter(List<AssetAccount> accounts, DragListener dragListener) {
        this.accounts = accounts;
        this.dragListener = dragListener;
    }

    @Override
    public AssetAccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The lambda passes the holder to onStartDrag whenever the holder reports that a drag is
        // starting.
        return new AssetAccountSimpleHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.item_asset_list),
                vh -> dragListener.onStartDrag(vh));
    }

    @Override
    public void onBindViewHolder(AssetAccountHolder holder, int position) {
        // Each bind wraps the account in a fresh AssetListItem with the row layout id;
        // MODE_EDIT_SORT tells the shared holder to draw the row in sort mode.
        holder.onBind(new AssetListItem(R.layout.item_asset_list, accounts.get(position)), AssetListAdapter.MODE_EDIT_SORT);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
