package stat;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.filter.filters.BaseFilter;
import com.brarara.qianji.filter.filters.DateFilter;

/**
 * Loads the bills of one main filter (a category, an asset, tags, a tag group or a bill type) in
 * a date range for the single-filter statistics screen.
 */
public interface CategoryStatPresenter extends XPresenter<CategoryStatView> {

    /**
     * The bills come back through CategoryStatView.onGetData.
     */
    void refresh(BaseFilter<String> mainFilter, DateFilter dateFilter);

}
