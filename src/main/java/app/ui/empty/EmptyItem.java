/*
 * Describes the placeholder row a pull-to-refresh list shows when empty: it inflates a fixed
 * layout and fills its tips text view with a text resource, an optional top icon, an optional
 * colour and a click listener. The value -1 marks the icon and colour as unset.
 */
package app.ui.empty;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;

import app.base.ids.LayoutIds;
import app.base.ids.ViewIds;

public class EmptyItem implements EmptyView {

    private int iconRes = -1;
    /**
     * Passed straight to setText, so it must name a string resource.
     */
    private int textRes;
    private int textColorRes = -1;
    private View.OnClickListener clickListener;

    private EmptyItem() {
    }

    public static EmptyItem createWithText(int textRes) {
        EmptyItem item = new EmptyItem();
        item.textRes = textRes;
        return item;
    }

    public static EmptyItem createWithIconAndColor(int iconRes, int textRes, int textColorRes) {
        EmptyItem item = new EmptyItem();
        item.textRes = textRes;
        item.iconRes = iconRes;
        item.textColorRes = textColorRes;
        return item;
    }

    @Override
    public View getItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(LayoutIds.layout_empty_list_default, parent, false);
    }

    @Override
    public void onBindItemView(View view) {
        TextView tv_empty_tips = view.findViewById(ViewIds.tv_empty_tips);
        // The icon goes above the text, with no left, right or bottom drawable.
        if (this.iconRes != -1) {
            tv_empty_tips.setCompoundDrawablesWithIntrinsicBounds(0, this.iconRes, 0, 0);
        }

        tv_empty_tips.setText(this.textRes);

        if (textColorRes != -1)
            tv_empty_tips.setTextColor(view.getResources().getColor(this.textColorRes));

        // Applied even when null, replacing any listener the view had.
        view.setOnClickListener(this.clickListener);
    }

    public static class Builder {
        private int iconRes = -1;
        private int textRes;
        private int textColorRes = -1;
        private View.OnClickListener clickListener;

        public Builder setTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public EmptyItem build() {
            // The builder has no icon or colour setters, so both reach the item as -1 and only the
            // text and listener take effect.
            EmptyItem item = EmptyItem.createWithIconAndColor(iconRes, textRes, textColorRes);
            item.clickListener = clickListener;
            return item;
        }
    }
}
