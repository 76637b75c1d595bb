/*
 * View contract for delivering a repeat task list and saying whether refreshing may stop.
 */
package com.brarara.qianji.repeat.repeattask.list;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.RepeatTask;

import java.util.List;

public interface RepeatTaskView extends XView {

    void onGetData(List<? extends RepeatTask> data, boolean cancelRefresh);

}
