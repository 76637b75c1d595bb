/*
 * Weekly repeat rule that parcels like the other rules and reports the WEEKLY type with a plain
 * weekly RFC 5545 recurrence.
 */
package com.brarara.qianji.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeeklyRepeatRule extends RepeatRule {

    public WeeklyRepeatRule(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<WeeklyRepeatRule> CREATOR = new Parcelable.Creator<WeeklyRepeatRule>() {
        @Override
        public WeeklyRepeatRule createFromParcel(Parcel in) {
            return new WeeklyRepeatRule(in);
        }

        @Override
        public WeeklyRepeatRule[] newArray(int size) {
            return new WeeklyRepeatRule[size];
        }
    };

    public WeeklyRepeatRule() {
    }

    @Override
    public long getDTSTART() {
        // TODO 每周
        return 0;
    }

    @Override
    public String getRRULE() {
        // Without BYDAY, RFC 5545 takes the weekday from the event's start.
        return "FREQ=WEEKLY;";
    }

    @Override
    public int getType() {
        return WEEKLY;
    }
}
