/*
 * Loads pages of feedback through FeedbackApi and passes each result to the view with onGetList,
 * marking whether it came from a refresh or a load-more. Both paths share pageIndex: a refresh
 * resets it to 0, and every successful response advances it by one, so the next loadMore asks for
 * the following page. Errors leave pageIndex unchanged and report a null list with hasMore true,
 * so the same page can be requested again.
 */
package com.brarara.qianji.feedback.list;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.api.feedback.FeedbackApi;
import com.brarara.qianji.data.model.Feedback;
import com.brarara.qianji.mvp.BasePX;

import app.net.RequestListener;

class FeebackListPresenterImpl extends BasePX<FeedbackListView> implements FeedbackListPresenter {

    /**
     * Index of the next page to request; 0 is the first page.
     */
    private int pageIndex = 0;
    private final boolean isMyFeedbacks;

    FeebackListPresenterImpl(FeedbackListView feedbackListView, boolean isMine) {
        super(feedbackListView);
        this.isMyFeedbacks = isMine;
    }

    @Override
    public void loadMore() {
        RequestListener<ListResponse<Feedback>> listener = new RequestListener<ListResponse<Feedback>>() {
            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                if (view != null) {
                    // Reporting hasMore as true on failure keeps load-more available, so the user
                    // can retry the same pageIndex.
                    view.onGetList(null, false, true);
                }
            }

            @Override
            public void onFinish(ListResponse<Feedback> response) {
                super.onFinish(response);
                if (view != null) {
                    view.onGetList(response.getData(), false, response.hasmore());
                }
                // Advanced even when the view is null, so the page counter stays in step with the
                // pages already fetched.
                pageIndex++;
            }
        };
        addRequest(new FeedbackApi().list(pageIndex, isMyFeedbacks, listener));
    }

    @Override
    public void startRefresh() {
        // Reset before the request so that it asks for page 0. The increment in onFinish then
        // makes the next loadMore fetch page 1.
        pageIndex = 0;
        RequestListener<ListResponse<Feedback>> listener = new RequestListener<ListResponse<Feedback>>() {
            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                if (view != null) {
                    view.onGetList(null, true, true);
                }
            }

            @Override
            public void onFinish(ListResponse<Feedback> response) {
                super.onFinish(response);
                if (view != null) {
                    view.onGetList(response.getData(), true, response.hasmore());
                }
                pageIndex++;

            }
        };
        addRequest(new FeedbackApi().list(pageIndex, isMyFeedbacks, listener));
    }
}
