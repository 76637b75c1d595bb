/*
 * Receives each loaded page; a null list means the request failed.
 */
package com.brarara.qianji.feedback.list;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Feedback;

import java.util.List;

public interface FeedbackListView extends XView {

    void onGetList(List<Feedback> list, boolean isRefresh, boolean hasMore);

}
