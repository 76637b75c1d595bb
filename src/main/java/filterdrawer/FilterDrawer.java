/*
 * Fills the DrawerLayout's second child with one tappable row per preset date range and opens it.
 * Each tap closes the drawer and hands the Callback a DateFilter built by presetFilter. Start and
 * end are passed as null because a preset is not a month range. open rebuilds the rows each time
 * it runs, replacing whatever the panel held.
 */
package filterdrawer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brarara.qianji.filter.filters.DateFilter;

import java.util.Calendar;

/**
 * The side drawer of the asset trend (the DrawerLayout's second child): the preset ranges; a
 * chosen one goes to the callback and the drawer closes.
 */
public class FilterDrawer {

    public interface Callback {
        /**
         * start and end: a month range, when one was chosen instead of a preset.
         */
        void onCallback(DateFilter dateFilter, DateFilter start, DateFilter end);
    }

    /**
     * The order here is the row order in the drawer, and each flag also names its row through
     * DateFilter.getTitle.
     */
    private static final int[] FLAGS = {DateFilter.FLAG_LATEST_1_YEARS, DateFilter.FLAG_LATEST_2_YEARS,
            DateFilter.FLAG_THIS_3_YEARS, DateFilter.FLAG_ALL};

    private final DrawerLayout drawerLayout;
    private final Callback callback;

    public FilterDrawer(DrawerLayout drawerLayout, Callback callback) {
        this.drawerLayout = drawerLayout;
        this.callback = callback;
    }

    public void open() {
        // Child 1 is the panel that is filled and then opened below.
        ViewGroup panel = (ViewGroup) drawerLayout.getChildAt(1);
        Context context = panel.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int flag : FLAGS) {
            TextView item = new TextView(context);
            item.setText(DateFilter.getTitle(flag, context));
            item.setTextSize(16);
            // 16 dp in pixels: at density 2.0 this is 32 px on every side.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                drawerLayout.closeDrawer(panel);
                callback.onCallback(presetFilter(flag), null, null);
            });
            list.addView(item);
        }
        // Clearing first keeps repeated opens from stacking one list on another.
        panel.removeAllViews();
        panel.addView(list);
        drawerLayout.openDrawer(panel);
    }

    /**
     * All time, or the years before now that the preset names.
     */
    private static DateFilter presetFilter(int flag) {
        // FLAG_ALL gets its own filter, with no time range set here.
        if (flag == DateFilter.FLAG_ALL) {
            return DateFilter.newAllFilter();
        }
        Calendar start = Calendar.getInstance();
        // One or two years back for those two flags; any other flag, here FLAG_THIS_3_YEARS, goes
        // back three.
        start.add(Calendar.YEAR, flag == DateFilter.FLAG_LATEST_1_YEARS ? -1 : flag == DateFilter.FLAG_LATEST_2_YEARS ? -2 : -3);
        DateFilter filter = new DateFilter();
        // The range runs from that point to now, with the flag stored alongside it.
        filter.setTimeRangeFilter(start, Calendar.getInstance(), flag);
        return filter;
    }
}
