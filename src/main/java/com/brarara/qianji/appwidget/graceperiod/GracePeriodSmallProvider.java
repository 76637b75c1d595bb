package com.brarara.qianji.appwidget.graceperiod;

import android.appwidget.AppWidgetManager;
import android.content.Context;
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

/**
 * Compact three-row grace period widget showing only the name and day count.
 */
public class GracePeriodSmallProvider extends GracePeriodBaseProvider {

    // Bit 0x200 of the mask selects the default divider id (-1)
    public static void renderRow$default(GracePeriodSmallProvider gracePeriodSmallProvider, Context context, List list, int i10, RemoteViews remoteViews, int i11, int i12, int i13, int i14, int i15, Integer num, int i16, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: renderRow");
        }
        gracePeriodSmallProvider.renderRow(context, list, i10, remoteViews, i11, i12, i13, i14, i15, (i16 & 512) != 0 ? Integer.valueOf(-1) : num);
    }

    /**
     * Any index at or past the list end makes the row and its divider GONE. With one item, rows 2
     * and 3 both collapse, unlike the medium widget.
     */
    public final void renderRow(Context context, List<? extends GracePeriodItem> list, int i10, RemoteViews remoteViews, int i11, int i12, int i13, int i14, int i15, Integer num) {
        if (i10 >= list.size()) {
            remoteViews.setViewVisibility(i11, 8);
            if (num != null) {
                remoteViews.setViewVisibility(num.intValue(), 8);
                return;
            }
            return;
        }
        remoteViews.setViewVisibility(i11, 0);
        if (num != null) {
            remoteViews.setViewVisibility(num.intValue(), 0);
        }
        GracePeriodItem gracePeriodItem = list.get(i10);
        remoteViews.setTextViewText(i13, gracePeriodItem.getAsset().getName());
        remoteViews.setTextViewText(i14, gracePeriodItem.getCurrent() + "天");
        String icon = gracePeriodItem.getAsset().getIcon();
        if (icon == null || icon.length() <= 0) {
            return;
        }
        AppWidgetTarget remoteViewsTarget = new AppWidgetTarget(context.getApplicationContext(), i12, remoteViews, i15);
        Glide.with(context.getApplicationContext()).asBitmap().transform(new CircleCrop()).load(icon).error(R.drawable.ic_widget_asset_default).into(remoteViewsTarget);
    }

    public final void updateGracePeriodSmallWidget(Context context, AppWidgetManager appWidgetManager, int i10, int i11) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131493024);
        boolean vip = AccountManager.getInstance().isVip();
        List<GracePeriodItem> loadGracePeriodList = new AssetAccountDbHelper().loadGracePeriodList(false);
        // The guide button is visible in all three states: non-VIP, empty and filled.
        if (!vip) {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, 0);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, 8);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, 0);
        } else if (loadGracePeriodList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, 0);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, 0);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, 8);
        } else {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, 0);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, 8);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, 8);
            renderRow(context, loadGracePeriodList, 0, remoteViews, R.id.item1_container, R.id.item1_icon, R.id.item1_name, R.id.item1_day, i10, R.id.item1_divider);
            renderRow(context, loadGracePeriodList, 1, remoteViews, R.id.item2_container, R.id.item2_icon, R.id.item2_name, R.id.item2_day, i10, R.id.item2_divider);
            // The last row has no divider, so mask bit 512 selects the default.
            renderRow$default(this, context, loadGracePeriodList, 2, remoteViews, R.id.item3_container, R.id.item3_icon, R.id.item3_name, R.id.item3_day, i10, null, 512, null);
        }
        // The avatar is loaded whenever a user is logged in, whatever the VIP state or item count.
        User loginUser = AccountManager.getInstance().getLoginUser();
        if (loginUser != null) {
            AppWidgetTarget remoteViewsTarget = new AppWidgetTarget(context.getApplicationContext(), R.id.vg_guide_icon_container, remoteViews, i10);
            Glide.with(context.getApplicationContext()).asBitmap().transform(new CircleCrop()).load(loginUser.getAvatar()).into(remoteViewsTarget);
        }
        remoteViews.setOnClickPendingIntent(R.id.title_bar, AppWidgetPendingIntentHelper.INSTANCE.getCommonOpenPagePendingIntent(context, -1, -1, i11, AppWidgetClickReceiverAct.Companion.getGOTO_GRACE_PERIOD()));
        appWidgetManager.updateAppWidget(i10, remoteViews);
    }

    @Override
    public void onMIUIIdConfigChanged(Context context, int i10, int i11, boolean z10) {
        // Redraws only when the flag is true; i11 is the widget id.
        if (z10) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateGracePeriodSmallWidget(context, appWidgetManager, i11, getPlatform(context));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        // A null id array is ignored.
        if (iArr != null) {
            for (int i10 : iArr) {
                updateGracePeriodSmallWidget(context, appWidgetManager, i10, getPlatform(context));
            }
        }
    }

}
