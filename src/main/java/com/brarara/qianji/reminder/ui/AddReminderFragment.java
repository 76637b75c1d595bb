package com.brarara.qianji.reminder.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.reminder.model.DailyRepeatRule;
import com.brarara.qianji.reminder.model.MonthlyRepeatRule;
import com.brarara.qianji.reminder.model.Reminder;
import com.brarara.qianji.reminder.model.RepeatRule;
import com.brarara.qianji.ui.fragment.BaseFragment;

import app.device.vendor.ToastUtils;
import kk.DateDialogs;
import kotlin.Unit;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Adds a reminder: a title, daily or monthly, and a time (and, monthly, a day). It becomes a
 * repeating calendar event with an alert, and is added to the stored reminder list.
 */
public class AddReminderFragment extends BaseFragment {

    public interface OnAddReminderListener {
        void onAddReminderSuccess(Reminder reminder);
    }

    private static final String CALENDAR_ACCOUNT = "qianji";

    private OnAddReminderListener listener;
    private int repeatType = RepeatRule.DAILY;
    private final Calendar time = Calendar.getInstance();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAddReminderListener) {
            listener = (OnAddReminderListener) context;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_add_reminder;
    }

    @Override
    public void initViews() {
        ReminderTypeSheet typeSheet = fview(R.id.reminder_type);
        typeSheet.setOnItemClickedListener(new ReminderTypeSheet.RepeatSelectedListener() {
            @Override
            public void onRepeatSelected(int type) {
                repeatType = type;
                refreshTime();
            }
        });
        fview(R.id.reminder_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialogs.buildChooseDateDialog(requireContext(), getChildFragmentManager(), true,
                        (year, month, day, hour, minute) -> {
                            time.set(year, month, day, hour, minute);
                            refreshTime();
                            return Unit.INSTANCE;
                        }, time, null, null, null);
            }
        });
        fview(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        refreshTime();
    }

    private void refreshTime() {
        String text = String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        if (repeatType == RepeatRule.MONTHLY) {
            text = time.get(Calendar.DAY_OF_MONTH) + " " + text;
        }
        ((TextView) fview(R.id.reminder_time)).setText(text);
    }

    private void save() {
        String title = ((EditText) fview(R.id.reminder_title_input)).getText().toString().trim();
        RepeatRule rule;
        if (repeatType == RepeatRule.MONTHLY) {
            rule = new MonthlyRepeatRule.MonthlyRepeatRuleBuilder().dateOfMonth(time.get(Calendar.DAY_OF_MONTH))
                    .hour(time.get(Calendar.HOUR_OF_DAY)).minute(time.get(Calendar.MINUTE)).build();
        } else {
            rule = new DailyRepeatRule.DailyRepeatRuleBuilder().hour(time.get(Calendar.HOUR_OF_DAY))
                    .minute(time.get(Calendar.MINUTE)).build();
        }
        Reminder reminder = new Reminder.ReminderBuilder().id(Reminder.INVALIDATE_EVENT_ID).title(title).repeatRule(rule).build();
        if (!reminder.checkSelf()) {
            ToastUtils.getInstance().show(R.string.alert_input_empty);
            return;
        }
        reminder.setCreateTime(System.currentTimeMillis());
        long eventId = insertEvent(requireContext().getContentResolver(), reminder);
        if (eventId < 0) {
            ToastUtils.getInstance().show(R.string.err_cannot_do_this_action);
            return;
        }
        reminder.setId((int) eventId);
        List<Reminder> list = ReminderListFragment.loadReminders();
        list.add(reminder);
        ReminderListFragment.saveReminders(list);
        if (listener != null) {
            listener.onAddReminderSuccess(reminder);
        }
    }

    /**
     * Inserts the repeating event and its alert; -1 when no calendar could be had or the insert
     * failed.
     */
    static long insertEvent(ContentResolver resolver, Reminder reminder) {
        long calendarId = findCalendarId(resolver);
        if (calendarId < 0) {
            return -1;
        }
        RepeatRule rule = reminder.getRepeatRule();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, reminder.getTitle());
        event.put(CalendarContract.Events.DTSTART, rule.getDTSTART());
        event.put(CalendarContract.Events.DURATION, rule.getDURATION());
        event.put(CalendarContract.Events.RRULE, rule.getRRULE());
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (uri == null) {
            return -1;
        }
        long eventId = ContentUris.parseId(uri);
        ContentValues alert = new ContentValues();
        alert.put(CalendarContract.Reminders.EVENT_ID, eventId);
        alert.put(CalendarContract.Reminders.MINUTES, 0);
        alert.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, alert);
        return eventId;
    }

    /**
     * The first visible calendar that takes events; when there is none, a local one is added.
     */
    private static long findCalendarId(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + "=1 AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, CALENDAR_ACCOUNT);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_ACCOUNT);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        Uri created = resolver.insert(uri, values);
        return created == null ? -1 : ContentUris.parseId(created);
    }
}
