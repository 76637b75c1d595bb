/*
 * Bundles an id, title, creation time and one RepeatRule, and moves between components as a
 * Parcelable. The Parcel constructor reads fields in the order writeToParcel writes them: id,
 * title, createTime, rule. The rule is written as a nested Parcelable, so its concrete subclass is
 * rebuilt through that subclass's CREATOR. checkSelf tests that a title and a rule are present,
 * and getRepeatText turns the rule's start time into a Chinese label.
 */
package com.brarara.qianji.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brarara.qianji.data.model.UnProguard;

import java.util.Calendar;

public class Reminder implements Parcelable, UnProguard {

    public static final int INVALIDATE_EVENT_ID = -1;

    private int id;
    private String title;
    private long createTime;

    private RepeatRule repeatRule;

    public Reminder() {
    }

    protected Reminder(Parcel in) {
        id = in.readInt();
        title = in.readString();
        createTime = in.readLong();
        // RepeatRule's class loader resolves the concrete subclass name stored in the parcel.
        repeatRule = in.readParcelable(RepeatRule.class.getClassLoader());
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    /**
     * Returns false for a null rule or for a null or empty title.
     */
    public boolean checkSelf() {
        return repeatRule != null && !TextUtils.isEmpty(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public RepeatRule getRepeatRule() {
        return repeatRule;
    }

    public String getRepeatText() {
        StringBuilder builder = new StringBuilder();
        // Needs a non-null repeatRule, which checkSelf tests. A monthly rule starting on the 15th
        // at 9:05 gives 每月15号 9:05 提醒, and a weekly rule gets no prefix before the time.
        long startTime = repeatRule.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);

        if (repeatRule.getType() == RepeatRule.DAILY) {
            builder.append("每天");
        } else if (repeatRule.getType() == RepeatRule.MONTHLY) {
            builder.append("每月").append(calendar.get(Calendar.DATE)).append("号");
        }
        int minute = calendar.get(Calendar.MINUTE);
        // Only the minute is zero-padded; the hour appears as 0 to 23 without padding.
        builder.append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(minute < 10 ? ("0" + minute) : minute).append(" 提醒");
        return builder.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRepeatRule(RepeatRule repeatRule) {
        this.repeatRule = repeatRule;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeLong(createTime);
        dest.writeParcelable(repeatRule, flags);
    }

    public static class ReminderBuilder {
        private int id;
        private String title;
        private RepeatRule repeatRule;

        public ReminderBuilder id(int id) {
            this.id = id;
            return this;
        }

        public ReminderBuilder title(String title) {
            this.title = title;
            return this;
        }

        public ReminderBuilder repeatRule(RepeatRule repeatRule) {
            this.repeatRule = repeatRule;
            return this;
        }

        public Reminder build() {
            // createTime is not set here and stays 0 until setCreateTime is called.
            Reminder reminder = new Reminder();
            reminder.setId(id);
            reminder.setTitle(title);
            reminder.setRepeatRule(repeatRule);
            return reminder;
        }
    }
}
