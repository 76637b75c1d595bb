/*
 * Shows one sub category cell, its icon and name. The click listener is wrapped in ClickDelegate,
 * so a null listener is allowed.
 */
package com.brarara.qianji.ui.category.manage;

import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.view.CategoryIconView;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import me.zhanghai.android.materialprogressbar.R;

public final class SubCategoryViewHolder extends BaseViewHolder {
    private final TextView titleView;
    private final CategoryIconView iconView;

    public SubCategoryViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "itemView");
        // The ids come from the imported R class, so the inflated layout must contain views with
        // these ids.
        View findViewById = view.findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.text)");
        this.titleView = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.icon);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.icon)");
        this.iconView = (CategoryIconView) findViewById2;
    }

    /**
     * A null category returns early, leaving the previous icon, text and click listener in place.
     * z2 chooses the four-argument showCategory call over the three-argument one, and z is passed
     * to both; SubCategoryAdapter always passes false and true.
     */
    public final void bind(Category category, boolean z, boolean z2, View.OnClickListener onClickListener) {
        if (category == null) {
            return;
        }
        if (z2) {
            this.iconView.showCategory(category, z, false, false);
        } else {
            this.iconView.showCategory(category, z, false);
        }
        TextView textView = this.titleView;
        String name = category.getName();
        textView.setText(name);
        // A new ClickDelegate on each bind makes the cell forward clicks to the listener for the
        // category it now shows.
        this.itemView.setOnClickListener(new ClickDelegate(onClickListener));
    }
}
