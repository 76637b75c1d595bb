/*
 * Draws the full-size home-screen widget. onUpdate fetches the data and configs once and renders
 * every widget id with them. Each render fills today's and the month's spending plus a month
 * figure (balance or income, chosen by config), applies colours and the mask shape, alpha and
 * tint, and wires click intents. It then pushes the RemoteViews to the AppWidgetManager.
 */
package com.brarara.qianji.widget.full;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.WidgetInfo;
import com.brarara.qianji.widget.WidgetConfigs;
import com.brarara.qianji.widget.WidgetDataProvider;

import app.log.Logger;
import app.device.vendor.FunctionUtils;

import app.ui.dialog.ViewAnimUtils;

import v5.MiniWidgetHelper;

public class BaseFullWidget extends BaseWidgetProvider {
    /**
     * Builds a fresh RemoteViews for one widget id, so each update replaces the whole widget
     * state.
     */
    private void updateWidget(Context context, WidgetInfo widgetInfo, AppWidgetManager appWidgetManager, int appWidgetId) {
        // 0 when the month balance is shown, 1 when the month income is shown
        int monthClickType;
        if (context == null) {
            Logger.logger.d(this.tag, "updateWidget ERROR: context is NULL");
            return;
        }
        WidgetConfigs fullConfigs = WidgetDataProvider.getFullConfigs();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_full);
        // With null data, the amount texts keep their layout defaults, but tag colours, the mask
        // and clicks are still set.
        if (widgetInfo != null) {
            remoteViews.setTextViewText(R.id.txt_today, ViewAnimUtils.getMoneyStrForCommon(widgetInfo.todaySpend));
            remoteViews.setTextColor(R.id.txt_today, fullConfigs.textColor);
            // The txt_week view receives monthSpend.
            remoteViews.setTextViewText(R.id.txt_week, ViewAnimUtils.getMoneyStrForCommon(widgetInfo.monthSpend));
            remoteViews.setTextColor(R.id.txt_week, fullConfigs.textColor);
            // Example: with monthIncome 5000 and monthSpend 3200, balance mode shows 1800 with the
            // balance tag and click type 0; income mode shows 5000 with click type 1.
            if (fullConfigs.isShowYue()) {
                remoteViews.setTextViewText(R.id.txt_month, ViewAnimUtils.getMoneyStrForCommon(widgetInfo.monthIncome - widgetInfo.monthSpend));
                remoteViews.setTextViewText(R.id.txt_month_tag, FunctionUtils.getString(R.string.widget_month_yue));
                monthClickType = 0;
            } else {
                remoteViews.setTextViewText(R.id.txt_month, ViewAnimUtils.getMoneyStrForCommon(widgetInfo.monthIncome));
                remoteViews.setTextViewText(R.id.txt_month_tag, FunctionUtils.getString(R.string.widget_month_income));
                monthClickType = 1;
            }
            remoteViews.setTextColor(R.id.txt_month, fullConfigs.textColor);
        } else {
            // Null data falls back to click type 0.
            monthClickType = 0;
        }
        remoteViews.setTextColor(R.id.txt_today_tag, fullConfigs.descColor);
        remoteViews.setTextColor(R.id.txt_week_tag, fullConfigs.descColor);
        remoteViews.setTextColor(R.id.txt_month_tag, fullConfigs.descColor);
        // The mask image sets the corner shape; the same view is then tinted with bgColor and
        // given the configured alpha to form the background.
        if (fullConfigs.isRound()) {
            remoteViews.setInt(R.id.img_mask, "setImageResource", R.drawable.mask_round);
        } else {
            remoteViews.setInt(R.id.img_mask, "setImageResource", R.drawable.mask_normal);
        }
        remoteViews.setInt(R.id.img_mask, "setColorFilter", fullConfigs.bgColor);
        remoteViews.setInt(R.id.img_mask, "setAlpha", fullConfigs.alpha);
        MiniWidgetHelper miniWidgetHelper = MiniWidgetHelper.INSTANCE;
        // btn_i and line_center always open type 0. Only btn_income_spend follows the month figure
        // being shown.
        remoteViews.setOnClickPendingIntent(R.id.btn_i, miniWidgetHelper.getMiniWidgetPendingIntent(context, 0));
        remoteViews.setOnClickPendingIntent(R.id.line_center, miniWidgetHelper.getMiniWidgetPendingIntent(context, 0));
        remoteViews.setOnClickPendingIntent(R.id.btn_income_spend, miniWidgetHelper.getMiniWidgetPendingIntent(context, monthClickType));
        // Nothing is pushed when context is null, because that check returns earlier.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.logger.log(this.tag, "onUpdate: " + getClass().getSimpleName());
        // Fetched once per update, outside the loop, so all widget ids show the same data.
        WidgetInfo fullWidgetInfo = WidgetDataProvider.getFullWidgetInfo();
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, fullWidgetInfo, appWidgetManager, appWidgetId);
        }
    }
}
