/*
 * Binds one feature row of the VIP page from a VipItem: an optional icon, a title, an optional
 * description, and an arrow shown only when the row has an id or url. Its click listener maps
 * known item ids to in-app screens and falls back to opening item.url in a web view, so a matched
 * id always wins over a url.
 */
package com.brarara.qianji.ui.user.vip.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;

import com.bumptech.glide.Glide;
import com.brarara.qianji.R;
import com.brarara.qianji.book.manager.BookManageAct;
import com.brarara.qianji.budget.BudgetManageAct;
import com.brarara.qianji.data.model.VipItem;
import com.brarara.qianji.repeat.RepeatHomeAct;
import com.brarara.qianji.theme.ThemesActivity;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class VipItemHolder extends BaseViewHolder {

    public VipItemHolder(View itemView) {
        super(itemView);
    }

    private ImageView iconView = (ImageView) fview(R.id.text_icon);
    private TextView titleView = (TextView) fview(R.id.text_title);
    private TextView descView = (TextView) fview(R.id.text_item_desc);
    private View arrowView = fview(R.id.text_arrow);

    public final void bind(final VipItem item) {
        if (!TextUtils.isEmpty(item.icon)) {
            Glide.with(itemView.getContext()).load(item.icon).into(iconView);
        }
        TextView textView = titleView;
        textView.setText(item.name);
        if (TextUtils.isEmpty(item.desc)) {
            TextView textView2 = descView;
            // The description takes no space when it is empty.
            textView2.setVisibility(View.GONE);
        } else {
            TextView textView3 = descView;
            textView3.setVisibility(View.VISIBLE);
            TextView textView4 = descView;
            textView4.setText(item.desc);
        }
        // no target to open: hide the arrow
        boolean hideArrow = true;
        if (!TextUtils.isEmpty(item.id) || !TextUtils.isEmpty(item.url)) {
            hideArrow = false;
        }
        View view = arrowView;
        // INVISIBLE, not GONE, keeps the arrow's space in the layout.
        view.setVisibility(hideArrow ? View.INVISIBLE : View.VISIBLE);
        // A new listener is set on each bind, replacing the one from the item this recycled row
        // showed before, and it captures the current item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Both book ids open the same book management screen.
                if ("multibook".equals(item.id) || "sharebook".equals(item.id)) {
                    view.getContext().startActivity(new Intent(view.getContext(), BookManageAct.class));
                } else if ("budget".equals(item.id)) {
                    view.getContext().startActivity(new Intent(view.getContext(), BudgetManageAct.class));
                } else if ("themes".equals(item.id)) {
                    view.getContext().startActivity(new Intent(view.getContext(), ThemesActivity.class));
                } else if ("advance_export".equals(item.id)) {
                    // Advanced export is opened through CommonFragActivity, keyed by its title
                    // string resource.
                    CommonFragActivity.start(itemView.getContext(), R.string.title_advance_export);
                } else if ("repeat_task".equals(item.id)) {
                    RepeatHomeAct.RepeatHomeCompanion companion = RepeatHomeAct.Companion;
                    Context context = view.getContext();
                    // RepeatHomeAct is started with 1 for repeat tasks and 0 for instalments.
                    companion.start(context, 1);
                } else if ("instalment".equals(item.id)) {
                    RepeatHomeAct.RepeatHomeCompanion companion = RepeatHomeAct.Companion;
                    Context context = view.getContext();
                    companion.start(context, 0);
                } else if (!TextUtils.isEmpty(item.url)) {
                    WebViewActivity.start(view.getContext(), item.url, null, FunctionUtils.getColor(R.color.theme));
                }
            }
        });
    }
}
