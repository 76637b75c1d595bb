/*
 * Lets the screen ask for a fresh first page or the next page.
 */
package com.brarara.qianji.feedback.list;

import com.brarara.arc.mvp.base.XPresenter;

public interface FeedbackListPresenter extends XPresenter<FeedbackListView> {

    void loadMore();

    void startRefresh();

}
