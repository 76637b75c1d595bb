/*
 * Results reach the screen in two shapes: the whole record list, or a delete outcome paired with
 * its row position.
 */
package records;

import com.brarara.arc.mvp.base.XView;

import java.util.List;

/**
 * The login device screen as its presenter sees it.
 */
public interface LoginRecordView extends XView {

    /**
     * records is null when loading failed.
     */
    void onGetRecords(List<? extends LoginRecord> records);

    void onDelete(boolean isSuccess, int pos);
}
