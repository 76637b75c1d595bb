/*
 * Lets the user pick one of four feedback types, write text and send it through FeedbackApi.
 * Clicks from every type label, the submit button and two extra entries all arrive in onClick,
 * which either changes feedbackType or starts an action. submit2 checks the text and locks the
 * editor before submitFeedback sends the request. The request listener's onError or onFinish then
 * unlocks the editor, and onFinish also closes the host activity.
 */
package com.brarara.qianji.feedback.submit;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.device.vendor.ToastUtils;
import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.R;
import com.brarara.qianji.api.feedback.FeedbackApi;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.model.Feedback;
import com.brarara.qianji.feedback.list.FeedbackListActivity;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.base.view.ProgressButton;

public class PublishFeedbackFragment extends BaseFragment implements View.OnClickListener {

    private ProgressButton submitButton;
    private EditText contentEdit;

    private TextView typeOneView;
    private TextView typeTwoView;
    private TextView typeThreeView;
    private TextView typeFourView;

    /**
     * Selected type, 1 to 4. It starts at 2, and initViews pushes it into the labels, so type two
     * shows as chosen when the screen opens.
     */
    private int feedbackType = 2;

    /**
     * Undoes what submit2 does before sending. Both request callbacks call it, so after a failed
     * request the text can be edited and sent again.
     */
    private void resetSubmitState() {
        this.submitButton.stopProgress();
        this.contentEdit.setEnabled(true);
    }

    private void submit2() {
        // Leading and trailing whitespace is trimmed, so text made only of spaces counts as empty
        // and is rejected here.
        String content = this.contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast(R.string.please_input_feedback_first);
            this.contentEdit.requestFocus();
        } else {
            // Progress starts and editing stops before the request goes out, so the text can't
            // change while it is being sent; resetSubmitState reverses both.
            this.submitButton.startProgress();
            this.contentEdit.setEnabled(false);
            submitFeedback(content, this.feedbackType);
        }
    }

    /**
     * Stores v and marks exactly one label as selected. The values 1, 2 and 3 pick their own
     * label, and any other value, for example 0 or 5, falls to the fourth.
     */
    private void setFeedbackType(int v) {
        this.feedbackType = v;
        if (v == 1) {
            this.typeOneView.setSelected(true);
            this.typeTwoView.setSelected(false);
            this.typeThreeView.setSelected(false);
            this.typeFourView.setSelected(false);
        } else if (v == 2) {
            this.typeOneView.setSelected(false);
            this.typeTwoView.setSelected(true);
            this.typeThreeView.setSelected(false);
            this.typeFourView.setSelected(false);
        } else if (v == 3) {
            this.typeOneView.setSelected(false);
            this.typeTwoView.setSelected(false);
            this.typeThreeView.setSelected(true);
            this.typeFourView.setSelected(false);
        } else {
            this.typeOneView.setSelected(false);
            this.typeTwoView.setSelected(false);
            this.typeThreeView.setSelected(false);
            this.typeFourView.setSelected(true);
        }
    }

    @Override
    public void initViews() {
        this.typeOneView = fview(R.id.feedback_type_1_txt);
        this.typeTwoView = fview(R.id.feedback_type_2_txt);
        this.typeThreeView = fview(R.id.feedback_type_3_txt);
        this.typeFourView = fview(R.id.feedback_type_4_txt);
        this.contentEdit = fview(R.id.feedback_content_edit);
        this.submitButton = fview(R.id.feedback_submit_btn);

        this.typeOneView.setOnClickListener(this);
        this.typeTwoView.setOnClickListener(this);
        this.typeThreeView.setOnClickListener(this);
        this.typeFourView.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);

        // The join-group entry gets its listener and becomes visible only when RemoteConfig
        // supplies a non-empty group number. Otherwise it keeps the layout's visibility and has no
        // listener.
        if (!TextUtils.isEmpty(RemoteConfig.getQQGroupNum())) {
            setClickListener(R.id.feedback_join_group, this).setVisibility(View.VISIBLE);
        }
        setClickListener(R.id.feedback_mine_list, this);

        // Runs after the views are found, because setFeedbackType writes their selected state.
        setFeedbackType(this.feedbackType);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed falls to the empty default and does nothing.
        switch (v.getId()) {
            case R.id.feedback_join_group:
                AppHelper.joinQQGroup(getContext());
                return;
            case R.id.feedback_mine_list:
                launchActivity(FeedbackListActivity.class);
                return;
            case R.id.feedback_submit_btn:
                submit2();
                return;

            case R.id.feedback_type_1_txt:
                setFeedbackType(1);
                return;
            case R.id.feedback_type_2_txt:
                setFeedbackType(2);
                return;
            case R.id.feedback_type_3_txt:
                setFeedbackType(3);
                return;
            case R.id.feedback_type_4_txt:
                setFeedbackType(4);
                return;

            default:
        }
    }

    /**
     * Builds a listener for the request's two outcomes, then passes the request from
     * FeedbackApi.submit to addRequest. The request carries the logged-in user's id, the trimmed
     * content and the chosen type.
     */
    private void submitFeedback(String content, int type) {
        RequestListener<ValueResponse<Feedback>> resp = new RequestListener<ValueResponse<Feedback>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                PublishFeedbackFragment.this.resetSubmitState();
            }

            @Override
            public void onFinish(ValueResponse<Feedback> feedbackValueResponse) {
                super.onFinish(feedbackValueResponse);
                // Both outcomes unlock the form, but only success closes the activity, so after an
                // error the screen stays open with its text.
                PublishFeedbackFragment.this.resetSubmitState();
                PublishFeedbackFragment.this.getActivity().finish();
            }
        };
        String userId = AccountManager.getInstance().getLoginUserID();
        FeedbackApi feedbackApi = new FeedbackApi();
        this.addRequest(feedbackApi.submit(userId, content, type, resp));
    }

    @Override
    public int getLayout() {
        return R.layout.feedback_publish_item;
    }

}
