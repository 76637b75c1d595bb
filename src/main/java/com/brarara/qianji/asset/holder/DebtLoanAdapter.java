/*
 * Extends the asset list with fixed rows above the items: a net-asset summary at position 0 and,
 * when the user switch enables it, a debt/loan summary at position 1. Position mapping, counts and
 * view types are all shifted by topItemCount. Both summary rows are bound with the whole
 * AssetItemList rather than one item. The same list is also handed to the base adapter, which
 * binds the item rows after the shift.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.config.UserSwitch;

public final class DebtLoanAdapter extends AssetListAdapter {

    /**
     * The same list passed to the base constructor, kept here because the base field is private.
     */
    private AssetItemList stat2;

    private final boolean isDebtLoanPosition(int i) {
        return isDebtLoanVisible() && i == 1;
    }

    /**
     * Read on every call rather than cached, so counts, view types and position mapping always
     * agree with the current switch.
     */
    private final boolean isDebtLoanVisible() {
        return UserSwitch.showDebtLoan();
    }

    private final boolean isEndPosition(int i) {
        return i == getDataCount() + getHeaderCount();
    }

    @Override
    public int getPosOfAdapter(int i) {
        return super.getPosOfAdapter(i) + topItemCount();
    }

    /**
     * Example with the debt/loan row shown (top count 2): position 2 maps to list index 0.
     */
    @Override
    public int getPosOfList(int i) {
        return i - topItemCount();
    }

    public final int topItemCount() {
        return isDebtLoanVisible() ? 2 : 1;
    }

    /**
     * An empty list shows only the top rows, with no footer. Otherwise one footer follows the
     * items, for example 2 top rows + 3 items + 1 = 6.
     */
    @Override
    public int getDataCount() {
        int count = this.stat2.getCount();

        return count == 0 ? topItemCount() : topItemCount() + count + 1;
    }

    /**
     * Position 1 is the debt/loan row only while that row is enabled; otherwise it goes to the
     * base lookup like any item position. That base lookup also yields the footer once the shifted
     * index reaches the item count: with 2 top rows and 3 items, position 5 maps to index 3.
     */
    @Override
    public int getOtherItemViewType(int i) {
        return i == 0 ? R.layout.item_asset_net : isDebtLoanPosition(i) ? R.layout.item_asset_debt_loan : (this.stat2.getCount() <= 0 || !isEndPosition(i)) ? super.getOtherItemViewType(i) : R.layout.item_asset_list_footer;
    }

    /**
     * Both summary rows receive the whole list with mode 0, and the footer is not bound.
     */
    @Override
    public void onBindOtherViewHolder(BaseAssetHolder<?> baseAssetHolder, int i) {
        int otherItemViewType = getOtherItemViewType(i);

        if (otherItemViewType != R.layout.item_asset_debt_loan) {
            if (otherItemViewType != R.layout.item_asset_net) {
                if (otherItemViewType != R.layout.item_asset_list_footer) {
                    super.onBindOtherViewHolder(baseAssetHolder, i);
                }
            } else {
                ((BaseAssetHolder) baseAssetHolder).onBind(this.stat2, 0);
            }
        } else {
            ((BaseAssetHolder) baseAssetHolder).onBind(this.stat2, 0);
        }
    }

    @Override
    public BaseAssetHolder<?> onCreateOtherViewHolder(ViewGroup viewGroup, int i) {
        BaseAssetHolder<?> assetAccountSimpleHolder;

        if (i != R.layout.item_asset_debt_loan) {
            if (i != R.layout.item_asset_net) {
                if (i != R.layout.item_asset_list_footer) {
                    assetAccountSimpleHolder = super.onCreateOtherViewHolder(viewGroup, i);
                } else {
                    View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, i);
                    assetAccountSimpleHolder = new SpacerHolder(viewGroup, i, inflateForHolder);
                }
            } else {
                View inflateForHolder2 = ViewAnimUtils.inflateForHolder(viewGroup, i);
                assetAccountSimpleHolder = new NetAssetHolder(inflateForHolder2);
            }
        } else {
            View inflateForHolder3 = ViewAnimUtils.inflateForHolder(viewGroup, i);
            assetAccountSimpleHolder = new DebtLoanItemHolder(inflateForHolder3);

        }


        return assetAccountSimpleHolder;
    }

    /**
     * Group rows always get the arrow, and account rows never get the card background.
     */
    public DebtLoanAdapter(AssetItemList assetItemList, boolean zShowHideToggle, AssetAccountHolder.DragCallback dragCallback) {
        super(assetItemList, false, zShowHideToggle, dragCallback, true);

        this.stat2 = assetItemList;
    }

    static final class SpacerHolder extends BaseAssetHolder<AssetListItem> {
        SpacerHolder(ViewGroup viewGroup, int i, View view) {
            super(view);
        }

        @Override
        protected void bind(AssetListItem arg1, int arg2) {
        }

    }
}
