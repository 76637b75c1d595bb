/*
 * Presenter for one repeat task's bill list. It gives the base pack presenter the task id, the
 * pack type "repeattask" and a time key unique to each task.
 */
package com.brarara.qianji.repeat.repeattask.billlist;

import com.brarara.qianji.repeat.billlist.BasePackBillListPresenterImpl;
import com.brarara.qianji.repeat.billlist.BillListPresenter;
import com.brarara.qianji.repeat.billlist.BillListView;

import kotlin.jvm.internal.Intrinsics;

public final class RepeatTaskBillListPresenterImpl extends BasePackBillListPresenterImpl implements BillListPresenter {
    private final long taskId;

    @Override
    protected String getTimeKey() {
        // Task 42 gives "repeat_task_bill_list_42", so every task has its own key.
        return "repeat_task_bill_list_" + this.taskId;
    }

    @Override
    protected String getPackType() {
        return "repeattask";
    }

    public RepeatTaskBillListPresenterImpl(BillListView billListView, long taskId) {
        super(billListView, taskId);
        // The null check runs after super(), so the base constructor has already received the
        // view.
        Intrinsics.checkParameterIsNotNull(billListView, "view");
        this.taskId = taskId;
    }
}
