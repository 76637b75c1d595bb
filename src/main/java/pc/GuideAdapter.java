/*
 * Shows the asset record guide as fixed pages, each a pair of string resources giving a title and
 * a text. The pages come from a constant table, so the count never changes. Each page view is
 * stretched to fill the list in both directions, so one page takes the whole space.
 */
package pc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;

import app.ui.dialog.ViewAnimUtils;

/**
 * The pages of the asset record guide: a title and a text each.
 */
public class GuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each row holds the title resource first and the text resource second, and onBindViewHolder
     * reads them by those indexes.
     */
    private static final int[][] PAGES = {
            {R.string.asset_line_title, R.string.asset_record_guide_1},
            {R.string.balance_sheet, R.string.asset_record_guide_2},
            {R.string.edit, R.string.asset_record_guide_3}};

    @Override
    public int getItemCount() {
        return PAGES.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewAnimUtils.inflateForHolder(parent, R.layout.item_asset_record_row);
        // MATCH_PARENT in both directions makes each page as large as the list itself.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(PAGES[position][0]);
        ((TextView) holder.itemView.findViewById(R.id.content)).setText(PAGES[position][1]);
    }
}
