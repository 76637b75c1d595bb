/*
 * Feedback form with four mutually exclusive type chips, a text box, a send button and a
 * group-join shortcut. Send validates the trimmed text, locks the form while FeedbackApi posts it
 * with the logged-in user's id, then unlocks it; success also closes the host activity. The chosen
 * type lives in feedbackType and is sent as that number.
 */
package com.brarara.qianji.feedback;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.api.feedback.FeedbackApi;
import com.brarara.qianji.data.model.Feedback;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.base.view.ProgressButton;
import app.net.RequestListener;
import com.gartedor.free2017.b.a.HttpResult;
import com.gartedor.free2017.util.ClipboardUtils;
import app.device.vendor.ToastUtils;

public class PublishFeedbackFragment extends BaseFragment implements View.OnClickListener {

    // 1: bug, 2: advice, 3: ask, other values: other
    private int feedbackType = 2;

    private TextView typeBug;
    private TextView typeAdvice;
    private TextView typeAsk;
    private TextView typeOther;
    private EditText contentEdit;
    private ProgressButton sendButton;

    /**
     * Marks exactly one chip selected: 1, 2 and 3 map to bug, advice and ask, and any other value,
     * such as the 4 from the other chip, selects other.
     */
    private void selectFeedbackType(int type) {
        this.feedbackType = type;
        switch (this.feedbackType) {
            case 1:
                typeBug.setSelected(true);
                typeAdvice.setSelected(false);
                typeAsk.setSelected(false);
                typeOther.setSelected(false);
                break;

            case 2:
                typeBug.setSelected(false);
                typeAdvice.setSelected(true);
                typeAsk.setSelected(false);
                typeOther.setSelected(false);
                break;

            case 3:
                typeBug.setSelected(false);
                typeAdvice.setSelected(false);
                typeAsk.setSelected(true);
                typeOther.setSelected(false);
                break;

            default:
                typeBug.setSelected(false);
                typeAdvice.setSelected(false);
                typeAsk.setSelected(false);
                typeOther.setSelected(true);
                break;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.frag_publish_feedback;
    }

    @Override
    public void initViews() {
        // findView results are cast, so each id must point to a TextView, EditText or
        // ProgressButton in the layout.
        typeBug = (TextView) findView(R.id.publish_feedback_type_bug);
        typeAdvice = (TextView) findView(R.id.publish_feedback_type_advice);
        typeAsk = (TextView) findView(R.id.publish_feedback_type_ask);
        typeOther = (TextView) findView(R.id.publish_feedback_type_other);
        contentEdit = (EditText) findView(R.id.publish_feedback_et_content);
        sendButton = (ProgressButton) findView(R.id.publish_feedback_btn_send);

        typeBug.setOnClickListener(this);
        typeAdvice.setOnClickListener(this);
        typeAsk.setOnClickListener(this);
        typeOther.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        findView(R.id.publish_feedback_open_qq).setOnClickListener(this);

        // Runs after the views are bound, since selectFeedbackType touches them; with the default
        // of 2 the advice chip starts selected.
        selectFeedbackType(feedbackType);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all chips and buttons, dispatching on view id.
        switch (view.getId()) {
            case R.id.publish_feedback_type_bug:
                selectFeedbackType(1);
                break;
            case R.id.publish_feedback_type_advice:
                selectFeedbackType(2);
                break;
            case R.id.publish_feedback_type_ask:
                selectFeedbackType(3);
                break;
            case R.id.publish_feedback_type_other:
                selectFeedbackType(4);
                break;

            case R.id.publish_feedback_btn_send:
                publishFeedback();
                break;

            case R.id.publish_feedback_open_qq:
                ClipboardUtils.joinQQGroup(getContext());
                break;
        }
    }

    public void publishFeedback() {
        // Trimming means whitespace-only input is rejected like empty input, and focus returns to
        // the box.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showInfo("请输入反馈内容");
            contentEdit.requestFocus();
        } else {
            // The spinner and the disabled box stay until a callback calls resetSendState.
            sendButton.startProgress();
            contentEdit.setEnabled(false);
            sendFeedback(content, feedbackType);
        }
    }

    private void resetSendState() {
        sendButton.stopProgress();
        contentEdit.setEnabled(true);
    }

    private void sendFeedback(String content, int type) {
        RequestListener<HttpResult<Feedback>> httpCallback = new RequestListener<HttpResult<Feedback>>() {
            @Override
            public void onError(int errorCode, String error) {
                // On error the form is unlocked so the user can edit and resend.
                super.onError(errorCode, error);
                resetSendState();
            }

            @Override
            public void onFinish(HttpResult<Feedback> result) {
                super.onFinish(result);
                // On success the form is unlocked and the host activity closed.
                resetSendState();
                getActivity().finish();
            }
        };
        FeedbackApi api = new FeedbackApi();
        String userID = AccountManager.getInstance().getLoginUserID();
        // The request is handed to addRequest, with the type sent as the plain number from
        // feedbackType.
        addRequest(api.publishFeedback(userID, content, type, httpCallback));
    }
}
