/*
 * Presenter contract: reload repeat tasks from the network or the local store.
 */
package com.brarara.qianji.repeat.repeattask.list;

import com.brarara.arc.mvp.base.XPresenter;

public interface RepeatTaskPresenter extends XPresenter<RepeatTaskView> {

    void refresh(boolean fromNetwork);

}
