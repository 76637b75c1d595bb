/*
 * Fills the full home-screen widget with today's spending, month spending and either the month
 * balance or month income, then wires its buttons to open the add-bill screen. onUpdate takes
 * figures from an in-memory cache, falling back to WidgetHelper, and calls updateWidget once per
 * widget id. updateWidget builds a RemoteViews from the appwidget_full layout and styles it with
 * text colors, mask shape, tint and alpha from WidgetHelper's configs. It then pushes the result
 * through AppWidgetManager.
 */
package com.brarara.qianji.widget.full;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.data.model.WidgetInfo;
import com.brarara.qianji.helper.MemoryCache;
import com.brarara.qianji.widget.WidgetConfigs;
import com.brarara.qianji.widget.WidgetHelper;

public class FullWidgetProvider
  extends BaseWidgetProvider {
  private void updateWidget(Context context, WidgetInfo widgetInfo, int appWidgetId) {
    if (context == null) {
      Logger.e(logTag, "updateWidget ERROR: context is NULL");
      return;
    }

    WidgetConfigs adapter = WidgetHelper.getFullConfigs();
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_full);
    // Bill type for the income/spend button: 1 when income is shown, 0 when the balance is shown
    // or there are no figures; the other two buttons always pass 0.
    int lunchBillTPye = 1;
    if (widgetInfo != null) {
      rv.setTextViewText(R.id.txt_today, ViewAnimUtils.getMoneyStr(widgetInfo.todaySpend));
      rv.setTextColor(R.id.txt_today, adapter.textColor);
      // The txt_week view is filled with monthSpend.
      rv.setTextViewText(R.id.txt_week, ViewAnimUtils.getMoneyStr(widgetInfo.monthSpend));
      rv.setTextColor(R.id.txt_week, adapter.textColor);
      if (adapter.isShowYue()) {
        // Balance is income minus spending, e.g. income 500 and spending 800 give -300, which gets
        // a "-" prefix before formatting.
        double d = widgetInfo.monthIncome - widgetInfo.monthSpend;
        StringBuilder builder = new StringBuilder();

        String prefix = "";
        if (d < 0) {
          prefix = "-";
        }

        builder.append(prefix);
        builder.append(ViewAnimUtils.getMoneyStr(d));

        rv.setTextViewText(R.id.txt_month, builder.toString());
        rv.setTextViewText(R.id.txt_month_tag, FunctionUtils.getString(R.string.widget_month_spend_label));
        lunchBillTPye = 0;
      } else {
        rv.setTextViewText(R.id.txt_month, ViewAnimUtils.getMoneyStr(widgetInfo.monthIncome));
        rv.setTextViewText(R.id.txt_month_tag, FunctionUtils.getString(R.string.widget_month_income_label));
      }
      rv.setTextColor(R.id.txt_month, adapter.textColor);
    } else {
      lunchBillTPye = 0;
    }

    rv.setTextColor(R.id.txt_today_tag, adapter.descColor);
    rv.setTextColor(R.id.txt_week_tag, adapter.descColor);
    rv.setTextColor(R.id.txt_month_tag, adapter.descColor);
    // RemoteViews invokes these ImageView methods by name: the mask drawable follows the round
    // setting, then it is tinted with bgColor and given the configured alpha.
    if (adapter.isRound()) {
      rv.setInt(R.id.img_mask, "setImageResource", R.drawable.widget_mask_round);
    } else {
      rv.setInt(R.id.img_mask, "setImageResource", R.drawable.widget_mask_normal);
    }
    rv.setInt(R.id.img_mask, "setColorFilter", adapter.bgColor);
    rv.setInt(R.id.img_mask, "setAlpha", adapter.alpha);

    rv.setOnClickPendingIntent(R.id.btn_i, buildClickIntent(context, 0));
    rv.setOnClickPendingIntent(R.id.line_center, buildClickIntent(context, 0));
    rv.setOnClickPendingIntent(R.id.btn_income_spend, buildClickIntent(context, lunchBillTPye));

    appWidgetManager.updateAppWidget(appWidgetId, rv);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    Logger.d(this.logTag, "onUpdate: " + getClass().getSimpleName());
    WidgetInfo widgetInfo;
    // The cached entry under "full_widget_info" wins and WidgetHelper is asked only when it is
    // absent; if both give null, no widget is updated.
    widgetInfo = (WidgetInfo) MemoryCache.Companion.get("full_widget_info");
    if (widgetInfo == null) {
      widgetInfo = WidgetHelper.getFullWidgetInfo();
    }
    if (widgetInfo != null) {
      int len = appWidgetIds.length;
      for (int i = 0; i < len; i++) {
        updateWidget(context, widgetInfo, appWidgetIds[i]);
      }
    }
  }

  private PendingIntent buildClickIntent(Context context, int billType) {
    Intent intent = new Intent(context, AddBillActivity.class);
    intent.putExtra("lunchedFrom", "launcherWidget");
    intent.putExtra("extra_bill_type", billType);
    // The request code is the bill type, so types 0 and 1 get separate PendingIntents; extras are
    // ignored when matching, so one shared code would let FLAG_UPDATE_CURRENT overwrite the bill
    // type.
    return PendingIntent.getActivity(context, billType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
