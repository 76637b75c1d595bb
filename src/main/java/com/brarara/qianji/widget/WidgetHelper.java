/*
 * Loads and saves the widget settings as JSON under one preference key, computes this month's
 * spend and income, and asks both widget providers to redraw. saveConfigs writes the JSON and then
 * calls update. update runs on a background thread: it first calls getFullWidgetInfo, which stores
 * fresh figures in MemoryCache under FULL_WIDGET_INFO, and only then sends the two update
 * broadcasts. This order means the cache is filled before either provider is told to redraw.
 */
package com.brarara.qianji.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.base.context.AppContextHolder;
import lib.base.core.prefs.PrefUtils;
import app.base.core.thread.ThreadUtils;

import com.google.gson.Gson;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.bill.group.DailyBillList;
import com.brarara.qianji.helper.MemoryCache;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.WidgetInfo;
import com.brarara.qianji.widget.core.LauncherWidgetPro4x1;
import com.brarara.qianji.widget.full.AppWidgetFull3x1;

import java.util.Calendar;
import java.util.List;

public class WidgetHelper {

  /**
   * Cache key under which getFullWidgetInfo stores the WidgetInfo it builds.
   */
  public static final String FULL_WIDGET_INFO = "full_widget_info";

  /**
   * Returns createDefault when nothing is stored, the string is empty, or Gson yields null. Fields
   * missing from stored JSON keep the no-argument constructor's values (radius 8, everything else
   * zero or false), not the createDefault ones.
   */
  public static WidgetConfigs getFullConfigs() {
    String json = PrefUtils.getString("launcher_widget_4x1_config", (String) null);
    if (!TextUtils.isEmpty(json)) {
      Gson gson = new Gson();
      WidgetConfigs configs = gson.fromJson(json, WidgetConfigs.class);
      if (configs != null) {
        return configs;
      }
    }
    return WidgetConfigs.createDefault();
  }

  public static WidgetInfo getFullWidgetInfo() {
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    // Calendar months are zero-based, so adding 1 gives the 1–12 month passed to
    // getBillListOfMonth.
    int currentMonth = calendar.get(Calendar.MONTH) + 1;

    BillRepository billRepository = new BillRepository();
    String userId = AccountManager.getInstance().getLoginUserID();
    List<Bill> bills = billRepository.getBillListOfMonth(currentYear, currentMonth, userId);
    DailyBillList dailyBillList = new DailyBillList(-1L);
    dailyBillList.setBillList(bills);

    WidgetInfo info =
        new WidgetInfo(
            dailyBillList.getTodaySpend(),
            dailyBillList.getTotalSpend(),
            dailyBillList.getTotalIncome());

    // The same object is cached and returned, so callers and cache readers see identical figures.
    MemoryCache.Companion.put(FULL_WIDGET_INFO, info);
    return info;
  }

  /**
   * The bill query and both broadcasts run off the calling thread. The try only covers scheduling
   * the task, so exceptions thrown inside the lambda don't reach this catch.
   */
  public static void update() {
    try {
      final Context context = AppContextHolder.getApplication();
      ThreadUtils.execute(
          () -> {
            getFullWidgetInfo();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Without a manager there are no widget ids to target, so nothing is broadcast.
            if (appWidgetManager == null) {
              return;
            }

            // The explicit class plus that provider's current widget ids means only this provider
            // receives ACTION_APPWIDGET_UPDATE, once for each of its placed widgets.
            Intent launcherUpdateIntent =
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setClass(context, LauncherWidgetPro4x1.class)
                    .putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        appWidgetManager.getAppWidgetIds(
                            new ComponentName(context, LauncherWidgetPro4x1.class)));
            context.sendBroadcast(launcherUpdateIntent);

            Intent fullUpdateIntent =
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setClass(context, AppWidgetFull3x1.class)
                    .putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        appWidgetManager.getAppWidgetIds(
                            new ComponentName(context, AppWidgetFull3x1.class)));
            context.sendBroadcast(fullUpdateIntent);
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes under the same key getFullConfigs reads, so saved settings come back through Gson on
   * the next load.
   */
  static void saveConfigs(WidgetConfigs configs) {
    Gson gson = new Gson();
    String json = gson.toJson(configs);
    PrefUtils.put("launcher_widget_4x1_config", (Object) json);

    // save and update
    update();
  }
}
