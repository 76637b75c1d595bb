/*
 * Supplies the header shown by the main bill list's empty view. When the view is created and the
 * user is not logged in, a login tip is inflated from a ViewStub; if the user was logged in at
 * that point, no tip exists. Each bind checks login state again: logged in shows the header and
 * sets up the month stat action card, otherwise the header is hidden and any tip is shown. The
 * action card depends on the calendar given to the constructor or to setCurMonth, and its button
 * reports back through HeaderActionListener.
 */
package com.brarara.qianji.bill.mainlist;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.loginpop.LoginPopView;
import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;

import java.util.Calendar;

public class MainBillHeaderItem implements EmptyView {


    /**
     * Receives clicks from the stat action button; the listener may be null, and clicks are then
     * ignored.
     */
    interface HeaderActionListener {
        void gotoLastMonth();
        void gotoLastYearStat();
    }

    private View headerView;
    private LoginPopView loginPopView;
    private HeaderActionListener listener;
    /**
     * The month being displayed; setupStatActions reads it on every bind while logged in.
     */
    private Calendar calendar;

    MainBillHeaderItem(Calendar calendar, HeaderActionListener listener) {
        this.calendar = calendar;
        this.listener = listener;
    }

    @Override
    public View getItemView(ViewGroup parent, int layoutID) {
        View view = ViewAnimUtils.inflateForHolder(parent, R.layout.view_mainbill_header);
        // Kept so onBindItemView can toggle it, which means getItemView must run before any bind.
        headerView = view.findViewById(R.id.whole_header);

        //如果还没登陆
        if (!AccountManager.getInstance().isLogin()) {
            ViewStub loginPopViewStub = view.findViewById(R.id.login_pop_stub);
            // A ViewStub can be inflated only once, which is why this happens at creation and not
            // on bind.
            View popView = loginPopViewStub.inflate();
            loginPopView = popView.findViewById(R.id.login_pop_login_view);
            loginPopView.setupForLoginTip();
        }
        return view;
    }

    @Override
    public void onBindItemView(View view) {

        if (AccountManager.getInstance().isLogin()) {
            headerView.setVisibility(View.VISIBLE);
            if (loginPopView != null) {
                loginPopView.setVisibility(View.GONE);
            }
            setupStatActions();
        } else {
            headerView.setVisibility(View.GONE);
            if (loginPopView != null) {
                loginPopView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCurMonth(Calendar curMonth) {
        this.calendar = curMonth;
    }

    /**
     * On day 1 of a month in the current year, January uses the last-year card and button, and any
     * other month keeps the layout's own text and wires the button to gotoLastMonth. On other days
     * the button is set to GONE.
     */
    private void setupStatActions() {
        ImageView imageView = headerView.findViewById(R.id.month_stat_action_icon);
        TextView statTitleView = headerView.findViewById(R.id.month_stat_action_title);
        TextView statContentView = headerView.findViewById(R.id.month_stat_action_content);
        TextView actionView = headerView.findViewById(R.id.month_stat_action_btn);

        boolean isFirstDay = isFirstDayOfMonth();
        if (isFirstDay) {
            //判断是不是1月1号
            if (isJanuaryFirst()) {
                //显示lastyear stat go btn
                imageView.setImageResource(R.mipmap.ic_new_year);
                statTitleView.setText(R.string.month_last_year_stat_title);
                statContentView.setText(R.string.mainbill_last_year_stat_content);
                actionView.setText(R.string.main_button_show_last_year_stat);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.gotoLastYearStat();
                        }
                    }
                });
            } else {
                //显示top action btn
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.gotoLastMonth();
                        }
                    }
                });
            }
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the day and year are compared: day 1 of any month this year gives true, and day 1 of a
     * month in an earlier year gives false.
     */
    private boolean isFirstDayOfMonth() {
        boolean isFirst = calendar.get(Calendar.DAY_OF_MONTH) == 1;
        if (isFirst && calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * Calendar.MONTH is zero-based, so 0 is January.
     */
    private boolean isJanuaryFirst() {
        boolean isFirst = calendar.get(Calendar.DAY_OF_MONTH) == 1;
        if (isFirst && calendar.get(Calendar.MONTH) == 0) {
            if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                return true;
            }
        }
        return false;
    }

}
