/*
 * Adapts the shared feedback list to the pull-to-refresh list. Every data row uses the
 * item_feedback layout, whose id also serves as the view type, and binding hands the entry at that
 * position to FeedbackViewHolder.bind.
 */
package com.brarara.qianji.feedback.list;

import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Feedback;
import com.brarara.qianji.ui.adapter.BaseListAdapter;

import java.util.List;

public final class FeedbackListAdapter extends BaseListAdapter<FeedbackViewHolder> {

    private final List<Feedback> feedbacks;

    /**
     * The cast only changes the element type. The same list object is stored, not copied, so the
     * activity's changes appear after it notifies the adapter.
     */
    public FeedbackListAdapter(List<? extends Feedback> feedbacks) {
        super(true);
        this.feedbacks = (List<Feedback>) feedbacks;
    }

    @Override
    public int getOtherItemViewType(int position) {
        // Returning the layout id as the view type lets onCreateOtherViewHolder inflate it
        // directly.
        return R.layout.item_feedback;
    }

    @Override
    public int getDataCount() {
        return feedbacks.size();
    }

    @Override
    public FeedbackViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        return new FeedbackViewHolder(ViewAnimUtils.inflateForHolder(viewGroup, viewType));
    }

    @Override
    public void onBindOtherViewHolder(FeedbackViewHolder feedbackViewHolder, int position) {
        Feedback feedback = feedbacks.get(position);
        if (feedbackViewHolder != null) {
            feedbackViewHolder.bind(feedback);
        }
    }
}
