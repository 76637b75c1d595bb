/*
 * Data holder for one automatic-task log record, with Gson names mapping the JSON keys "billid",
 * "error", "from", "status", "time", "value" and "uid" onto its fields. The boxed _id is the local
 * database key, managed by AutoTaskLogDao. The 8-argument constructor takes fields in that DAO's
 * column order. The 3-argument constructor starts a log with status 0, which is neither ERROR nor
 * SUCCESS.
 */
package com.brarara.qianji.data.model;

import com.google.gson.annotations.SerializedName;

public class AutoTaskLog {
  /**
   * Values stored in status; the short constructor uses 0, so a log whose outcome was never set is
   * neither -1 nor 1.
   */
  public static final int ERROR = -1;
  public static final int SUCCESS = 1;
  @SerializedName("billid")
  private long billId;
  @SerializedName("error")
  private String error;
  @SerializedName("from")
  private String from;
  @SerializedName("status")
  private int status;
  @SerializedName("time")
  private long time;
  @SerializedName("value")
  private String value;
  /**
   * Boxed so that null means "not yet stored"; AutoTaskLogDao.hasKey tests it and
   * updateKeyAfterInsert fills it with the new row id.
   */
  private Long _id;
  @SerializedName("uid")
  private String userid;

  /**
   * billId is left at 0, value, error and _id at null.
   */
  public AutoTaskLog(long time,String from,String userid){
    this.status=0;
    this.time=time;
    this.from=from;
    this.userid=userid;
  }
  public AutoTaskLog(){

  }

  public long getBillId() {
    return this.billId;
  }

  public String getError() {
    return this.error;
  }

  public String getFrom() {
    return this.from;
  }

  public int getStatus() {
    return this.status;
  }

  public long getTime() {
    return this.time;
  }

  public String getUserid() {
    return this.userid;
  }

  public String getValue() {
    return this.value;
  }

  public Long get_id() {
    return this._id;
  }

  public void setBillId(long billId) {
    this.billId = billId;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void set_id(Long id) {
    this._id = id;
  }

  /**
   * Parameter order follows the auto_task_log column order, which AutoTaskLogDao.readEntity relies
   * on.
   */
  public AutoTaskLog(Long id, String userid, long time, int status, String value, long billId, String from, String error) {
    this._id = id;
    this.userid = userid;
    this.time = time;
    this.status = status;
    this.value = value;
    this.billId = billId;
    this.from = from;
    this.error = error;
  }
}
