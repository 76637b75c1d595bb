package com.brarara.qianji.appwidget.graceperiod;

import android.appwidget.AppWidgetManager;
import android.content.Context;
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

/**
 * Three-row grace period widget. Each row shows the asset name, the current day count, and its
 * statement and pay day text.
 */
public class GracePeriodMediumProvider extends GracePeriodBaseProvider {

    // Bit 0x400 of the mask selects the default divider id (-1)
    public static void renderRow$default(GracePeriodMediumProvider gracePeriodMediumProvider, Context context, List list, int i10, RemoteViews remoteViews, int i11, int i12, int i13, int i14, int i15, int i16, Integer num, int i17, Object obj) {
        // A non-null last argument only comes from a super call with defaults, which is rejected
        // here.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: renderRow");
        }
        gracePeriodMediumProvider.renderRow(context, list, i10, remoteViews, i11, i12, i13, i14, i15, i16, (i17 & 1024) != 0 ? Integer.valueOf(-1) : num);
    }

    /**
     * Draws row i10 from the list into the given view ids; i16 is the widget id used for async
     * icon updates. A missing item hides or blanks the row instead of drawing it.
     */
    public final void renderRow(Context context, List<? extends GracePeriodItem> list, int i10, RemoteViews remoteViews, int i11, int i12, int i13, int i14, int i15, int i16, Integer num) {
        String string;
        GracePeriodItem gracePeriodItem = (GracePeriodItem) CollectionsKt.getOrNull(list, i10);
        if (gracePeriodItem == null) {
            // The caller never passes an empty list. With one item, row 1 becomes INVISIBLE so it
            // keeps its space and row 2 becomes GONE. With two items, row 2 becomes GONE. Other
            // sizes leave visibility untouched.
            if (list.size() != 1) {
                if (list.size() == 2) {
                    remoteViews.setViewVisibility(i11, 8);
                    if (num != null) {
                        remoteViews.setViewVisibility(num.intValue(), 8);
                        return;
                    }
                    return;
                }
                return;
            }
            if (i10 == 1) {
                remoteViews.setViewVisibility(i11, 4);
                if (num != null) {
                    remoteViews.setViewVisibility(num.intValue(), 4);
                    return;
                }
                return;
            }
            remoteViews.setViewVisibility(i11, 8);
            if (num != null) {
                remoteViews.setViewVisibility(num.intValue(), 8);
                return;
            }
            return;
        }
        // Visibility is set explicitly so a row hidden by an earlier render of this layout is
        // shown again.
        remoteViews.setViewVisibility(i11, 0);
        if (num != null) {
            remoteViews.setViewVisibility(num.intValue(), 0);
        }
        remoteViews.setTextViewText(i13, gracePeriodItem.getAsset().getName());
        // The day count is shown with a literal 天 suffix.
        remoteViews.setTextViewText(i14, gracePeriodItem.getCurrent() + "天");
        CreditInfo creditInfo = gracePeriodItem.getAsset().getCreditInfo();
        // Without credit info, the description view keeps its layout text.
        if (creditInfo != null) {
            int statedate = creditInfo.getStatedate();
            // Field 5 is Calendar.DAY_OF_MONTH. Without a next pay date, only the statement day is
            // formatted. For example, statement day 5 and a pay date of the 25th give the
            // arguments "5" and "25".
            Calendar nextPayDate = CreditInfo.getNextPayDate(creditInfo);
            if (nextPayDate != null) {
                string = context.getString(R.string.grace_period_state_pay_day, String.valueOf(statedate), String.valueOf(nextPayDate.get(5)));
            } else {
                string = context.getString(R.string.grace_period_state_day, String.valueOf(statedate));
            }
            remoteViews.setTextViewText(i15, string);
        }
        String icon = gracePeriodItem.getAsset().getIcon();
        // A null or empty icon skips loading, so no icon request is made for this row.
        if (icon == null || icon.length() <= 0) {
            return;
        }
        // Glide loads the image asynchronously and the target pushes it to widget i16. If loading
        // fails, the error drawable is shown instead. The application context is used for both.
        AppWidgetTarget remoteViewsTarget = new AppWidgetTarget(context.getApplicationContext(), i12, remoteViews, i16);
        Glide.with(context.getApplicationContext()).asBitmap().transform(new CircleCrop()).load(icon).error(R.drawable.ic_widget_asset_default).into(remoteViewsTarget);
    }

    public static void updateGracePeriodMediumWidget$default(GracePeriodMediumProvider gracePeriodMediumProvider, Context context, AppWidgetManager appWidgetManager, int i10, int i11, int i12, int i13, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateGracePeriodMediumWidget");
        }
        // Mask bit 16 means i12 was left out and defaults to 3.
        if ((i13 & 16) != 0) {
            i12 = 3;
        }
        gracePeriodMediumProvider.updateGracePeriodMediumWidget(context, appWidgetManager, i10, i11, i12);
    }

    /**
     * i10 is the widget id, i11 the platform, and i12 a threshold. When there are fewer grace
     * items than i12, the guide button, badge and avatar are shown. For example, with the default
     * of 3, a list of two items shows them.
     */
    public final void updateGracePeriodMediumWidget(Context context, AppWidgetManager appWidgetManager, int i10, int i11, int i12) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131493023);
        boolean vip = AccountManager.getInstance().isVip();
        // The list is loaded even for non-VIP users because the threshold check below uses its
        // size.
        List<GracePeriodItem> loadGracePeriodList = new AssetAccountDbHelper().loadGracePeriodList(false);
        if (!vip) {
            remoteViews.setViewVisibility(R.id.vg_empty_tips, 8);
            remoteViews.setViewVisibility(R.id.vg_ranks, 8);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, 0);
        } else if (loadGracePeriodList.isEmpty()) {
            remoteViews.setViewVisibility(R.id.vg_ranks, 8);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, 0);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, 8);
        } else {
            remoteViews.setViewVisibility(R.id.vg_ranks, 0);
            remoteViews.setViewVisibility(R.id.vg_empty_tips, 8);
            remoteViews.setViewVisibility(R.id.vg_lock_tips, 8);
            // The first row has no divider, so the default path is used.
            renderRow$default(this, context, loadGracePeriodList, 0, remoteViews, R.id.item1_container, R.id.item1_icon, R.id.item1_name, R.id.item1_day, R.id.item1_desc, i10, null, 1024, null);
            renderRow(context, loadGracePeriodList, 1, remoteViews, R.id.item2_container, R.id.item2_icon, R.id.item2_name, R.id.item2_day, R.id.item2_desc, i10, Integer.valueOf(R.id.item2_divider));
            renderRow(context, loadGracePeriodList, 2, remoteViews, R.id.item3_container, R.id.item3_icon, R.id.item3_name, R.id.item3_day, R.id.item3_desc, i10, Integer.valueOf(R.id.item3_divider));
        }
        if (loadGracePeriodList.size() < i12) {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, 0);
            remoteViews.setViewVisibility(R.id.vg_badge, 0);
            User loginUser = AccountManager.getInstance().getLoginUser();
            if (loginUser != null) {
                AppWidgetTarget remoteViewsTarget = new AppWidgetTarget(context.getApplicationContext(), R.id.vg_guide_icon_container, remoteViews, i10);
                Glide.with(context.getApplicationContext()).asBitmap().transform(new CircleCrop()).load(loginUser.getAvatar()).into(remoteViewsTarget);
            }
        } else {
            remoteViews.setViewVisibility(R.id.vg_lock_guide_btn, 8);
            remoteViews.setViewVisibility(R.id.vg_badge, 8);
        }
        remoteViews.setOnClickPendingIntent(R.id.title_bar, AppWidgetPendingIntentHelper.INSTANCE.getCommonOpenPagePendingIntent(context, -1, -1, i11, AppWidgetClickReceiverAct.Companion.getGOTO_GRACE_PERIOD()));
        // Icons loaded by Glide arrive after this push and update the widget again through their
        // targets.
        appWidgetManager.updateAppWidget(i10, remoteViews);
    }

    @Override
    public void onMIUIIdConfigChanged(Context context, int i10, int i11, boolean z10) {
        // Redraws only when the flag is true; i11 is the widget id passed on.
        if (z10) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateGracePeriodMediumWidget$default(this, context, appWidgetManager, i11, getPlatform(context), 0, 16, null);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        // A null id array is ignored.
        if (iArr != null) {
            for (int i10 : iArr) {
                updateGracePeriodMediumWidget$default(this, context, appWidgetManager, i10, getPlatform(context), 0, 16, null);
            }
        }
    }

}
