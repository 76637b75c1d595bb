/*
 * View contract: receive a loaded installment list, null on failure, and whether refreshing ends.
 */
package com.brarara.qianji.repeat.installment.list;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Installment;

import java.util.List;

public interface InstallmentListView extends XView {

    void onGetData(List<? extends Installment> list,boolean finishRefresh);


}
