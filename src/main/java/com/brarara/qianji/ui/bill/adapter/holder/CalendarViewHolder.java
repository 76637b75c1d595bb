/*
 * Holds the main calendar layout and calendar view, and on bind fills the calendar with scheme
 * markers. updateSchemes builds a map of marked dates for the calendar view's current month and
 * hands the whole map to setSchemeDate in one call. Each marked date carries a DayStat inside an
 * income-colored scheme item. The getters and setters expose and replace the two views.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.statistics.bill.bean.DayStat;
import com.brarara.qianji.ui.view.calendarview.QJCalendarLayout;
import com.brarara.qianji.ui.view.calendarview.QJCalendarView;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CalendarViewHolder extends BaseViewHolder {

    private QJCalendarLayout calendarLayout;
    private QJCalendarView calendarView;

    public final QJCalendarLayout getCalendarLayout() {
        return this.calendarLayout;
    }

    public final void setCalendarLayout(QJCalendarLayout calendarLayout) {
        this.calendarLayout = calendarLayout;
    }

    public final QJCalendarView getCalendarView() {
        return this.calendarView;
    }

    public final void setCalendarView(QJCalendarView calendarView) {
        this.calendarView = calendarView;
    }

    /**
     * Sets the date, color and text, and clears the lunar text. It then attaches one scheme item
     * whose object is a DayStat. Income is set only on even days, so day 4 gets it and day 5 does
     * not. The datetime is the current time in milliseconds divided by 1000, which gives seconds.
     */
    private com.haibin.calendarview.Calendar createScheme(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar scheme = new com.haibin.calendarview.Calendar();
        scheme.setYear(year);
        scheme.setMonth(month);
        scheme.setDay(day);
        scheme.setSchemeColor(color);
        scheme.setScheme(text);
        scheme.setLunar((String) null);

        // placeholder stat data attached to the scheme
        DayStat dayStat=new DayStat();
        dayStat.setSpend(1234.23);
        if(day%2==0){
            dayStat.setIncome(100d);
        }

        Calendar cal= Calendar.getInstance();
        dayStat.setDatetime(cal.getTimeInMillis()/1000);

        com.haibin.calendarview.Calendar.Scheme item=new com.haibin.calendarview.Calendar.Scheme(ThemeColors.getIncomeColor(),"收入");
        item.setObj(dayStat);

        scheme.addScheme(item);

        return scheme;
    }

    public CalendarViewHolder(View itemView) {
        super(itemView);
        this.calendarLayout = (QJCalendarLayout) this.fview(R.id.main_calendar_layout);
        this.calendarView = (QJCalendarView) this.fview(R.id.main_calendar);
    }

    /**
     * Reads the year and month from the calendar view itself and sets a Calendar to day 1 of that
     * month to get the month's length. It then marks days 1 through length/2 using integer
     * division, so a 31-day month marks days 1 to 15 and a 28-day month marks days 1 to 14.
     */
    private void updateSchemes(int year,int month){
        int curYear=calendarView.getCurYear();
        int curMonth=calendarView.getCurMonth();

        Map<String, com.haibin.calendarview.Calendar> schemes=new HashMap<>();
        Calendar tempCal=Calendar.getInstance();
        tempCal.set(Calendar.YEAR,curYear);
        tempCal.set(Calendar.MONTH,curMonth);
        tempCal.set(Calendar.DAY_OF_MONTH,1);
        int maxDays=tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);

        for(int day=1;day<=maxDays/2;day++){
            com.haibin.calendarview.Calendar scheme=createScheme(curYear,curMonth,day,0xFF40db25,"");
            // Each scheme is keyed by its toString(), so a second scheme with the same string
            // would replace the first.
            String key=scheme.toString();
            schemes.put(key,scheme);
        }

        calendarView.setSchemeDate(schemes);
    }

    public final void bind(int year,int month,List<? extends DayStat> dayStatList) {
        updateSchemes(year,month);
    }

}
