/*
 * A record of one error with a user id, numeric code, message, extra text and a millisecond
 * timestamp, stored with a nullable _id key. The Gson names code, extra, message, time and uid
 * apply when it is serialized to or from JSON.
 */
package com.brarara.qianji.data.model;

import com.google.gson.annotations.SerializedName;

public class ErrorLog {
    @SerializedName("code")
    private int code;
    @SerializedName("extra")
    private String extra;
    /**
     * Has no SerializedName, so Gson uses the field name _id itself.
     */
    private Long _id;
    @SerializedName("message")
    private String message;
    @SerializedName("time")
    private long time;
    @SerializedName("uid")
    private String userid;

    /**
     * The time is taken from System.currentTimeMillis, in milliseconds since the epoch. _id stays
     * null, marking a record that has not been stored yet.
     */
    public ErrorLog(String uid, int code, String message, String extra) {
        this.userid = uid;
        this.code = code;
        this.message = message;
        this.extra = extra;
        this.time = System.currentTimeMillis();
    }

    /**
     * Takes every field, including _id and time, so a stored record can be rebuilt exactly.
     */
    public ErrorLog(Long _id, String userid, long time, int code, String message,
            String extra) {
        this._id = _id;
        this.userid = userid;
        this.time = time;
        this.code = code;
        this.message = message;
        this.extra = extra;
    }

    public ErrorLog() {
    }

    public int getCode() {
        return this.code;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getMessage() {
        return this.message;
    }

    public long getTime() {
        return this.time;
    }

    public String getUserid() {
        return this.userid;
    }

    public Long get_id() {
        return this._id;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void set_id(Long id) {
        this._id = id;
    }

    /**
     * Leaves out _id and userid. A line looks like: code=5 time=1000 message=m  extra=e
     */
    @Override
    public String toString() {
        return "code=" + this.code + " time=" + this.time + " message=" + this.message + "  extra=" + this.extra;
    }
}
