/*
 * Fills one feedback row. It loads the author's avatar with Glide as a circle, picks a label text
 * and background from the type code, and shows the post time. When there is a reply, it also shows
 * the reply text and its time. Reply visibility is set on every bind, because reused holders would
 * otherwise keep the previous row's state.
 */
package com.brarara.qianji.feedback.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.vendor.DateUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Feedback;
import com.brarara.qianji.data.model.User;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public class FeedbackViewHolder extends BaseViewHolder {

    private ImageView avatarView;
    private TextView replyView, typeView, timeView, contentView;
    private TextView replyTimeView;

    FeedbackViewHolder(View view) {
        super(view);
        avatarView = fview(R.id.avatar);
        typeView = fview(R.id.type);
        timeView = fview(R.id.time);
        contentView = fview(R.id.content);
        replyView = fview(R.id.reply);
        replyTimeView = fview(R.id.reply_time);
    }

    public void bind(Feedback feedback) {
        if (feedback == null) {
            return;
        }

        User user = feedback.getUser();
        // A feedback without a user loads an empty string instead of dereferencing null.
        String avatar = user != null ? user.getAvatar() : "";
        Glide.with(itemView.getContext())
                .load(avatar)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .circleCrop()
                .into(avatarView);

        // Codes 1, 2 and 3 get their own label and background; any other value, including 0, falls
        // to the default.
        switch (feedback.getType()) {
            case 1:
                typeView.setText(R.string.v2_32);
                typeView.setBackgroundResource(R.drawable.bg_feedback_type_manual);
                break;
            case 2:
                typeView.setText(R.string.v2_31);
                typeView.setBackgroundResource(R.drawable.bg_feedback_type_complaint);
                break;
            case 3:
                typeView.setText(R.string.v2_28);
                typeView.setBackgroundResource(R.drawable.bg_feedback_type_error);
                break;
            default:
                typeView.setText(R.string.v2_30);
                typeView.setBackgroundResource(R.drawable.bg_feedback_type_question);
        }
        // The time is in seconds and is widened to long before multiplying by 1000, so the product
        // cannot overflow int. For example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
        timeView.setText(DateUtils.formatTime(((long) feedback.getTimeInSec() * 1000), "MM-dd HH:mm"));

        contentView.setText(feedback.getContent());
        // Both reply views are set in each branch because holders are reused between rows.
        if (feedback.hasReply()) {
            replyView.setVisibility(View.VISIBLE);
            replyTimeView.setVisibility(View.VISIBLE);

            replyView.setText(feedback.getReplyContent());
            replyTimeView.setText(DateUtils.formatTime(((long) feedback.getReplyTimeInSec() * 1000), "MM-dd HH:mm"));
        } else {
            replyView.setVisibility(View.GONE);
            replyTimeView.setVisibility(View.GONE);
        }
    }
}
