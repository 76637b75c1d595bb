/*
 * Declares the callbacks the presenter uses to deliver icons and save results.
 */
package com.brarara.qianji.ui.category.submit;

import com.brarara.arc.mvp.base.XView;

import java.util.List;

interface SubmitCateView extends XView {
    void onGetIcons(List<IconItem> list, boolean loadFinished);

    void onSaveFinished(boolean success);

    void startSave();
}
