/*
 * Lists asset groups in a RecyclerView, one card per group. Each bind rebuilds the card's account
 * rows, inflating an AssetAccountSimpleHolder for every account into a LinearLayout. Taps on the
 * menu, the add button and each row go to the Listener, which receives the tapped view together
 * with the group or account.
 */
package com.brarara.qianji.assetgroup.manage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.holder.AssetAccountSimpleHolder;
import com.brarara.qianji.asset.holder.AssetListAdapter;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetGroup;

import java.util.List;

/**
 * One card per asset group: its name, a menu button, its accounts as asset rows and an add button.
 */
public class AssetGroupManageAdapter extends RecyclerView.Adapter<AssetGroupManageAdapter.GroupHolder> {

    public interface Listener {
        void onAddAsset(View view, AssetGroup group);

        void onAssetClicked(View view, AssetAccount asset);

        void onGroupMenuClicked(View view, AssetGroup group);
    }

    /**
     * The list is held as given, not copied. Changes to it show only after the adapter is
     * notified.
     */
    private final List<AssetGroup> groups;
    private final Listener listener;

    public AssetGroupManageAdapter(List<AssetGroup> groups, Listener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.item_asset_group_manage));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        AssetGroup group = groups.get(position);
        holder.name.setText(group.getName());
        // Listeners are set on every bind, so a recycled card always acts on the group it now
        // shows.
        holder.menu.setOnClickListener(v -> listener.onGroupMenuClicked(v, group));
        holder.add.setOnClickListener(v -> listener.onAddAsset(v, group));
        // A recycled card still holds its previous group's rows, and clearing them first keeps
        // rows from piling up.
        holder.assets.removeAllViews();
        List<AssetAccount> subList = group.getSubList();
        // A group with no account list shows only its name and buttons.
        if (subList == null) {
            return;
        }
        for (AssetAccount asset : subList) {
            // Rows are inflated anew rather than recycled, so each bind costs one inflation per
            // account in the group.
            AssetAccountSimpleHolder row = new AssetAccountSimpleHolder(
                    ViewAnimUtils.inflateForHolder(holder.assets, R.layout.item_asset_list), null);
            row.onBind(new AssetListItem(R.layout.item_asset_list, asset), AssetListAdapter.MODE_DEFAULT);
            row.itemView.setOnClickListener(v -> listener.onAssetClicked(v, asset));
            holder.assets.addView(row.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Looks up the card's views once so that binding does not repeat findViewById.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View menu;
        final View add;
        final LinearLayout assets;

        GroupHolder(View view) {
            super(view);
            name = view.findViewById(R.id.group_name);
            menu = view.findViewById(R.id.group_menu);
            add = view.findViewById(R.id.group_add_asset);
            assets = view.findViewById(R.id.group_assets);
        }
    }
}
