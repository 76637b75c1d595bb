/*
 * Base for repeat rules. It stores the start time and type code and parcels both, in that order.
 * Each subclass supplies its type, its next start and its RFC 5545 recurrence string.
 */
package com.brarara.qianji.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarara.qianji.data.model.UnProguard;

public abstract class RepeatRule implements Parcelable, UnProguard {

    protected static final String TAG = RepeatRule.class.getSimpleName();

    // 每日
    public static final int DAILY = 1;
    // 每周
    public static final int WEEKLY = 2;
    // 每月
    public static final int MONTHLY = 3;

    protected long startTime;
    protected int type;

    public RepeatRule() {
        // Calls the subclass's getType during construction. This works because each subclass shown
        // returns a constant that needs none of its own fields.
        type = getType();
    }

    public RepeatRule(Parcel in) {
        startTime = in.readLong();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 重复事件开始时的一次时间
    abstract public long getDTSTART();

    public final String getDURATION() {
        // An ISO 8601 duration of 600 seconds, that is ten minutes, for every rule.
        return "P600S";
    }

    // 重复规则描述
    abstract public String getRRULE();

    public long getStartTime() {
        return startTime;
    }

    abstract public int getType();

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeInt(type);
    }
}
