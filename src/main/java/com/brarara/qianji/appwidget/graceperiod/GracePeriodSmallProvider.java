/*
 * Draws the small grace-period widget. It loads the grace-period list and shows one of three
 * states: a lock tip for non-VIP users, an empty tip, or up to three rows drawn by renderRow.
 * Unlike the medium widget, there is no threshold. The guide button is shown in all three
 * branches, and the user avatar loads whenever someone is logged in. onUpdate and
 * onMIUIIdConfigChanged both call updateGracePeriodSmallWidget with the provider's platform code,
 * and the title bar tap opens the grace_period page.
 */
package com.brarara.qianji.appwidget.graceperiod;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.brarara.qianji.R;
import com.brarara.qianji.appwidget.AppWidgetClickReceiverAct;
import com.brarara.qianji.appwidget.AppWidgetPendingIntentHelper;
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.data.model.User;

import com.brarara.qianji.app.account.AccountManager;

import credit.GracePeriodItem;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.request.target.AppWidgetTarget;

import java.util.List;

import graceperiodwidget.GracePeriodBaseProvider;

public class GracePeriodSmallProvider extends GracePeriodBaseProvider {

    // Bit 0x200 of the mask selects the default divider id (-1)
    public static void renderRow$default(GracePeriodSmallProvider gracePeriodSmallProvider, Context context, List list, int index, RemoteViews remoteViews, int containerId, int iconId, int nameId, int dayId, int appWidgetId, Integer dividerId, int mask, Object marker) {
        // A non-null marker means a super call with default arguments, which is rejected.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: renderRow");
        }
        // With bit 512 set, the divider becomes the non-null id -1 rather than null.
        gracePeriodSmallProvider.renderRow(context, list, index, remoteViews, containerId, iconId, nameId, dayId, appWidgetId, (mask & 512) != 0 ? Integer.valueOf(-1) : dividerId);
    }

    public final void renderRow(Context context, List<? extends GracePeriodItem> list, int index, RemoteViews remoteViews, int containerId, int iconId, int nameId, int dayId, int appWidgetId, Integer dividerId) {
        // Any index past the end hides the row and its divider with GONE, giving no spacing. For
        // example, with two items row index 2 collapses, and with one item indices 1 and 2 both
        // collapse, unlike the medium widget, which keeps row 1 INVISIBLE.
        if (index >= list.size()) {
            remoteViews.setViewVisibility(containerId, View.GONE);
            if (dividerId != null) {
                remoteViews.setViewVisibility(dividerId.intValue(), View.GONE);
                return;
            }
            return;
        }
        remoteViews.setViewVisibility(containerId, View.VISIBLE);
        if (dividerId != null) {
            remoteViews.setViewVisibility(dividerId.intValue(), View.VISIBLE);
        }
        // The bounds check above guarantees index < size here, so get cannot throw.
        GracePeriodItem gracePeriodItem = list.get(index);
        remoteViews.setTextViewText(nameId, gracePeriodItem.getAsset().getName());
        // The day count gets the suffix 天; for example, 7 becomes "7天".
        remoteViews.setTextViewText(dayId, gracePeriodItem.getCurrent() + "天");
        String icon = gracePeriodItem.getAsset().getIcon();
        // A null or empty icon skips loading, so the icon view keeps its layout image.
        if (icon == null || icon.length() <= 0) {
            return;
        }
        // Glide pushes the circle-cropped icon to this widget id when it loads, or shows
        // ic_widget_asset_default on failure.
        AppWidgetTarget remoteViewsTarget = new AppWidgetTarget(context.getApplicationContext(), iconId, remoteViews, appWidgetId);
        Glide.with(context.getApplicationContext()).asBitmap().transform(new CircleCrop()).load(icon).error(R.drawable.ic_widget_asset_default).into(remoteViewsTarget);
    }

    public final void updateGracePeriodSmallWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int platform) {
        // A fresh layout is used on each update, so views not set below show their layout
        // defaults.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_grace_period_small);
        boolean vip = AccountManager.getInstance().isVip();
        List<GracePeriodItem> loadGracePeriodList = new AssetAccountDbHelper().loadGracePeriodList(false);
        // vg_lock_guide_btn is set VISIBLE in every branch; only the tip panels differ.
        if (!vip) {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, View.GONE);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, View.VISIBLE);
        } else if (loadGracePeriodList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, View.GONE);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, View.GONE);
            // Rows 0 and 1 pass real divider ids. Row 2 goes through the default helper with mask
            // 512 and gets divider -1.
            renderRow(context, loadGracePeriodList, 0, remoteViews, R.id.item1_container, R.id.item1_icon, R.id.item1_name, R.id.item1_day, appWidgetId, R.id.item1_divider);
            renderRow(context, loadGracePeriodList, 1, remoteViews, R.id.item2_container, R.id.item2_icon, R.id.item2_name, R.id.item2_day, appWidgetId, R.id.item2_divider);
            renderRow$default(this, context, loadGracePeriodList, 2, remoteViews, R.id.item3_container, R.id.item3_icon, R.id.item3_name, R.id.item3_day, appWidgetId, null, 512, null);
        }
        // The avatar load runs regardless of VIP status or list size, as long as a user is logged
        // in.
        User loginUser = AccountManager.getInstance().getLoginUser();
        if (loginUser != null) {
            AppWidgetTarget remoteViewsTarget = new AppWidgetTarget(context.getApplicationContext(), R.id.vg_guide_icon_container, remoteViews, appWidgetId);
            Glide.with(context.getApplicationContext()).asBitmap().transform(new CircleCrop()).load(loginUser.getAvatar()).into(remoteViewsTarget);
        }
        // Only the title bar is clickable, carrying the grace_period page id and platform.
        remoteViews.setOnClickPendingIntent(R.id.title_bar, AppWidgetPendingIntentHelper.INSTANCE.getCommonOpenPagePendingIntent(context, -1, -1, platform, AppWidgetClickReceiverAct.Companion.getGOTO_GRACE_PERIOD()));
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onMIUIIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
        // Redraws only when shouldUpdate is true; newWidgetId is the widget id.
        if (shouldUpdate) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateGracePeriodSmallWidget(context, appWidgetManager, newWidgetId, getPlatform(context));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array does nothing. Otherwise each widget id is rebuilt with its own
        // RemoteViews and database load.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                updateGracePeriodSmallWidget(context, appWidgetManager, appWidgetId, getPlatform(context));
            }
        }
    }

}
