/*
 * Adapts an AssetItemList to a RecyclerView of account rows, group headers, debt/loan rows and
 * hidden-section rows, plus a trailing footer whenever the list has items. Each row's layout
 * resource id doubles as its view type. getOtherItemViewType asks the item for its layout,
 * onCreateOtherViewHolder picks the holder class for that id, and onBindOtherViewHolder binds by
 * the same id, casting group rows to AssetGroupHolder. These three methods must stay in step,
 * because a mismatch breaks that cast. The current mode (default, sort or hide) reaches every
 * bound holder, and changing it re-binds all rows.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;
import android.view.ViewGroup;

import app.ui.empty.EmptyItem;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.ui.adapter.BaseListAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class AssetListAdapter extends BaseListAdapter<BaseAssetHolder<?>> {

    /**
     * These values are passed as the int mode to every holder's bind. AssetAccountHolder shows its
     * drag handle only for MODE_EDIT_SORT.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_EDIT_HIDE = 2;
    public static final int MODE_EDIT_SORT = 1;

    public static final AdapterCompanion Companion = new AdapterCompanion(null);

    private int mode = 0;
    /**
     * The list given to the constructor, read on every count, type and bind call.
     */
    private final AssetItemList stat;
    /**
     * When true, every account row gets the card background, whatever its place in its group.
     */
    private final boolean topItemBackground;
    private boolean showHideToggle;
    private AssetAccountHolder.DragCallback dragListener;
    private boolean showArrow;

    /**
     * notifyDataSetChanged is needed because holders read the mode only when they are bound.
     * Without it, visible rows would keep their old drag handles.
     */
    private final void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Adds one footer slot after the items, but none for an empty list: 3 items give 4 positions,
     * and 0 items give 0.
     */
    @Override
    public int getDataCount() {
        int count = this.stat.getCount();
        return count > 0 ? count + 1 : count;
    }

    /**
     * Positions past the last item map to the footer layout. Every other position takes the item's
     * own layout id.
     */
    @Override
    public int getOtherItemViewType(int position) {
        int posOfList = getPosOfList(position);
        if (posOfList >= this.stat.getCount()) {
            return R.layout.item_asset_list_footer;
        }
        AssetListItem item = this.stat.getItem(posOfList);
        return item.getLayoutResId();

    }

    /**
     * Account rows get a background chosen on every bind: card when topItemBackground is set,
     * highlight for the last item of its group, normal otherwise. Setting it each time stops
     * recycled rows from keeping another row's background. Group rows also receive showArrow. Any
     * other layout, such as the footer, returns without binding. A null item at a bound position
     * throws NullPointerException.
     */
    @Override
    public void onBindOtherViewHolder(BaseAssetHolder<?> baseAssetHolder, int position) {
        int itemViewType = getOtherItemViewType(position);
        if (itemViewType != R.layout.item_asset_list && itemViewType != R.layout.item_asset_list_current) {
            if (itemViewType == R.layout.item_asset_list_group || itemViewType == R.layout.item_asset_list_group_closed) {
                AssetListItem item = this.stat.getItem(getPosOfList(position));
                AssetGroupHolder groupHolder = (AssetGroupHolder) baseAssetHolder;
                if (item != null) {
                    groupHolder.onBind(item, this.mode, this.showArrow);
                    return;
                } else {
                    throw new NullPointerException();
                }
            } else if (itemViewType != R.layout.item_asset_list_debtloan) {
                return;
            }
            AssetListItem item2 = this.stat.getItem(getPosOfList(position));
            BaseAssetHolder baseAssetHolder2 = baseAssetHolder;
            if (item2 != null) {
                baseAssetHolder2.onBind(item2, this.mode);
            } else {
                throw new NullPointerException();
            }

        } else {
            AssetListItem item3 = this.stat.getItem(getPosOfList(position));
            BaseAssetHolder baseAssetHolder3 = baseAssetHolder;
            if (item3 != null) {
                baseAssetHolder3.onBind(item3, this.mode);
                if (this.topItemBackground) {
                    baseAssetHolder.itemView.setBackgroundResource(R.drawable.bg_list_item_card);
                } else if (item3.isLastItemInGroup) {
                    baseAssetHolder.itemView.setBackgroundResource(R.drawable.bg_list_item_highlight);
                } else {
                    baseAssetHolder.itemView.setBackgroundResource(R.drawable.bg_list_item_normal);
                }
            } else {
                throw new NullPointerException();
            }
        }
    }

    /**
     * True in both sort mode and hide mode.
     */
    public final boolean isInEditMode() {
        return this.mode != 0;
    }

    public final void modelDefault() {
        setMode(0);
    }

    public final void modelHide() {
        setMode(2);
    }

    public final void modelSort() {
        setMode(1);
    }

    /**
     * Footer and null layouts share FooterHolder, and hidden layouts get DividerHolder; neither
     * binds anything. Any unmatched id falls back to AssetAccountSimpleHolder, which carries the
     * drag listener.
     */
    @Override
    public BaseAssetHolder<?> onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        BaseAssetHolder assetLoanViewHolder;
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        if (viewType != R.layout.item_asset_list_footer && viewType != R.layout.item_asset_list_null) {
            if (viewType == R.layout.item_asset_list_hidden) {
                assetLoanViewHolder = new DividerHolder(inflateForHolder, inflateForHolder);
            } else if (viewType == R.layout.item_asset_list_current) {
                assetLoanViewHolder = new AssetCreditViewHolder(inflateForHolder, this.dragListener);
            } else if (viewType == R.layout.item_asset_list_debtloan) {
                assetLoanViewHolder = new AssetLoanViewHolder(inflateForHolder, this.showHideToggle);
            } else if (viewType == R.layout.item_asset_list_group || viewType == R.layout.item_asset_list_group_closed) {
                assetLoanViewHolder = new AssetGroupHolder(inflateForHolder);
            } else {
                assetLoanViewHolder = new AssetAccountSimpleHolder(inflateForHolder, this.dragListener);
            }

            return (BaseAssetHolder) assetLoanViewHolder;
        }
        assetLoanViewHolder = new FooterHolder(inflateForHolder, inflateForHolder);
        return (BaseAssetHolder) assetLoanViewHolder;
    }

    /**
     * Asks the list to show or hide the group's children. Only when the returned value is greater
     * than position does it notify a changed range starting at position, passing that value as the
     * item count.
     */
    public final void toggleGroupVisible(AssetListItem assetListItem, int position) {
        int toggleGroupVisible = this.stat.toggleGroupVisible(assetListItem);
        if (toggleGroupVisible > position) {
            notifyItemRangeChanged(position, toggleGroupVisible);
        }
    }

    /**
     * Row with no data binding, used for hidden-section layouts. The first constructor argument is
     * ignored.
     */
    public static final class DividerHolder extends BaseAssetHolder<AssetListItem> {

        DividerHolder(View view, View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(AssetListItem arg1, int arg2) {
        }
    }

    public static final class FooterHolder extends BaseAssetHolder<AssetListItem> {

        FooterHolder(View view, View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(AssetListItem arg1, int arg2) {
        }

    }

    /**
     * The empty-state text mentions hidden accounts when the hide toggle is enabled.
     */
    public AssetListAdapter(AssetItemList assetItemList, boolean zFavoItem, boolean zShowHideToggle, AssetAccountHolder.DragCallback dragCallback, boolean zShowArrow) {

        this.stat = assetItemList;
        this.topItemBackground = zFavoItem;
        this.showHideToggle = zShowHideToggle;
        this.dragListener = dragCallback;
        this.showArrow = zShowArrow;
        setEmptyView(EmptyItem.createWithText((zShowHideToggle ? R.string.asset_list_empty_with_hidden : R.string.asset_list_empty)));
    }


    /**
     * Holds nothing. The public constructor only forwards a DefaultConstructorMarker to the
     * private one.
     */
    public static final class AdapterCompanion {

        private AdapterCompanion() {

        }

        public AdapterCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
