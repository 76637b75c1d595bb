/*
 * The screen side of the single-filter statistics, handed the loaded bills as one list.
 */
package stat;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

public interface CategoryStatView extends XView {

    void onGetData(List<Bill> bills);

}
