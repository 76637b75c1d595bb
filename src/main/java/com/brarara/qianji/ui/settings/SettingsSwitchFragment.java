/*
 * Shows toggle switches for user features and passes each change to local storage, the server and
 * other screens. initViews sets each switch from its stored value before attaching the shared
 * listener, so the first binding triggers no save. Later toggles go through switchChangeListener,
 * which branches on the switch id. Most toggles are saved through saveUserSwitch, which stores
 * them in UserSwitch and, for logged-in users, queues a config update request. A broadcast
 * receiver refreshes the permit switch, and every third toolbar click shows or hides an auto-task
 * log entry.
 */
package com.brarara.qianji.ui.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import lib.base.core.prefs.PrefUtils;
import app.base.receiver.BaseActionReceiver;
import app.device.vendor.ToastUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.AppConfig;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.bill.mainlist.DailyStatConfig;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.api.user.UserApi;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.ui.permit.PermitManager;
import com.brarara.qianji.ui.permit.SetPermitActivity;
import com.brarara.qianji.ui.user.vip.VipPermissions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingsSwitchFragment extends BaseFragment implements ToolbarClickListener {

    /**
     * Label next to the RMB switch; it is assigned in initViews after that switch is bound and
     * rewritten each time the switch toggles.
     */
    private TextView rmbLabel;
    private BaseActionReceiver permitReceiver = new BaseActionReceiver() {
        @Override
        public void handleAction(Intent intent) {
            // A detached fragment ignores every action; otherwise only the permit-changed action
            // does work, re-reading the permit switch.
            if (SettingsSwitchFragment.this.isDetached()) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.free2017.broadcast.permit.changed")) {
                refreshPermitSwitch();
            } else if (TextUtils.equals(action, "com.free2017.broadcast.reminder.changed")) {
            }
        }
    };
    /**
     * Shared by every switch bound through bindSwitch or refreshPermitSwitch. The reimbursement,
     * asset and debt-loan switches require login: when checkLogin fails, the switch is put back to
     * off and nothing is saved or broadcast.
     */
    private CompoundButton.OnCheckedChangeListener switchChangeListener = (buttonView, isChecked) -> {
        switch (buttonView.getId()) {
            case R.id.settings_reimbursement_onoff_switcher:
                if (!AccountManager.checkLogin(getContext())) {
                    buttonView.setChecked(false);
                    return;
                }
                saveUserSwitch("baoxiaoon", buttonView.isChecked());
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.userconfig.baoxiaoon");
                break;
            case R.id.settings_asset_onoff_switcher:
                if (!AccountManager.checkLogin(getContext())) {
                    buttonView.setChecked(false);
                    return;
                }
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.userconfig.asseton");
                saveUserSwitch("asseton", buttonView.isChecked());
                // Besides saving, the asset toggle updates AppConfig.showAssetMainGuide and shows
                // or hides the bill-asset row to match the new state, as initViews does.
                AppConfig.showAssetMainGuide = buttonView.isChecked();
                if (buttonView.isChecked()) {
                    ToastUtils.getInstance().showToast(R.string.show_asset_toast);
                }
                fview(R.id.settings_show_bill_asset_layout).setVisibility(buttonView.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case R.id.settings_debtloan_onoff_switcher:
                if (!AccountManager.checkLogin(getContext())) {
                    buttonView.setChecked(false);
                    return;
                }
                saveUserSwitch("debtloanon", buttonView.isChecked());
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.userconfig.debtloanon");
                if (buttonView.isChecked()) {
                    ToastUtils.getInstance().showToast(R.string.show_debt_loan_toast);
                }
                break;
            case R.id.settings_quickopen_onoff_switcher:
                saveUserSwitch("quickopen", buttonView.isChecked());
                break;
            case R.id.settings_vibrator_onoff_switcher:
                saveUserSwitch("vibratoron", buttonView.isChecked());
                break;
            case R.id.settings_permit_switcher:
                // Turning the permit switch on opens SetPermitActivity to set it up; turning it
                // off clears the permit and broadcasts the change, which permitReceiver turns into
                // refreshPermitSwitch.
                if (buttonView.isChecked())
                    navigateTo(SetPermitActivity.class);
                else {
                    PermitManager.getInstance().clear();
                    BroadcastSender.onPermitChanged();
                }
                break;
            case R.id.settings_show_budget_switcher:
                // Unlike most switches, budget visibility is stored through VipPermissions and is
                // not sent by saveUserSwitch.
                VipPermissions.INSTANCE.setShowBudget(buttonView.isChecked());
                break;
            case R.id.settings_billtime_switcher:
                saveUserSwitch("billtimeon", buttonView.isChecked());

                break;
            case R.id.settings_billimg_switcher:
                saveUserSwitch("billimageon", buttonView.isChecked());
                break;
            case R.id.settings_show_rmb_switcher:
                // The label text follows the switch state before the value is saved and broadcast.
                boolean isRMB = buttonView.isChecked();
                if (isRMB) {
                    rmbLabel.setText(R.string.show_rmb);
                } else {
                    rmbLabel.setText(R.string.hide_rmb);
                }
                saveUserSwitch("showrmb", isRMB);
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.setting.show_rmb");
                break;
            case R.id.settings_open_show_weekly_stat_switcher:
                if (buttonView.isChecked()) {
                    ToastUtils.getInstance().showToast(R.string.tip_daily_stat_share);
                }

                // On stores a 7-day count and off stores -1, e.g. switching on calls
                // setDailyStatDayCount(7).
                int days = buttonView.isChecked() ? 7 : -1;

                DailyStatConfig.INSTANCE.setDailyStatDayCount(days);
                BroadcastSender.sendEmptyAction("com.free2017.broadcastmain.show_weekly_stat");

                break;
            case R.id.settings_show_bill_asset:
                AppConfig.setShowBillAsset(buttonView.isChecked());
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.setting.show_bill_asset");
                break;
            case R.id.settings_upgrade_visible_switcher:
                // Kept only in local preferences, with no server request.
                PrefUtils.put("open_upgrade_alert", buttonView.isChecked());
                break;
            default:
                break;
        }
    };

    /**
     * Shows red or green according to the current color mode; called at the end of initViews and
     * after a successful change.
     */
    private void updateColorModeText() {
        ((TextView) fview(R.id.settings_color_mode_tv))
                .setText(ThemeColors.isColorModeRed() ? R.string.color_mode_red : R.string.color_mode_green);
    }

    /**
     * Sets the switch from PermitManager before attaching the listener; called from initViews and
     * from permitReceiver.
     */
    private void refreshPermitSwitch() {
        CompoundButton permitSwitch = fview(R.id.settings_permit_switcher);
        permitSwitch.setChecked(PermitManager.getInstance().isSetPermit());
        permitSwitch.setOnCheckedChangeListener(switchChangeListener);
    }

    /**
     * Binds each switch to its saved value and hides rows that need login, VIP or the asset switch
     * to be on.
     */
    @Override
    public void initViews() {
        bindSwitch(R.id.settings_reimbursement_onoff_switcher, UserSwitch.isBaoXiaoOpened());
        boolean assetOpened = UserSwitch.isAssetOpened();
        bindSwitch(R.id.settings_asset_onoff_switcher, assetOpened);
        // The bill-asset row shows only when the asset switch is on and the user is logged in.
        if (!assetOpened || !AccountManager.getInstance().isLogin()) {
            fview(R.id.settings_show_bill_asset_layout).setVisibility(View.GONE);
        }
        bindSwitch(R.id.settings_debtloan_onoff_switcher, UserSwitch.showDebtLoan());
        fview(R.id.settings_permit_layout).setVisibility(AccountManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);

        refreshPermitSwitch();
        bindSwitch(R.id.settings_quickopen_onoff_switcher, UserSwitch.isQuickOpen());
        bindSwitch(R.id.settings_billtime_switcher, UserSwitch.isBillTimeOpend());
        // The bill-image switch is bound only for logged-in users; otherwise it keeps its layout
        // state and gets no listener.
        if (AccountManager.getInstance().isLogin()) {
            fview(R.id.settings_billimg_layout).setVisibility(View.VISIBLE);
            bindSwitch(R.id.settings_billimg_switcher, UserSwitch.isBillImageOpend());
        }
        bindSwitch(R.id.settings_vibrator_onoff_switcher, UserSwitch.isVibratorOn());
        bindSwitch(R.id.settings_show_rmb_switcher, UserSwitch.showRmb());
        rmbLabel = fview(R.id.settings_show_rmb_tv);

        //日统计开关
        bindSwitch(R.id.settings_open_show_weekly_stat_switcher, DailyStatConfig.INSTANCE.showDailyStat());
        //账单资产页面显示
        bindSwitch(R.id.settings_show_bill_asset, AppConfig.showBillAsset());
        //升级提示弹窗是否启用
        bindSwitch(R.id.settings_upgrade_visible_switcher, PrefUtils.getBoolean("open_upgrade_alert", false));
        if (AccountManager.getInstance().isVip()) {
            fview(R.id.settings_show_budget_layout).setVisibility(View.VISIBLE);
            bindSwitch(R.id.settings_show_budget_switcher, VipPermissions.INSTANCE.showBudget());
        }

        //auto task log entry, toggled by clicking the toolbar three times
        boolean showAutoTask = PrefUtils.getBoolean("auto_task_log_open", false);
        // The log entry opens the auto-task log page by title id, and its visibility comes from
        // the preference that onToolbarClicked toggles.
        findViewWithListener(R.id.settings_open_autotasklog, v -> CommonFragActivity.start(getContext(), R.string.title_autobill_log)).setVisibility(showAutoTask ? View.VISIBLE : View.GONE);

        //add receiver
        addTask(permitReceiver, "com.free2017.broadcast.permit.changed", "com.free2017.broadcast.reminder.changed");

        //颜色模式
        fview(R.id.settings_color_mode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List list = new ArrayList();
                list.add(R.string.color_mode_red);
                list.add(R.string.color_mode_green);
                // Option 0 is red and option 1 is green, so selected == 0 requests red; the label
                // updates only when setColorMode returns true.
                ActionSheet sheet = new ActionSheet(null, list, null, null, (sheet1, sheet_view, seqNumber, selected) -> {
                    sheet1.dismiss();
                    if (ThemeColors.setColorMode(selected == 0)) {
                        updateColorModeText();
                    }
                }, null);
                sheet.show(getChildFragmentManager(), "color_switch_sheet");
            }
        });
        updateColorModeText();
    }

    /**
     * Counts toolbar clicks; on the third, it flips both the log entry's visibility and its
     * preference, then resets the count. Showing the entry also scrolls to the bottom of the
     * scroll view's last child so the entry comes into view. Clicks need not be close together in
     * time.
     */
    @Override
    public void onToolbarClicked(View v) {
        toolbarClickCount++;
        if (toolbarClickCount >= 3) {
            final View task = fview(R.id.settings_open_autotasklog);
            boolean isOpened = task.getVisibility() == View.VISIBLE;
            if (isOpened) {
                PrefUtils.put("auto_task_log_open", false);
                task.setVisibility(View.GONE);
                ToastUtils.getInstance().showToast(R.string.autotask_log_hide);
            } else {
                PrefUtils.put("auto_task_log_open", true);
                task.setVisibility(View.VISIBLE);
                ToastUtils.getInstance().showToast(R.string.autotask_log_show);
                NestedScrollView scrollView = fview(R.id.settings_scrollview);
                int bottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
                scrollView.smoothScrollTo(0, bottom);
            }
            toolbarClickCount = 0;
        }
    }

    /**
     * Kept per fragment instance, so it starts at 0 whenever the page is created.
     */
    private int toolbarClickCount = 0;

    /**
     * The state is set before the listener is attached, so binding does not fire a save or
     * broadcast.
     */
    private void bindSwitch(int viewId, boolean checked) {
        CompoundButton switchButton = fview(viewId);
        switchButton.setChecked(checked);
        switchButton.setOnCheckedChangeListener(switchChangeListener);
    }

    /**
     * Stores the value locally first; for logged-in users it also sends the key as 1 or 0, e.g.
     * turning on "quickopen" sends {"quickopen":1}. A JSON failure is printed and leaves the local
     * value saved.
     */
    private void saveUserSwitch(String key, boolean isOn) {
        UserSwitch.setUserSwitch(key, isOn);
        if (AccountManager.getInstance().isLogin()) {
            try {
                JSONObject send = new JSONObject();
                int isokint = isOn ? 1 : 0;
                send.put(key, isokint);
                addRequest(new UserApi().updateConfig(AccountManager.getInstance().getLoginUserID(), send, null));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The layout that supplies every switch and row id used in this fragment.
     */
    @Override
    public int getLayout() {
        return R.layout.fragment_settings_switch;
    }
}
