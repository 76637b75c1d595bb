/*
 * Works out the dates on which a repeat task recurs and builds preview bills and display text for
 * it. A repeat rule is one of every N days, daily, chosen weekdays, chosen days of the month, or
 * chosen month-day dates of the year. getNextRepeatTime moves a Calendar to the next matching date
 * by changing and returning that same object. buildPreviewBills calls it in a loop to collect up
 * to 30 bills, stopping when the task's count or date end is reached. The only shared state is the
 * singleton and a static table of localized short weekday names.
 */
package com.brarara.qianji.repeat.preview;

import android.content.Context;

import app.base.context.AppContextHolder;
import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.ui.dialog.CollectionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.RepeatConfig;
import com.brarara.qianji.data.model.RepeatEnd;
import com.brarara.qianji.data.model.RepeatTask;
import com.brarara.qianji.data.model.RepeatTaskData;

import kotlin.text.StringsKt;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class RepeatCalculator {
   public static final RepeatCalculator INSTANCE = new RepeatCalculator();
   /**
    * Filled once, in the default locale, when the class loads; it is indexed by Calendar's weekday
    * constants, Sunday = 1 to Saturday = 7.
    */
   private static final String[] shortWeekNames = new DateFormatSymbols().getShortWeekdays();

   private RepeatCalculator() {
   }

   /**
    * Adds the first value as a number of days to the given calendar and returns that same
    * calendar; for example, values ["3"] move Jan 30 to Feb 2. Empty values or a non-numeric step
    * throw.
    */
   private final Calendar addStep(Calendar calendar, RepeatConfig repeat) {
      String step = repeat.getValues().get(0);
      calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(step));
      return calendar;
   }

   /**
    * Keeps the smallest chosen day after today for this month, and otherwise the smallest chosen
    * day up to today for next month. With today the 15th and values [5, 20, 10], the result is the
    * 20th. With today the 25th, the result is the 5th of the next month.
    */
   private final Calendar nextMonthDate(Calendar calendar, RepeatConfig repeat) {
      int today = calendar.get(Calendar.DAY_OF_MONTH);
      int laterDay = -1;
      int earlierDay = -1;
      for (String date : repeat.getValues()) {
         int day = Integer.parseInt(date);
         // A value equal to today counts as earlier, so the search always moves past the reference
         // day.
         if (today < day) {
            if (laterDay != -1) {
               day = Math.min(laterDay, day);
            }
            laterDay = day;
         } else if (today >= day) {
            if (earlierDay != -1) {
               day = Math.min(earlierDay, day);
            }
            earlierDay = day;
         }
      }

      Logger.d("", "-------下一次执行日期 large " + laterDay + " small=" + earlierDay);
      if (laterDay > 0) {
         calendar.set(Calendar.DAY_OF_MONTH, laterDay);
         return calendar;
      }
      if (earlierDay > 0) {
         calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
         calendar.set(Calendar.DAY_OF_MONTH, earlierDay);
         return calendar;
      }
      return null;
   }

   /**
    * Uses the same split as the month search. With today Wednesday (3) and values [1, 5], the
    * result moves +2 days to Friday. With values [1, 3], it moves 1 + (7 - 3) = 5 days to next
    * Monday.
    */
   private final Calendar nextWeekDate(Calendar calendar, RepeatConfig repeat) {
      // Calendar counts Sunday as 1; repeat values run Monday = 1 to Sunday = 7.
      int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
      int today;
      if (dayOfWeek == 1) {
         today = 7;
      } else {
         today = dayOfWeek - 1;
      }

      int laterDay = -1;
      int earlierDay = -1;
      for (String week : repeat.getValues()) {
         int day = Integer.parseInt(week);
         if (today < day) {
            if (laterDay != -1) {
               day = Math.min(laterDay, day);
            }
            laterDay = day;
         } else if (today >= day) {
            if (earlierDay != -1) {
               day = Math.min(earlierDay, day);
            }
            earlierDay = day;
         }
      }

      if (laterDay > 0) {
         calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + (laterDay - today));
         return calendar;
      }
      if (earlierDay > 0) {
         calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + (earlierDay + (7 - today)));
         return calendar;
      }
      return null;
   }

   private final Calendar nextYearDate(Calendar calendar, RepeatConfig repeat) {
      int month = calendar.get(Calendar.MONTH) + 1;
      int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
      Logger.d("RepeatTask", "getNextRepeatTimeForYear 參考日期 " + DateUtils.formatCalendar(calendar) + "  "
            + repeat.getValues().size());
      // Each value "month-day" is compared as month * 100 + day: the nearest one after the
      // reference day falls this year, failing that the earliest one falls next year.
      int today = month * 100 + dayOfMonth;
      int later = -1;
      int earlier = -1;
      for (String value : repeat.getValues()) {
         // "3-15" splits into ["3", "15"] and becomes 315. With today Apr 1 (401) and values
         // ["3-15", "12-25"], the result is Dec 25. From Dec 26, the result is Mar 15 of the next
         // year.
         List parts = StringsKt.split(value, new String[]{"-"}, false, 0);
         int date = Integer.parseInt((String) parts.get(0)) * 100 + Integer.parseInt((String) parts.get(1));
         if (today < date) {
            later = later == -1 ? date : Math.min(later, date);
         } else {
            earlier = earlier == -1 ? date : Math.min(earlier, date);
         }
      }

      // A Feb 29 value in a non-leap year rolls into March.
      if (later > 0) {
         // Calendar months are zero-based, hence the minus one.
         calendar.set(Calendar.MONTH, later / 100 - 1);
         calendar.set(Calendar.DAY_OF_MONTH, later % 100);
         return calendar;
      }
      if (earlier > 0) {
         calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
         calendar.set(Calendar.MONTH, earlier / 100 - 1);
         calendar.set(Calendar.DAY_OF_MONTH, earlier % 100);
         return calendar;
      }
      return null;
   }

   /**
    * Returns at most 30 bills, fewer when the end condition, an unmatched rule or an unsupported
    * task type stops the loop. A missing repeat rule throws NullPointerException unless the end is
    * already reached before the first step.
    */
   public final List<Bill> buildPreviewBills(RepeatTask task, AssetAccount fromAccount, AssetAccount toAccount) {
      ArrayList<Bill> bills = new ArrayList<>();
      // This one Calendar is mutated in place by every step and by bill creation.
      Calendar anchorDate = DateUtils.toCalendar(task.getData().getStartDate());
      boolean byStep = false;
      if (task.getData().getRepeat() != null) {
         byStep = "bystep".equals(task.getData().getRepeat().getType());
      }

      // Other repeat types search forward from the day before the start date so the start date itself can match.
      if (!byStep) {
         anchorDate.set(Calendar.DAY_OF_MONTH, anchorDate.get(Calendar.DAY_OF_MONTH) - 1);
      }

      RepeatConfig repeat = task.getData().getRepeat();
      for (int i = 0; i < 30; i++) {
         // The end is checked before advancing. A by-date end is checked again on the new date, so
         // no date after the end day is added.
         if (isEnded(anchorDate, task, bills.size())) {
            break;
         }

         // For a by-step rule, the first bill falls on the start date itself, and each later pass
         // adds the step.
         if (i != 0 || !byStep) {
            if (repeat == null) {
               throw new NullPointerException();
            }
            anchorDate = getNextRepeatTime(anchorDate, repeat);
            if (anchorDate == null) {
               // An unknown type, or values that match no date, end the preview with the bills
               // collected so far.
               return bills;
            }
            RepeatEnd end = task.getData().getEnd();
            if (end != null && end.byDate() && isAfterDay(anchorDate, DateUtils.toCalendar(end.date))) {
               break;
            }
         }

         Logger.d("RepeatTask", "下一个日期 " + DateUtils.formatCalendar(anchorDate));
         // createBill also writes the bill's hour and minute into anchorDate, so later end checks
         // compare a date that carries the bill time.
         Bill bill = createBill(anchorDate, task, fromAccount, toAccount);
         if (bill == null) {
            // Only transfer types and types 0, 1 and 5 produce a bill; any other type ends the
            // preview.
            break;
         }

         bills.add(bill);
         if (Logger.isDebug()) {
            Logger.d("RepeatTask", "账单日期 " + DateUtils.formatTime(bill.timeInSec * 1000L, "yyyy-MM-dd HH:mm:ss"));
         }
      }

      return bills;
   }

   /**
    * Returns null for a null config and "--" for a null or unknown type. Week values are shown as
    * localized short day names, and month and year values are shown as written, for example
    * "(1,15)".
    */
   public final String buildRepeatTaskConfigStr(RepeatConfig config) {
      if (config == null) {
         return null;
      }
      List<String> values = config.getValues();
      String type = config.getType();
      if (type != null) {
         switch (type) {
            case "bystep": {
               int step = -1;
               if (CollectionUtils.notEmpty(values)) {
                  // With no values, the step stays -1 and the text shows -1.
                  step = Integer.parseInt(values.get(0));
               }
               return AppContextHolder.getContext().getString(R.string.repeat_every_n_days, Integer.valueOf(step));
            }
            case "day":
               return FunctionUtils.getString(R.string.repeat_every_day);
            case "week":
               return FunctionUtils.getString(R.string.repeat_every_week) + joinWeekNames(values);
            case "year":
               return FunctionUtils.getString(R.string.repeat_every_year) + joinValues(values);
            case "month":
               return FunctionUtils.getString(R.string.repeat_every_month) + joinValues(values);
            default:
               break;
         }
      }
      return "--";
   }

   /**
    * For "bystep" and "day", the passed calendar is changed and returned; the other types delegate
    * to the search helpers above. Null means the type is unknown or no value gave a date.
    */
   public final Calendar getNextRepeatTime(Calendar anchorDate, RepeatConfig repeat) {
      String type = repeat.getType();
      if (type != null) {
         switch (type) {
            case "bystep":
               addStep(anchorDate, repeat);
               return anchorDate;
            case "day":
               // Day 32 of a month is normalized by Calendar into the next month.
               anchorDate.set(Calendar.DAY_OF_MONTH, anchorDate.get(Calendar.DAY_OF_MONTH) + 1);
               return anchorDate;
            case "week":
               return nextWeekDate(anchorDate, repeat);
            case "year":
               return nextYearDate(anchorDate, repeat);
            case "month":
               return nextMonthDate(anchorDate, repeat);
            default:
               break;
         }
      }
      return null;
   }

   /**
    * Gives the "never" text for a null end and the date or count text for those kinds; an end that
    * is neither gives null.
    */
   public final String getRepeatEndStr(Context context, RepeatEnd end) {
      return end == null ? context.getString(R.string.repeat_end_never)
            : end.byDate() ? context.getString(R.string.repeat_end_by_date, end.date)
            : end.byCount() ? context.getString(R.string.repeat_end_by_count, String.valueOf(end.count)) : null;
   }

   /**
    * Expects Calendar numbering, Sunday = 1; an index outside 0..7 throws.
    */
   public final String getShortWeeName(int weekOfDay) {
      return shortWeekNames[weekOfDay];
   }

   /**
    * Wraps the values in parentheses, separated by commas; a null or empty list gives an empty
    * builder.
    */
   private final StringBuilder joinValues(List<String> values) {
      StringBuilder builder = new StringBuilder();
      if (CollectionUtils.notEmpty(values)) {
         builder.append("(");
         int lastIndex = values.size() - 1;
         int index = 0;
         for (String value : values) {
            try {
               builder.append(value);
               if (index < lastIndex) {
                  builder.append(",");
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }
            index++;
         }
         builder.append(")");
      }
      return builder;
   }

   /**
    * Each value is converted from repeat numbering to Calendar numbering before the name lookup. A
    * value that fails to parse is printed and left out.
    */
   private final StringBuilder joinWeekNames(List<String> values) {
      StringBuilder builder = new StringBuilder();
      if (CollectionUtils.notEmpty(values)) {
         builder.append("(");
         int lastIndex = values.size() - 1;
         int index = 0;
         for (String value : values) {
            try {
               int calendarWeek = INSTANCE.mapRepeatWeek2CalendarWeek(Integer.parseInt(value));
               builder.append(shortWeekNames[calendarWeek]);
               if (index < lastIndex) {
                  builder.append(",");
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }
            index++;
         }
         builder.append(")");
      }
      return builder;
   }

   /**
    * A count end is reached once billCount is at least the count. A date end is reached once the
    * anchor instant is at or after the end instant, so the time of day counts here.
    */
   private final boolean isEnded(Calendar anchorDate, RepeatTask task, int billCount) {
      RepeatEnd end = task.getData().getEnd();
      if (end != null) {
         if (end.byCount() && billCount >= end.count) {
            return true;
         }
         if (end.byDate()) {
            Calendar endDate = DateUtils.toCalendar(end.date);
            if (anchorDate.getTimeInMillis() >= endDate.getTimeInMillis()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Compares calendar days only and ignores the time. A date on the end day itself is not after
    * it, so the end day can still get a bill.
    */
   private static boolean isAfterDay(Calendar date, Calendar end) {
      int year = date.get(Calendar.YEAR);
      int endYear = end.get(Calendar.YEAR);
      return year != endYear ? year > endYear : date.get(Calendar.DAY_OF_YEAR) > end.get(Calendar.DAY_OF_YEAR);
   }

   private final Bill createBill(Calendar calendar, RepeatTask task, AssetAccount fromAccount, AssetAccount toAccount) {
      int type = task.getType();
      if (Bill.isAllTransfer(type)) {
         return createTransferBill(calendar, task, fromAccount, toAccount);
      }
      if (type != 0 && type != 1 && type != 5) {
         return null;
      }
      return createNormalBill(calendar, task, fromAccount);
   }

   /**
    * Both accounts are required and a missing one throws; the fee comes from the task data.
    */
   private final Bill createTransferBill(Calendar calendar, RepeatTask task, AssetAccount fromAccount, AssetAccount toAccount) {
      Bill bill = createBaseBill(calendar, task);
      if (fromAccount == null) {
         throw new NullPointerException();
      }
      if (toAccount == null) {
         throw new NullPointerException();
      }
      bill.setTransferAsset(fromAccount, toAccount, task.getData().getFee());
      return bill;
   }

   /**
    * Sets only the hour and minute on the calendar, so seconds carry over from it, and timeInSec
    * drops the milliseconds. For example, "8:30" places the bill at 08:30 on the calendar's day.
    */
   private final Bill createBaseBill(Calendar calendar, RepeatTask task) {
      RepeatTaskData data = task.getData();
      int minute = 0;
      int hour;
      if (data.getTime() != null) {
         // Time is written as "hour:minute"; without one the bill falls at noon.
         List parts = StringsKt.split(data.getTime(), new String[]{":"}, false, 0);
         hour = Integer.parseInt((String) parts.get(0));
         minute = Integer.parseInt((String) parts.get(1));
      } else {
         hour = 12;
      }
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      Bill bill = new Bill();
      bill.setType(task.getType());
      bill.setRemark(data.getRemark());
      bill.timeInSec = calendar.getTimeInMillis() / 1000;
      bill.setMoney(data.getMoney());
      return bill;
   }

   private final Bill createNormalBill(Calendar calendar, RepeatTask task, AssetAccount account) {
      Bill bill = createBaseBill(calendar, task);
      bill.setCategory(task.getData().getCategory());
      // The source account's name goes into the bill, or null when there is no account.
      bill.setDescinfo(account != null ? account.getName() : null);
      return bill;
   }

   /**
    * Repeat weekdays run Monday = 1 to Sunday = 7. So 7 maps to 1 (Calendar Sunday) and 1 maps to
    * 2 (Calendar Monday).
    */
   public final int mapRepeatWeek2CalendarWeek(int week) {
      return week == 7 ? 1 : week + 1;
   }
}
