/*
 * Plain mutable record of one crash: a row id, the user id, a time and the message, with a getter
 * and a setter for each.
 */
package com.brarara.qianji.data.model;

/**
 * One crash report kept in the "crash_log" table by CrashLogDao; _id stays null until stored.
 */
public class CrashLog {
    private Long _id;
    private String userid;
    private long time;
    private String message;

    /**
     * All four values are stored exactly as passed; nothing is checked or defaulted, so a null
     * userid or message stays null.
     */
    public CrashLog(Long _id, String userid, long time, String message) {
        this._id = _id;
        this.userid = userid;
        this.time = time;
        this.message = message;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
