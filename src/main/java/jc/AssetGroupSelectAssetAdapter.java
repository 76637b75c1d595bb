/*
 * Lists accounts as checkable rows. A tap toggles the account in an internal selection list and
 * redraws only that row. getSelects returns that same list, so it always reflects the current
 * checks.
 */
package jc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.data.model.AssetAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable account names for adding accounts to a group; getSelects gives the checked ones in
 * the order they were checked.
 */
public class AssetGroupSelectAssetAdapter extends RecyclerView.Adapter<AssetGroupSelectAssetAdapter.Holder> {

    private final List<AssetAccount> assets;
    /**
     * contains and remove use AssetAccount.equals, so two equal accounts count as one selection.
     */
    private final List<AssetAccount> selects = new ArrayList<>();

    public AssetGroupSelectAssetAdapter(List<AssetAccount> assets) {
        this.assets = assets;
    }

    public List<AssetAccount> getSelects() {
        // Returns the adapter's own list, not a copy; later taps change it, and changes made by
        // the caller show on the next bind.
        return selects;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AssetAccount asset = assets.get(position);
        holder.text.setText(asset.getName());
        // The checked state is recomputed from selects on every bind, so a recycled row never
        // keeps an old check.
        holder.text.setChecked(selects.contains(asset));
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the account was not selected, so one call both unchecks
            // the account and decides whether to add it. Checking it again moves it to the end.
            if (!selects.remove(asset)) {
                selects.add(asset);
            }
            // Uses the holder's current position rather than the captured one, which may have
            // moved since the bind.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        Holder(View view) {
            super(view);
            // android.R.id.text1 is the CheckedTextView in the platform's multiple-choice row
            // layout.
            text = view.findViewById(android.R.id.text1);
        }
    }
}
