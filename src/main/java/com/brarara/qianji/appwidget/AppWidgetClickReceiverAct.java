/*
 * Runs as a short-lived trampoline screen for widget taps. It reads the page id extra and opens
 * the matching screen in a fresh task, then finishes itself. When PermitManager reports that a
 * permit is needed, it skips the page id and opens MainActivity. The Companion exposes the page id
 * strings and maps a page id to its display-name string resource. The static block sets those ids,
 * and both the Companion getters and onCreate compare against them.
 */
package com.brarara.qianji.appwidget;

import android.content.Intent;
import android.os.Bundle;

import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.budget.BudgetManageAct;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.ui.main.MainActivity;

import java.util.Objects;

import com.brarara.qianji.ui.base.BaseActivity;

import com.brarara.qianji.ui.permit.PermitManager;

public final class AppWidgetClickReceiverAct extends BaseActivity {

    /**
     * Shared holder for the page id getters and getPageNameResId; it holds no state of its own.
     */
    public static final Companion Companion = new Companion();
    public static final String GOTO_ADD;
    public static final String GOTO_BUDGET;
    public static final String GOTO_GRACE_PERIOD;
    public static final String GOTO_MAIN;
    public static final String GOTO_STAT;
    /**
     * Name of the Intent extra that onCreate reads to choose the target screen.
     */
    public static final String KEY_PAGE = "page_id";
    public static final String KEY_WIDGET_PLATFORM = "widget_platform";

    public static final class Companion {

        public Companion() {
        }

        public final String getGOTO_ADD() {
            return AppWidgetClickReceiverAct.GOTO_ADD;
        }

        public final String getGOTO_BUDGET() {
            return AppWidgetClickReceiverAct.GOTO_BUDGET;
        }

        public final String getGOTO_GRACE_PERIOD() {
            return AppWidgetClickReceiverAct.GOTO_GRACE_PERIOD;
        }

        public final String getGOTO_MAIN() {
            return AppWidgetClickReceiverAct.GOTO_MAIN;
        }

        public final String getGOTO_STAT() {
            return AppWidgetClickReceiverAct.GOTO_STAT;
        }

        /**
         * Checks the ids in the order add, stat, budget, grace_period, and falls back to the
         * main-page name. For example, "stat" gives widget_page_stat, while null or an unknown id
         * such as "xyz" gives widget_page_main.
         */
        public final int getPageNameResId(String pageId) {
            return Objects.equals(pageId, getGOTO_ADD()) ? com.brarara.qianji.R.string.widget_page_add : Objects.equals(pageId, getGOTO_STAT()) ? com.brarara.qianji.R.string.widget_page_stat : Objects.equals(pageId, getGOTO_BUDGET()) ? com.brarara.qianji.R.string.widget_page_budget : Objects.equals(pageId, getGOTO_GRACE_PERIOD()) ? com.brarara.qianji.R.string.widget_page_grace_period : com.brarara.qianji.R.string.widget_page_main;
        }
    }

    static {
        // These values are what the widget intents carry under page_id, so changing one breaks
        // matching for intents already pinned on home screens.
        GOTO_MAIN = "main";
        GOTO_ADD = "add";
        GOTO_STAT = "stat";
        GOTO_BUDGET = "budget";
        GOTO_GRACE_PERIOD = "grace_period";
    }

    /**
     * Copies any given extras and then tags the launch source. NEW_TASK together with CLEAR_TASK
     * makes the target the root of a new task, replacing whatever stack the app already had.
     */
    public final void startPage(Class<?> theClass, Bundle bundle) {
        Intent intent = new Intent(this, theClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("lunchedFrom", "launcherWidget");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Bit 2 of mask marks the bundle as left out, and it is replaced with null; the marker
     * argument is ignored.
     */
    public static void startPage$default(AppWidgetClickReceiverAct appWidgetClickReceiverAct, Class cls, Bundle bundle, int mask, Object marker) {
        if ((mask & 2) != 0) {
            bundle = null;
        }
        appWidgetClickReceiverAct.startPage(cls, bundle);
    }

    /** The screen shows nothing of its own before it finishes. */
    @Override
    public int getLayout() {
        return com.brarara.qianji.R.layout.empty_view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // While a permit is pending, the page id is ignored and MainActivity opens without extras.
        if (PermitManager.getInstance().needPermit()) {
            startPage$default(this, MainActivity.class, null, 2, null);
        } else {
            String stringExtra = getIntent().getStringExtra(KEY_PAGE);
            if (Objects.equals(stringExtra, GOTO_ADD)) {
                // All incoming extras are forwarded, including page_id itself.
                startPage(AddBillActivity.class, getIntent().getExtras());
            } else if (Objects.equals(stringExtra, GOTO_STAT)) {
                startPage(StatisticsActivity.class, getIntent().getExtras());
            } else if (Objects.equals(stringExtra, GOTO_BUDGET)) {
                startPage(BudgetManageAct.class, getIntent().getExtras());
            } else {
                // Any other value, including grace_period and a missing extra, opens MainActivity
                // without the incoming extras.
                startPage$default(this, MainActivity.class, null, 2, null);
            }
        }
        // Finishes on every path so this screen never stays on the back stack.
        finish();
    }
}
