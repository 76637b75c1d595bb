/*
 * Bottom sheet showing an installment's preview. The caller supplies the installment and an
 * already built item list. initViews looks up the views, attaches a vertical RecyclerView backed
 * by PreviewListAdapter over that list, and then fills the header with the name and the money, fee
 * and combined totals. Views looked up by id are cached in a map, which is emptied when the view
 * is destroyed so that a recreated view starts fresh.
 */
package com.brarara.qianji.repeat.plan.preview.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.repeat.plan.preview.InstallmentCalculator;
import com.brarara.qianji.repeat.plan.preview.InstallmentItem;

import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class PreviewFragment extends BaseSheetFragment {
    /**
     * Lazily created cache from view id to view; it is cleared in onDestroyView.
     */
    private HashMap _$_findViewCache;
    private final Installment installment;
    private final List<InstallmentItem> itemList;
    private TextView nameText;
    private RecyclerView recyclerView;
    private TextView totalFeeText;
    private TextView totalMoneyText;
    private TextView totalText;

    /**
     * The list is displayed as given and is not recomputed here.
     */
    public PreviewFragment(Installment installment, List<InstallmentItem> itemList) {
        Intrinsics.checkNotNullParameter(installment, "install");
        Intrinsics.checkNotNullParameter(itemList, "itemList");
        this.installment = installment;
        this.itemList = itemList;
    }

    /**
     * Must run after initViews has looked up the views. Any view that is still null makes it throw
     * through Intrinsics.throwUninitializedPropertyAccessException.
     */
    private final void updateSummary() {
        TextView textView = this.nameText;
        if (textView != null) {
            textView.setText(this.installment.name);
            // The tip shows only when more items than the calculator's cap are passed in, e.g. 121
            // items with the cap at 120.
            fview(R.id.installment_preview_tip).setVisibility(this.itemList.size() > InstallmentCalculator.INSTANCE.getMAX_COUNT() ? View.VISIBLE : View.GONE);
            TextView textView2 = this.totalMoneyText;
            if (textView2 != null) {
                ViewAnimUtils.showMoney(textView2, this.installment.totalMoney);
                TextView textView3 = this.totalFeeText;
                if (textView3 != null) {
                    ViewAnimUtils.showMoney(textView3, this.installment.totalFee);
                    TextView textView4 = this.totalText;
                    if (textView4 != null) {
                        // Combined total is money plus fee, e.g. 1200 and 60 show as 1260.
                        ViewAnimUtils.showMoney(textView4, this.installment.totalMoney + this.installment.totalFee);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("totalText");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("totalFee");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("totalMoney");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("nameText");
            throw null;
        }
    }

    @Override // com.gartedor.free2017.view.sheet.BaseSheetFragment
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // com.gartedor.free2017.view.sheet.BaseSheetFragment
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public int getLayoutResId() {
        // The fragment's views come from this layout, so every id looked up by fview has to exist
        // in it.
        return R.layout.installment_preview_fragment;
    }

    @Override
    protected void initViews() {
        // The order matters: the text views must be assigned before updateSummary runs, or it
        // throws.
        super.initViews();
        this.nameText = fview(R.id.installment_item_name);
        // looked up without keeping the result
        fview(R.id.installment_preview_header);
        this.totalMoneyText = fview(R.id.installment_item_money);
        this.totalFeeText = fview(R.id.installment_item_fee);
        this.totalText = fview(R.id.installment_item_total);
        this.recyclerView = fview(R.id.rv);
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            // A vertical list that is not reversed, so period 1 is at the top.
            recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            RecyclerView recyclerView3 = this.recyclerView;
            if (recyclerView3 != null) {
                // The adapter gets the same list that updateSummary compares with the cap.
                recyclerView3.setAdapter(new PreviewListAdapter(this.installment, this.itemList));
                updateSummary();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rv");
        throw null;
    }

    @Override // com.gartedor.free2017.view.sheet.BaseSheetFragment
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache so views from the destroyed hierarchy are not handed out after the view
        // is recreated.
        _$_clearFindViewByIdCache();
    }
}
