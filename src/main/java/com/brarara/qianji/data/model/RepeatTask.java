/*
 * Carries a repeat task record as serialized by Gson: id, owner, times in seconds, type, count,
 * nested RepeatTaskData, status and pack id. It also moves between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, since a
 * Parcel stores no field names. The STATUS_ constants give named values for status.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RepeatTask implements Parcelable {

    /**
     * STATUS_OK is the only positive constant, and finished, expired and error are negative. A
     * check of status > 0 therefore matches STATUS_OK alone among these.
     */
    public static final int STATUS_SUSPEND = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_EXPIRED = -2;
    public static final int STATUS_FINISHED = -1;
    public static final int STATUS_ERROR = -3;

    /**
     * A boxed Long, so a task without an id can be told apart from one with id 0.
     */
    @SerializedName("id")
    private Long taskId;
    @SerializedName("userid")
    private String userid;
    @SerializedName("createtime")
    private long createtimeInSec;
    @SerializedName("updatetime")
    private long updateTimeInSec;
    /**
     * Starts at 0 only when the no-arg constructor is used; the full constructor always sets it.
     */
    @SerializedName("type")
    private int type = 0;
    @SerializedName("count")
    private int count;
    @SerializedName("data")
    private RepeatTaskData data;
    @SerializedName("status")
    private int status;
    @SerializedName("packid")
    private long packId;

    public RepeatTask() {
    }

    /**
     * Assigns every field directly, so taskId and data may be null here.
     */
    public RepeatTask(Long taskId, String userid, long createtimeInSec, long updateTimeInSec, int type, int count, RepeatTaskData data, int status, long packId) {
        this.taskId = taskId;
        this.userid = userid;
        this.createtimeInSec = createtimeInSec;
        this.updateTimeInSec = updateTimeInSec;
        this.type = type;
        this.count = count;
        this.data = data;
        this.status = status;
        this.packId = packId;
    }

    public int getCount() {
        return count;
    }

    public long getCreatetimeInSec() {
        return createtimeInSec;
    }

    public RepeatTaskData getData() {
        return data;
    }

    public long getPackId() {
        return packId;
    }

    public int getStatus() {
        return status;
    }

    public Long getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTimeInSec() {
        return updateTimeInSec;
    }

    public String getUserid() {
        return userid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreatetimeInSec(long createtimeInSec) {
        this.createtimeInSec = createtimeInSec;
    }

    public void setData(RepeatTaskData data) {
        this.data = data;
    }

    public void setPackId(long packId) {
        this.packId = packId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTimeInSec(long updateTimeInSec) {
        this.updateTimeInSec = updateTimeInSec;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte comes first because writeLong cannot carry null. For a null taskId only
        // the byte 0 is written; for id 42 the byte 1 is written, then the long 42.
        if (this.taskId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.taskId);
        }
        dest.writeString(this.userid);
        dest.writeLong(this.createtimeInSec);
        dest.writeLong(this.updateTimeInSec);
        dest.writeInt(this.type);
        dest.writeInt(this.count);
        // packId is written last, after status.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(this.status);
        dest.writeLong(this.packId);
    }

    protected RepeatTask(Parcel in) {
        // Mirrors the presence byte: 0 means no long follows. Reading a long in that case would
        // shift every later field.
        if (in.readByte() == 0) {
            this.taskId = null;
        } else {
            this.taskId = in.readLong();
        }
        this.userid = in.readString();
        this.createtimeInSec = in.readLong();
        this.updateTimeInSec = in.readLong();
        this.type = in.readInt();
        this.count = in.readInt();
        // RepeatTaskData is rebuilt with its own class loader; a null data field written by
        // writeParcelable comes back as null.
        this.data = in.readParcelable(RepeatTaskData.class.getClassLoader());
        this.status = in.readInt();
        this.packId = in.readLong();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild RepeatTask objects from a
     * Parcel.
     */
    public static final Creator<RepeatTask> CREATOR = new Creator<RepeatTask>() {
        @Override
        public RepeatTask createFromParcel(Parcel source) {
            return new RepeatTask(source);
        }

        @Override
        public RepeatTask[] newArray(int size) {
            return new RepeatTask[size];
        }
    };
}
