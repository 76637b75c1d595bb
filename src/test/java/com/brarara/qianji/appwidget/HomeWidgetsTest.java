/*
 * Exercises the home-screen widgets through Robolectric's ShadowAppWidgetManager. Widgets are
 * created from their provider class and layout, and their drawn RemoteViews are read back as
 * views. Bills are saved through BillRepository and announced with BillOperator.onAddBill. The
 * tests then check the sums and budget figures the widgets show, and that every widget provider in
 * the manifest and its configure activity runs. They also check that a tap reaches the page its
 * intent names, that settings opened by a deep link change a widget's label and colour, and that
 * the quick-settings tile and launcher shortcuts open the right screens.
 */
package com.brarara.qianji.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Xml;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.appwidget.budget2x2.AppWidgetBudget2x2;
import com.brarara.qianji.appwidget.dailyinfo2x2.AppWidgetDailyInfo2x2;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.bill2.BillOperator;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.budget.BudgetManageAct;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.BudgetCache;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.quicksetting.QuickSettingsServiceCommon;
import com.brarara.qianji.schema.AppSchemaAct;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.ui.splash.SplashActivity;
import com.brarara.qianji.widget.WidgetSettingAct;
import com.brarara.qianji.widget.core.LauncherWidgetPro4x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.device.vendor.DateUtils;
import app.ui.dialog.ViewAnimUtils;

