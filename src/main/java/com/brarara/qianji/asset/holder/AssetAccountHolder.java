/*
 * Binds one asset account row of the asset list: its circular icon, its name, an indicator view
 * for accounts not counted, its balance and, in sort mode, a drag handle. The constructor looks up
 * the row's views once. bind() then fills them from the item's account in a fixed order and wires
 * the drag handle to the DragCallback supplied by the adapter. Every view except the title is
 * null-checked before use, so layouts without an icon, indicator, money or handle view still bind.
 */
package com.brarara.qianji.asset.holder;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.ui.base.view.image.CircleImageView;

public class AssetAccountHolder extends BaseAssetHolder<AssetListItem> {

    /**
     * Set once by the constructor and may be null, in which case pressing the handle does nothing.
     */
    private DragCallback dragCallback;
    private final CircleImageView iconView;
    private TextView titleView;

    private View view;
    private TextView moneyView;
    private View dragView;

    /**
     * Loads the account icon through Glide, caching on disk with DiskCacheStrategy.ALL and
     * cropping it to a circle. Skipped when the layout has no icon view.
     */
    private final void loadIcon(AssetAccount account) {
        if (this.iconView != null) {
            View view = this.itemView;
            ((RequestBuilder) ((RequestBuilder) Glide.with(view.getContext())
                    .load(account.getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .circleCrop())
                    .into(this.iconView);
        }
    }

    /**
     * Sets the name and toggles the indicator view: GONE (8) when isIncount() is true, VISIBLE (0)
     * when it is false.
     */
    private final void bindTitle(AssetAccount account) {
        TextView textView = this.titleView;
        textView.setText(account.getName());
        View view = this.view;
        if (view != null) {
            view.setVisibility(account.isIncount() ? 8 : 0);
        }
    }

    private final void bindExtra(AssetAccount account) {

    }

    public final TextView getMoneyView$app_xiaomiRelease() {
        return this.moneyView;
    }


    public final TextView getTitleView$app_xiaomiRelease() {
        return this.titleView;
    }

    /**
     * Formats the balance through ViewAnimUtils.showMoney and does nothing for layouts without a
     * money view.
     */
    public void onSetMoney(AssetAccount assetAccount) {
        if (this.moneyView == null) {
            return;
        }
        ViewAnimUtils.showMoney(this.moneyView, assetAccount.getMoney());
    }

    public final void setMoneyView$app_xiaomiRelease(TextView textView) {
        this.moneyView = textView;
    }

    public final void setTitleView$app_xiaomiRelease(TextView textView) {
        this.titleView = textView;
    }

    /**
     * Returns the same view that bindTitle shows or hides.
     */
    protected final View getDividerView() {
        return this.view;
    }

    public AssetAccountHolder(View view, DragCallback dragCallback2) {
        super(view);
        this.dragCallback = dragCallback2;
        this.iconView = (CircleImageView) fview(R.id.asset_item_icon);
        this.titleView = (TextView) fview(R.id.asset_item_title);
        this.view = fview(R.id.asset_item_no_incount);
        this.moneyView = (TextView) fview(R.id.asset_item_money);
        this.dragView = fview(R.id.asset_item_drag);
    }

    /**
     * Items with no account leave the row untouched. Mode 1 is the adapter's MODE_EDIT_SORT: only
     * then is the drag handle shown, and a touch-down on it hands this holder to the callback.
     */
    @Override
    protected void bind(AssetListItem assetListItem, int i) {

        AssetAccount assetAccount = assetListItem.account;
        if (assetAccount == null) {
            return;
        }
        loadIcon(assetAccount);
        bindTitle(assetAccount);
        bindExtra(assetAccount);
        onSetMoney(assetAccount);
        View view = this.dragView;
        if (view != null) {
            view.setVisibility(i == 1 ? 0 : 8);
        }
        if (i == 1) {
            View view2 = this.dragView;
            view2.setVisibility(0);
            View view3 = this.dragView;
            // Only ACTION_DOWN (0) starts a drag. Returning false leaves the touch event
            // unconsumed.
            view3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent != null && motionEvent.getAction() == 0) {
                        AssetAccountHolder.DragCallback dragCallback = AssetAccountHolder.this.dragCallback;
                        if (dragCallback != null) {
                            dragCallback.onStartDrag(AssetAccountHolder.this);
                        }
                    }
                    return false;
                }
            });
        } else {
            // Other modes hide the handle and drop its listener, because a recycled holder may
            // still carry the listener set while it was in sort mode.
            View view4 = this.dragView;
            if (view4 != null) {
                view4.setVisibility(8);
            }
            View view5 = this.dragView;
            if (view5 != null) {
                view5.setOnTouchListener(null);
            }
        }
    }

    /**
     * Receives the holder whose drag handle was pressed.
     */
    public interface DragCallback {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
