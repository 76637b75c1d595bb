/*
 * Typed through XPresenter to LoginRecordView, whose onGetRecords and onDelete carry what refresh
 * and delete produce.
 */
package records;

import com.brarara.arc.mvp.base.XPresenter;

/**
 * Loads the devices the account logged in on and removes one of them; pos is handed back to the
 * view with the result.
 */
public interface LoginRecordPresenter extends XPresenter<LoginRecordView> {

    void refresh();

    void delete(long id, String deviceID, int pos);
}