/**
 * Jobs 24 and 25: the home-screen widgets drawn from the local bills and budgets, a widget's tap,
 * the widget settings, and the quick-settings tile opening the add screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest extends AppTest {

    /**
     * JUnit builds a fresh instance for each test, so these fields bind to the running test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** A spending of today, stored and announced the way the app's add screens do it. */
    private static void spendToday(double money) {
        // The time is the current one in seconds, so the bill falls in today and in the current
        // month.
        Bill bill = Bill.newInstance(Bill.SPEND, "午饭", money, DateUtils.currentTimeInSec(), null);
        new BillRepository().saveOrUpdateBill(bill);
        BillOperator.onAddBill(bill, false, false, 0, -1);
    }

    /**
     * Reads the text drawn in the widget's current RemoteViews. The view found must be a TextView,
     * or the cast fails.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void widgetsShowTodaysSpendingAndTheBudgetFromTheLocalData() {
        logInNewUser(false);
        DateFilter month = DateFilter.newMonthFilter();
        // A budget of 100 for the current month is cached for the logged-in user and current book,
        // where the widgets read it.
        Budget budget = Budget.newForFull(1, month.getValue());
        budget.setMoney(100);
        new BudgetCache().saveMonthBudgets(AccountManager.getInstance().getLoginUserID(),
                BookManager.getInstance().getCurrentBookId(), month, Collections.singletonList(budget));
        int full = widgets.createWidget(LauncherWidgetPro4x1.class, R.layout.appwidget_full);

        // 12.5 + 7.5 = 20 spent today.
        spendToday(12.5);
        spendToday(7.5);
        // The bill's notice updates the 4x1 widget through its receiver in the manifest.
        String twenty = ViewAnimUtils.getMoneyStr(20);
        settle(() -> twenty.equals(text(full, R.id.txt_today)), 50);
        assertEquals(twenty, text(full, R.id.txt_today));

        // Because it is created after the bills, this widget, like the next, shows their values as
        // soon as it is added.
        int daily = widgets.createWidget(AppWidgetDailyInfo2x2.class, R.layout.appwidget_daily_info_2x2);
        assertEquals(twenty, text(daily, R.id.widget_value));
        int budgetWidget = widgets.createWidget(AppWidgetBudget2x2.class, R.layout.appwidget_budget_2x2);
        // A budget of 100 minus 20 spent leaves 80.
        assertEquals(ViewAnimUtils.getMoneyStr(80), text(budgetWidget, R.id.widget_value));
        // Example: the detail reads the formatted 20, then " / ", then the formatted 100.
        assertEquals(twenty + " / " + ViewAnimUtils.getMoneyStr(100), text(budgetWidget, R.id.widget_detail));
    }

    /** Each widget receiver of the manifest draws its widget; so does its configure step, if it has one. */
    @Test
    @SuppressWarnings("unchecked")
    public void everyWidgetOfTheManifestDraws() throws Exception {
        logInNewUser(true);
        spendToday(5);
        String android = "http://schemas.android.com/apk/res/android";
        int count = 0;
        // Without GET_META_DATA, metaData is null for every receiver and all of them would be
        // skipped.
        for (ActivityInfo receiver : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers) {
            // A receiver without widget-provider meta-data reads as 0 and is not counted as a
            // widget.
            int info = receiver.metaData == null ? 0 : receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            if (info == 0) continue;
            XmlResourceParser xml = app.getResources().getXml(info);
            // Advances the parser to the root provider element, whose attributes are read next.
            while (xml.next() != XmlPullParser.START_TAG) { }
            // Class.forName yields Class<?>, so createWidget needs a raw cast. The widget is built
            // with the layout named by initialLayout.
            int id = widgets.createWidget((Class) Class.forName(receiver.name), xml.getAttributeResourceValue(android, "initialLayout", 0));
            String configure = xml.getAttributeValue(android, "configure");
            if (configure != null) {
                // The configure activity gets the widget id as an extra and must set RESULT_OK
                // during setup.
                Activity step = Robolectric.buildActivity((Class<Activity>) Class.forName(configure),
                        new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
                assertEquals(receiver.name, Activity.RESULT_OK, shadowOf(step).getResultCode());
            }
            count++;
        }
        // Exactly 22 providers must be found, so adding or removing a widget receiver changes this
        // count.
        assertEquals(22, count);
    }

    @Test
    public void aWidgetTapOpensThePageItsIntentNames() {
        logInNewUser(false);
        int budget = widgets.createWidget(AppWidgetBudget2x2.class, R.layout.appwidget_budget_2x2);
        // Clicking the root fires the pending intent set on the RemoteViews.
        widgets.getViewFor(budget).findViewById(R.id.widget_root).performClick();

        // The tap first opens the click receiver activity, which finishes itself and starts the
        // target page.
        AppWidgetClickReceiverAct receiver = startNext(AppWidgetClickReceiverAct.class);
        assertTrue(receiver.isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BudgetManageAct.class.getName(), page.getComponent().getClassName());
        assertEquals("launcherWidget", page.getStringExtra("lunchedFrom"));
    }

    @Test
    public void widgetSettingsChangeWhatTheWidgetsShow() {
        logInNewUser(false);
        int full = widgets.createWidget(LauncherWidgetPro4x1.class, R.layout.appwidget_full);
        // Before any setting changes, the month tag shows the income label.
        assertEquals(app.getString(R.string.widget_month_income_label), text(full, R.id.txt_month_tag));

        // The link of a colour scheme opens the settings through the app's deep link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qianji://app/entry?type=1&colors=%23112233,%23445566,%23778899&alpha=200"));
        // Proves that the manifest's intent filter routes the link, not an explicit class.
        assertEquals(AppSchemaAct.class.getName(), link.resolveActivity(app.getPackageManager()).getClassName());
        Robolectric.buildActivity(AppSchemaAct.class, link).setup();
        WidgetSettingAct settings = startNext(WidgetSettingAct.class);
        settings.findViewById(R.id.showmonthyue_item).performClick();
        settings.findViewById(R.id.btn_save).performClick();

        String balance = app.getString(R.string.month_yue);
        // The widget redraws after the save, so its label is polled for up to 50 rounds.
        settle(() -> balance.equals(text(full, R.id.txt_month_tag)), 50);
        assertEquals(balance, text(full, R.id.txt_month_tag));
        // 0xFF445566 is the link's second colour at full opacity, so the alpha of 200 does not
        // reach this text.
        assertEquals(0xFF445566, ((TextView) widgets.getViewFor(full).findViewById(R.id.txt_today)).getCurrentTextColor());
    }

    @Test
    public void theTileAndTheShortcutsOpenTheAddScreen() throws Exception {
        logInNewUser(false);
        // onClick is called directly on the created tile service and must start the add screen.
        Robolectric.setupService(QuickSettingsServiceCommon.class).onClick();
        startNext(AddBillActivity.class);

        // The launcher reads the static shortcuts from the launcher activity's meta-data.
        ActivityInfo launcher = app.getPackageManager().getActivityInfo(new ComponentName(app, SplashActivity.class), PackageManager.GET_META_DATA);
        // The shortcuts resource comes from the launcher activity's android.app.shortcuts
        // meta-data.
        XmlResourceParser xml = app.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        List<Intent> shortcuts = new ArrayList<>();
        // Walks every parser event and turns only the intent elements into Intents, kept in file
        // order. Index 1 is therefore the second intent element and index 2 the third.
        for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && xml.getName().equals("intent")) {
                shortcuts.add(Intent.parseIntent(app.getResources(), xml, Xml.asAttributeSet(xml)));
            }
        }
        AddBillActivity income = Robolectric.buildActivity(AddBillActivity.class, shortcuts.get(1)).setup().get();
        // The income shortcut opens the add screen on pager page 1 instead of 0.
        assertEquals(1, AppTest.<ViewPager>view(income, R.id.pager).getCurrentItem());
        assertEquals(StatisticsActivity.class.getName(), shortcuts.get(2).getComponent().getClassName());
    }
}
