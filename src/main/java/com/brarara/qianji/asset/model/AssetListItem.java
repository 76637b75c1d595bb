/*
 * One row of the asset list: a placeholder row, an account-type header, or an account row, told
 * apart by the layout resource it was built with. Its visible flag decides which layout
 * getLayoutResId reports, so collapsing a group swaps layouts instead of removing rows.
 */
package com.brarara.qianji.asset.model;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.AssetAccount;

public class AssetListItem {

    public int type;

    public AssetAccount account;

    private int layoutRes;

    /**
     * Set by AssetItemList only on headers, to the group's sum of counted balances.
     */
    public double totalMoney;

    public boolean isLastItemInGroup = false;

    public int getLayoutResId() {
        if (isGroup()) {
            //收起状态的分组使用另一个布局
            return visible ? R.layout.item_asset_list_group : R.layout.item_asset_list_group_closed;
        }
        //隐藏的子项使用另一个布局
        return !visible && !isGroup() ? R.layout.item_asset_list_hidden : layoutRes;
    }

    public boolean isGroup() {
        // Compares the layout the row was built with, not the current one, so a collapsed header
        // still counts as a group.
        return R.layout.item_asset_list_group == layoutRes;
    }

    public boolean isNullItem() {
        return R.layout.item_asset_list_null == layoutRes;
    }

    public AssetListItem(int layoutRes, AssetAccount a) {
        this.layoutRes = layoutRes;
        this.account = a;
    }

    public AssetListItem(int layoutRes, int type) {
        this.layoutRes = layoutRes;
        this.type = type;
    }

    public AssetListItem(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private boolean visible = true;

    public boolean isVisible() {
        return this.visible;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean toggleVisible() {
        this.visible = !this.visible;
        return visible;
    }
}
