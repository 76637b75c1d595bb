/*
 * Stores the per-book settings for the main list's daily statistics chart: how many recent days it
 * covers and which kind of data it plots. Reads check older keys that are not tied to a book
 * first, and fall back to a key built from the current book id. Each setter writes the book-scoped
 * key and deletes those older keys, so the first write moves the setting over for good. Keys are
 * built at call time, so switching books changes which stored values are returned.
 */
package com.brarara.qianji.bill.mainlist;

import lib.base.core.prefs.PrefUtils;

import com.brarara.qianji.book.manager.BookManager;

public final class DailyStatConfig {
    public static final DailyStatConfig INSTANCE = new DailyStatConfig();

    public static final int DAILY_STAT_TYPE_DEFAULT = 1;
    public static final int DAILY_STAT_TYPE_ALL = 2;//使用全部为统计数据
    public static final int DAILY_STAT_TYPE_JIEYUE = 3;//使用结余为统计数据

    /**
     * Marks the chart as hidden; loadWeeklyStat ignores any count of zero or below.
     */
    public static final int DAILY_STAT_HIDE = -1;
    public static final int DAILY_STAT_COUNT = 7;
    public static final int DAILY_STAT_COUNT_15 = 15;

    private DailyStatConfig() {

    }

    private String getDailyStatCountKey() {
        return "main_daily_stat_count_" + BookManager.getInstance().getCurrentBookId();
    }

    private String getDailyStatTypeKey() {
        return "main_daily_stat_type_" + BookManager.getInstance().getCurrentBookId();
    }

    public int getDailyStatType() {
        // This global key wins over the per-book key until setDailyStatType removes it.
        if (PrefUtils.hasKey("main_daily_stat_type")) {
            return PrefUtils.getInt("main_daily_stat_type",
                    DAILY_STAT_TYPE_DEFAULT);
        }
        return PrefUtils.getUserInt(getDailyStatTypeKey(), DAILY_STAT_TYPE_DEFAULT);
    }

    /**
     * 获取最后多少天的统计图，如果返回<= 0 则代表关闭最后多少天
     */
    public int getWeekStatDayCount() {
        /*
         * 如果之前存在旧的设置，则读取旧值
         * */
        if (PrefUtils.hasUserKey("show_main_daily_stat")) {
            // The older boolean setting maps true to 7 days and false to DAILY_STAT_HIDE, and it
            // wins over both count keys.
            boolean show = PrefUtils.getUserBoolean("show_main_daily_stat", true);
            if (!show) {
                return DAILY_STAT_HIDE;
            }
            return DAILY_STAT_COUNT;
        } else if (PrefUtils.hasUserKey("main_daily_stat_cout")) {
            return PrefUtils.getUserInt("main_daily_stat_cout", DAILY_STAT_COUNT);
        }
        return PrefUtils.getUserInt(getDailyStatCountKey(), DAILY_STAT_COUNT);
    }

    public void hideDailyStat() {
        setDailyStatDayCount(DAILY_STAT_HIDE);
    }

    public boolean showDailyStat() {
        // Only exactly -1 counts as hidden here, so a stored 0 still reports the chart as shown.
        return getWeekStatDayCount() != DAILY_STAT_HIDE;
    }

    public void setDailyStatDayCount(int count) {
        PrefUtils.putUser(getDailyStatCountKey(), count);
        // Removing both older keys lets later reads fall through to the book-scoped count just
        // written.
        PrefUtils.removeUserKey("main_daily_stat_cout");
        PrefUtils.removeUserKey("show_main_daily_stat");
    }

    public void setDailyStatType(int type) {
        PrefUtils.putUser(getDailyStatTypeKey(), type);
        PrefUtils.removeKey("main_daily_stat_type");
    }
}
