package com.brarara.qianji.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One feedback of the app's own feedback list (feedback/post, feedback/list): who sent it, its type
 * (1 manual, 2 complaint, 3 error, anything else a question), the text, when it was sent, and the
 * reply and its time once there is one.
 */
public class Feedback {
    @SerializedName("user")
    private User user;
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private String content;
    @SerializedName("time")
    private int timeInSec;
    @SerializedName("reply")
    private String replyContent;
    @SerializedName("replytime")
    private int replyTimeInSec;

    public User getUser() {
        return user;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getTimeInSec() {
        return timeInSec;
    }

    public boolean hasReply() {
        return !TextUtils.isEmpty(replyContent);
    }

    public String getReplyContent() {
        return replyContent;
    }

    public int getReplyTimeInSec() {
        return replyTimeInSec;
    }
}
