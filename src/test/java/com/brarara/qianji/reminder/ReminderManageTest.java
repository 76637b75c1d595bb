/*
 * Grants the calendar permission through ReminderManageAct's own request button, then adds a
 * monthly reminder from the toolbar menu. It reads what the activity wrote through the shadowed
 * ContentResolver. The calendar query is answered by a cursor that always reports 7, so the single
 * Events insert must carry that calendar id, the title, a FREQ=MONTHLY rule and a ten-minute
 * duration. The list must then show the reminder with today's day of month, and deleting it must
 * remove exactly that event's URI.
 */
package com.brarara.qianji.reminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.reminder.ui.ReminderManageAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Job 38: with the calendar permission granted from its page, a monthly reminder added in
 * ReminderManageAct is one repeating event in the device's calendar, listed, and deleted with it.
 * (The screen's type sheet offers daily and monthly rules; nothing in it makes a weekly one.)
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderManageTest extends AppTest {

    @Test
    public void monthlyReminderWritesOneCalendarEventWithItsRuleAndIsDeletedWithIt() {
        logInNewUser(false);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ShadowContentResolver calendarProvider = shadowOf(resolver);
        // The device's one writable calendar, id 7.
        calendarProvider.setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                // Reporting a first row means the activity finds a calendar, and since getLong
                // returns 7 for any column, the id reads 7 wherever it sits.
                return true;
            }

            @Override
            public long getLong(int column) {
                return 7;
            }

            @Override
            public void close() {
            }
        });

        ReminderManageAct act = Robolectric.buildActivity(ReminderManageAct.class).setup().get();
        act.findViewById(R.id.btn_request_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR}, request.requestedPermissions);
        // Granting on the application makes later permission checks pass, while the callback alone
        // only reports the result to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling the main looper runs whatever the activity posted in response before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();

        AppTest.<Toolbar>view(act, R.id.activity_toolbar_id).getMenu().performIdentifierAction(R.id.menu_add_reminder, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AppTest.<EditText>view(act, R.id.reminder_title_input).setText("交房租");
        act.findViewById(R.id.reminder_repeat_monthly).performClick();
        act.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only inserts on the Events URI are kept, so writes to any other table are ignored.
        List<ContentValues> events = calendarProvider.getInsertStatements().stream()
                .filter(s -> s.getUri().equals(CalendarContract.Events.CONTENT_URI))
                .map(ShadowContentResolver.InsertStatement::getContentValues).collect(Collectors.toList());
        assertEquals(1, events.size());
        ContentValues event = events.get(0);
        assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("交房租", event.getAsString(CalendarContract.Events.TITLE));
        assertTrue(event.getAsString(CalendarContract.Events.RRULE).startsWith("FREQ=MONTHLY;"));
        // P600S is an RFC 5545 duration of 600 seconds, which is ten minutes.
        assertEquals("P600S", event.getAsString(CalendarContract.Events.DURATION));

        View root = act.getWindow().getDecorView();
        assertNotNull(textView(root, "交房租"));
        // The label uses today's day of month, so 每月15号 on the 15th, and the reminder repeats on
        // the day it was made.
        assertNotNull(textView(root, "每月" + Calendar.getInstance().get(Calendar.DATE) + "号"));

        act.findViewById(R.id.reminder_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the event's id is the first the resolver handed out
        assertEquals(List.of(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 1)), calendarProvider.getDeletedUris());
        assertNull(textView(root, "交房租"));
    }
}
