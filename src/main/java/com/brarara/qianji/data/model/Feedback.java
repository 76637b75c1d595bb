package com.brarara.qianji.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the legacy feedback list (feedback/list) and the reply to feedback/post, read with
 * Gson. type is the one the user picked when posting (1-4); time is in seconds.
 */
public class Feedback {
    @SerializedName("user")
    private User user;
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private String content;
    @SerializedName("time")
    private int time;
    @SerializedName("reply")
    private String reply;

    public Feedback() {
    }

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
        return time;
    }

    public boolean hasReply() {
        return !TextUtils.isEmpty(reply);
    }

    public String getReplyContent() {
        return reply;
    }
}
