/*
 * Draws the medium grace-period widget. Each update loads the grace-period list from the database
 * and shows exactly one of three panels: a lock tip for non-VIP users, an empty tip for an empty
 * list, or up to three ranked rows filled by renderRow. A threshold check decides whether the
 * guide button, badge and user avatar appear. The title bar gets a tap intent for the grace_period
 * page before the RemoteViews are pushed. Both onUpdate and onMIUIIdConfigChanged go through the
 * $default helper, so they use a threshold of 3. Glide loads icons and the avatar later and pushes
 * them to the same widget id.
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
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.data.model.User;

import com.brarara.qianji.app.account.AccountManager;

import credit.GracePeriodItem;

import kotlin.collections.CollectionsKt;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.request.target.AppWidgetTarget;

import java.util.Calendar;
import java.util.List;

import graceperiodwidget.GracePeriodBaseProvider;

public class GracePeriodMediumProvider extends GracePeriodBaseProvider {

    // Bit 0x400 of the mask selects the default divider id (-1)
    public static void renderRow$default(GracePeriodMediumProvider gracePeriodMediumProvider, Context context, List list, int index, RemoteViews remoteViews, int containerId, int iconId, int nameId, int dayId, int descId, int appWidgetId, Integer dividerId, int mask, Object marker) {
        // A non-null marker means a super call with default arguments, which is rejected rather
        // than silently ignored.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: renderRow");
        }
        // With bit 1024 set, renderRow receives a non-null divider id of -1 instead of null, so it
        // still calls setViewVisibility with that id.
        gracePeriodMediumProvider.renderRow(context, list, index, remoteViews, containerId, iconId, nameId, dayId, descId, appWidgetId, (mask & 1024) != 0 ? Integer.valueOf(-1) : dividerId);
    }

    /**
     * Draws the row at index from the list into the given view ids; appWidgetId is the widget id used for async
     * icon updates. A missing item hides or blanks the row instead of drawing it.
     */
    public final void renderRow(Context context, List<? extends GracePeriodItem> list, int index, RemoteViews remoteViews, int containerId, int iconId, int nameId, int dayId, int descId, int appWidgetId, Integer dividerId) {
        String string;
        // getOrNull returns null for an index past the end instead of throwing, which routes short
        // lists into the hiding branch below.
        GracePeriodItem gracePeriodItem = CollectionsKt.getOrNull(list, index);
        if (gracePeriodItem == null) {
            // Rules for a missing row: with one item, row 1 becomes INVISIBLE so it keeps its
            // space, and row 2 becomes GONE. With two items, row 2 becomes GONE. With an empty
            // list the views are left as the layout has them, but the caller never renders rows in
            // that case.
            if (list.size() != 1) {
                if (list.size() == 2) {
                    remoteViews.setViewVisibility(containerId, View.GONE);
                    if (dividerId != null) {
                        remoteViews.setViewVisibility(dividerId.intValue(), View.GONE);
                        return;
                    }
                    return;
                }
                return;
            }
            if (index == 1) {
                remoteViews.setViewVisibility(containerId, View.INVISIBLE);
                if (dividerId != null) {
                    remoteViews.setViewVisibility(dividerId.intValue(), View.INVISIBLE);
                    return;
                }
                return;
            }
            remoteViews.setViewVisibility(containerId, View.GONE);
            if (dividerId != null) {
                remoteViews.setViewVisibility(dividerId.intValue(), View.GONE);
                return;
            }
            return;
        }
        // A present item always shows its row and, when given, its divider.
        remoteViews.setViewVisibility(containerId, View.VISIBLE);
        if (dividerId != null) {
            remoteViews.setViewVisibility(dividerId.intValue(), View.VISIBLE);
        }
        remoteViews.setTextViewText(nameId, gracePeriodItem.getAsset().getName());
        // The day count gets the suffix 天, so a current value of 12 becomes "12天".
        remoteViews.setTextViewText(dayId, gracePeriodItem.getCurrent() + "天");
        CreditInfo creditInfo = gracePeriodItem.getAsset().getCreditInfo();
        // Without credit info, the description view keeps whatever text the layout gives it.
        if (creditInfo != null) {
            int statedate = creditInfo.getStatedate();
            // Without a next pay date, only the statement day is
            // formatted. For example, statement day 5 and a pay date of the 25th give the
            // arguments "5" and "25".
            Calendar nextPayDate = CreditInfo.getNextPayDate(creditInfo);
            if (nextPayDate != null) {
                string = context.getString(R.string.grace_period_state_pay_day, String.valueOf(statedate), String.valueOf(nextPayDate.get(Calendar.DAY_OF_MONTH)));
            } else {
                string = context.getString(R.string.grace_period_state_day, String.valueOf(statedate));
            }
            remoteViews.setTextViewText(descId, string);
        }
        String icon = gracePeriodItem.getAsset().getIcon();
        // A null or empty icon skips the image load, so the icon view keeps its layout image.
        if (icon == null || icon.length() <= 0) {
            return;
        }
        // Glide loads the image asynchronously and the target pushes it to widget appWidgetId. If loading
        // fails, the error drawable is shown instead. The application context is used for both.
        AppWidgetTarget remoteViewsTarget = new AppWidgetTarget(context.getApplicationContext(), iconId, remoteViews, appWidgetId);
        Glide.with(context.getApplicationContext()).asBitmap().transform(new CircleCrop()).load(icon).error(R.drawable.ic_widget_asset_default).into(remoteViewsTarget);
    }

    public static void updateGracePeriodMediumWidget$default(GracePeriodMediumProvider gracePeriodMediumProvider, Context context, AppWidgetManager appWidgetManager, int appWidgetId, int platform, int threshold, int mask, Object marker) {
        // Same rejection of super calls with default arguments as in renderRow$default.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateGracePeriodMediumWidget");
        }
        // Mask bit 16 means threshold was left out and defaults to 3.
        if ((mask & 16) != 0) {
            threshold = 3;
        }
        gracePeriodMediumProvider.updateGracePeriodMediumWidget(context, appWidgetManager, appWidgetId, platform, threshold);
    }

    /**
     * When there are fewer grace items than threshold, the guide button, badge and avatar are shown. For example, with the default
     * of 3, a list of two items shows them.
     */
    public final void updateGracePeriodMediumWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int platform, int threshold) {
        // Each update starts from a fresh layout and is pushed whole, so any view not set here
        // shows its layout state, not the state from an earlier update.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_grace_period_medium);
        boolean vip = AccountManager.getInstance().isVip();
        // The list is loaded even for non-VIP users because its size still drives the threshold
        // check below.
        List<GracePeriodItem> loadGracePeriodList = new AssetAccountDbHelper().loadGracePeriodList(false);
        // The three branches set vg_ranks, vg_empty_tips and vg_lock_tips so that only one of them
        // is visible.
        if (!vip) {
            remoteViews.setViewVisibility(R.id.vg_empty_tips, View.GONE);
            remoteViews.setViewVisibility(R.id.vg_ranks, View.GONE);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, View.VISIBLE);
        } else if (loadGracePeriodList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.vg_ranks, View.GONE);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.vg_ranks, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, View.GONE);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, View.GONE);
            // Row 0 goes through the default helper with mask 1024 and gets divider -1. Rows 1 and
            // 2 pass their real divider ids, so those dividers hide along with their rows.
            renderRow$default(this, context, loadGracePeriodList, 0, remoteViews, R.id.item1_container, R.id.item1_icon, R.id.item1_name, R.id.item1_day, R.id.item1_desc, appWidgetId, null, 1024, null);
            renderRow(context, loadGracePeriodList, 1, remoteViews, R.id.item2_container, R.id.item2_icon, R.id.item2_name, R.id.item2_day, R.id.item2_desc, appWidgetId, Integer.valueOf(R.id.item2_divider));
            renderRow(context, loadGracePeriodList, 2, remoteViews, R.id.item3_container, R.id.item3_icon, R.id.item3_name, R.id.item3_day, R.id.item3_desc, appWidgetId, Integer.valueOf(R.id.item3_divider));
        }
        // The check runs for non-VIP users too. For example, a non-VIP user with no items has 0 <
        // 3, so the guide button and badge show next to the lock tip.
        if (loadGracePeriodList.size() < threshold) {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vg_badge, View.VISIBLE);
            User loginUser = AccountManager.getInstance().getLoginUser();
            // The avatar load needs a logged-in user; without one, the icon container keeps its
            // layout content.
            if (loginUser != null) {
                AppWidgetTarget remoteViewsTarget = new AppWidgetTarget(context.getApplicationContext(), R.id.vg_guide_icon_container, remoteViews, appWidgetId);
                Glide.with(context.getApplicationContext()).asBitmap().transform(new CircleCrop()).load(loginUser.getAvatar()).into(remoteViewsTarget);
            }
        } else {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, View.GONE);
            remoteViews.setViewVisibility(R.id.vg_badge, View.GONE);
        }
        // Only the title bar gets a tap intent, carrying the grace_period page id and platform.
        // Rows have no click handler here.
        remoteViews.setOnClickPendingIntent(R.id.title_bar, AppWidgetPendingIntentHelper.INSTANCE.getCommonOpenPagePendingIntent(context, -1, -1, platform, AppWidgetClickReceiverAct.Companion.getGOTO_GRACE_PERIOD()));
        // This pushes the text and visibility at once; Glide targets started above update the same
        // widget id again when their images arrive.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onMIUIIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
        // Redraws only when shouldUpdate is true; newWidgetId is the widget id passed on.
        if (shouldUpdate) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Passing 0 with mask 16 makes the helper replace the threshold with 3.
            updateGracePeriodMediumWidget$default(this, context, appWidgetManager, newWidgetId, getPlatform(context), 0, 16, null);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array does nothing. Otherwise each id is redrawn with its own RemoteViews and
        // database load.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                updateGracePeriodMediumWidget$default(this, context, appWidgetManager, appWidgetId, getPlatform(context), 0, 16, null);
            }
        }
    }

}
