/*
 * Shows the VIP purchase page. On create it starts a config load through the presenter. The
 * onGetConfig callback then builds the list adapter, wires the scroll-driven app bar styling and
 * the open button, and adds the address menu when the config allows it. The open button leads to a
 * payment channel sheet; its Alipay entry runs a VipPayer looked up by channel name in
 * payHandlers, and payment feedback is posted to the main thread. A broadcast receiver closes the
 * page on login change, refreshes the first list item on info change, and offers a survey after a
 * purchase broadcast.
 */
package com.brarara.qianji.ui.user.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.device.vendor.DimenUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.base.receiver.BaseActionReceiver;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewUtils;

import lib.base.core.ui.activity.statusbar.StatusBarUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.model.VipConfig;
import com.brarara.qianji.data.model.VipType;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.ui.sheet.ActionSheetListener;
import com.brarara.qianji.ui.user.vip.adapter.VipPageAdapter;
import com.brarara.qianji.ui.user.vip.gift.UserAddressAct;
import com.brarara.qianji.ui.user.vip.pay.VipCodeDialog;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.brarara.qianji.vippay.AlipayVipPayer;
import com.brarara.qianji.vippay.VipPayer;
import com.brarara.qianji.vippay.PayCallback;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class VipInfoActivity extends BaseActivity implements VipInfoView {

    /**
     * Payers are keyed by channel name, and startPayment looks them up with the same string. A key
     * with no entry makes that channel's click do nothing. Every entry gets onClose in onDestroy.
     */
    private final HashMap<String, VipPayer> payHandlers = new HashMap<>();
    /**
     * Held in a field so the code entry and the pay success callback can dismiss the sheet that is
     * open. It is replaced each time showChargeSheet runs.
     */
    private ActionSheet chargeSheet;
    private SwipeRefreshLayout refreshLayout;

    private VipPageAdapter adapter;
    private RecyclerView recyclerView;
    private AppBarLayout appBar;

    private VipInfoPresenterImpl presenter;
    private VipConfig vipConfig;

    /**
     * Vertical scroll offset in pixels, built by adding each scroll dy. It starts at 0 with the
     * list at its top.
     */
    private int scrollY;
    /**
     * Current bar background, where 0 means transparent. applyAppBarStyle checks it first, so
     * repeated scroll events in the same state skip restyling.
     */
    private int appBarColor;

    /**
     * Passing true gives a transparent bar with no elevation and no title, on-secondary icons and
     * status bar mode 1. Passing false gives the primary-colored bar with elevation 8, the VIP
     * title, on-primary icons and mode 0. Each branch returns early when appBarColor already
     * matches.
     */
    private void applyAppBarStyle(boolean append) {
        if (append) {
            if (appBarColor == 0) return;
            appBarColor = 0;
            appBar.setBackgroundColor(appBarColor);
            ViewCompat.setElevation(appBar, 0);
            this.toolbar.setTitle(null);
            ViewUtils.changeToolbarIconColor(this.toolbar, ThemeColors.getColorOnSecondary(this));
            StatusBarUtils.setStatusBarMode(thisActivity(), 1);
        } else {
            if (appBarColor == ThemeColors.getColorPrimary(this)) return;
            appBarColor = ThemeColors.getColorPrimary(this);
            appBar.setBackgroundColor(appBarColor);
            ViewCompat.setElevation(appBar, 8.0F);
            this.toolbar.setTitle(R.string.vip_title);
            ViewUtils.changeToolbarIconColor(this.toolbar, ThemeColors.getColorOnPrimary(this));
            StatusBarUtils.setStatusBarMode(thisActivity(), 0);
        }
    }

    private void initViews() {
        this.refreshLayout = fview(R.id.swipe_refresh_layout);
        // The refresh spinner starts 108dp down and pulls to 172dp (108 + 64).
        this.refreshLayout.setProgressViewOffset(true, DimenUtils.dp(108), DimenUtils.dp(108 + 64));

        this.recyclerView = fview(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        appBar = fview(R.id.activity_appbar_layout_id);

        // Tapping the toolbar scrolls the list back to its first item.
        toolbar.setOnClickListener(v -> recyclerView.smoothScrollToPosition(0));

        presenter = new VipInfoPresenterImpl(this);
        // Pull-to-refresh repeats the same load. The spinner is switched on by hand here, and
        // onGetConfig switches it off.
        refreshLayout.setOnRefreshListener(() -> presenter.startLoad());
        refreshLayout.setRefreshing(true);
        presenter.startLoad();

        registerPayHandlers();
    }

    private void onBuySuccess() {
        showQuestionDialog();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_vip;
    }

    @Override
    protected void onInitToolbar() {
        super.onInitToolbar();
        // Icons must start in the on-secondary color here. appBarColor starts at 0, so the first
        // applyAppBarStyle(true) returns early and never sets them.
        ViewUtils.changeToolbarIconColor(this.toolbar, ThemeColors.getColorOnSecondary(this));
    }

    private void registerPayHandlers() {
        payHandlers.put("alipay", new AlipayVipPayer());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarStyle(this, 0);
        initViews();
        // Only the three actions listed after the receiver reach handleAction. The adapter stays
        // null until the config arrives, so an info change before then is ignored.
        addTask(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "com.free2017.broadcast.account.loginchanged":
                            finish();
                            break;
                        case "com.free2017.broadcast.account.infochanged":
                            if (adapter != null) {
                                adapter.notifyItemChanged(0);
                            }
                            break;
                        case "vip.buy.success":
                            onBuySuccess();
                            break;
                    }
                }
            }
        }, "com.free2017.broadcast.account.loginchanged", "com.free2017.broadcast.account.infochanged", "vip.buy.success");
    }

    @Override
    protected void onDestroy() {
        // Each registered payer is closed with this activity before the base teardown runs; null
        // entries are skipped.
        for (VipPayer handler : payHandlers.values()) {
            if (handler != null) {
                handler.onClose(this);
            }
        }

        super.onDestroy();
    }

    /**
     * Returns true while scrollY is below the header height minus the app bar height, and true
     * when there is no adapter yet. Example: with a 600px header and a 150px bar, scrollY 400
     * gives true (transparent bar) and 450 gives false (primary bar).
     */
    private boolean isHeaderScrolledOut() {
        if (adapter == null) return true;
        return scrollY >= adapter.getHeaderHeight() - appBar.getHeight() ? false : true;
    }

    @Override
    public void onGetConfig(VipConfig vipConfig) {
        // The spinner stops on both paths. A null config, from the presenter's error path or from
        // empty response data, closes the page.
        refreshLayout.setRefreshing(false);
        if (vipConfig == null) {
            finish();
            return;
        }

        // Turning off pull-to-refresh stops the gesture from starting another load. Without it,
        // this method would run again and add a second scroll listener.
        refreshLayout.setEnabled(false);
        this.vipConfig = vipConfig;

        adapter = new VipPageAdapter(vipConfig);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so the sum
                // tracks the distance from the top.
                scrollY += dy;

                applyAppBarStyle(isHeaderScrolledOut());
            }
        });

        fview(R.id.vip_open_btn, v -> {
            // If no plan is selected, a toast asks the user to pick one and no sheet opens.
            VipType selectedType = adapter != null ? adapter.getSelectedType() : null;
            if (selectedType == null) {
                ToastUtils.getInstance().show(R.string.vip_select_buy_tip);
                return;
            }

            showChargeSheet(selectedType);
        });

        //增加右上角功能
        if (vipConfig.enableAddress) {
            // The address menu appears only when the config enables it. Its item opens
            // UserAddressAct through onMenuItemClick.
            inflateMenu(R.menu.menu_vip_info);
        } else {
            cancelTasks();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the address item is handled here; every item is still passed on to super.
        if (menuItem != null) {
            int id = menuItem.getItemId();
            if (R.id.menu_item_user_address == id) {
                navigateTo(UserAddressAct.class);
            }
        }

        return super.onMenuItemClick(menuItem);
    }

    /**
     * 弹出支付方式选择的sheet
     */
    private void showChargeSheet(final VipType vipType) {
        // Does nothing until a config has been loaded.
        if (vipConfig == null) return;

        //超级会员，不允许重复购买
        if (AccountManager.getInstance().isSuperVIP() && !Logger.isDebug()) {
            ToastUtils.getInstance().showError(R.string.vip_super_buy_tip);
            return;
        }

        // The Alipay entry needs both a non-overseas device and the config flag.
        boolean hasAlipay = !FunctionUtils.isOverseas() && vipConfig.enableAlipay;
        boolean hasGoogle = vipConfig.enableGoogle;

        ArrayList<Integer> titles = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();

        // The code entry is always at position 0, and Alipay, when present, is at position 1. The
        // titles and icons lists stay parallel by index, and onItemClick switches on position, so
        // adding an entry changes that mapping.
        titles.add(R.string.vip_pay_code);
        icons.add(R.mipmap.ic_alipay_code);
        if (hasAlipay) {
            titles.add(R.string.vip_pay_alipay);
            icons.add(R.mipmap.ic_alipay);
        }

        chargeSheet = new ActionSheet(null, titles, icons, getString(R.string.vip_pay_channel), new ActionSheetListener() {
            @Override
            public void onItemClick(BaseSheetFragment sheet, View view, CharSequence itemText, int position) {
                // Position 0 opens the code dialog and closes the sheet. Position 1 starts Alipay
                // and leaves the sheet open until the payer's onSuccess dismisses it.
                switch (position) {
                    case 0:
                        new VipCodeDialog(thisActivity()).show();
                        if (chargeSheet != null) {
                            chargeSheet.dismiss();
                        }
                        break;
                    case 1:
                        //支付宝支付
                        startPayment("alipay", vipType);
                        break;
                }
            }
        }, null);
        chargeSheet.show(getSupportFragmentManager(), "vip_charge_sheet");
    }

    /**
     * 开始生成订单和启动支付
     */
    private void startPayment(String chargeType, VipType vipType) {
        // For an unknown channel there is no payer, so nothing happens and no message is shown.
        VipPayer chargeHandler = payHandlers.get(chargeType);
        if (chargeHandler != null) {
            // Each callback posts its UI work with runOnUiThread. onLoading also checks that the
            // activity is not destroyed or finishing before it shows the progress dialog.
            chargeHandler.start(thisActivity(), vipType, new PayCallback() {

                @Override
                public void onLoading() {
                    runOnUiThread(() -> {
                        if (!isDestroyed() && !isFinishing()) {
                            showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(thisActivity()));
                        }
                    });
                }

                @Override
                public void stopLoading() {
                    runOnUiThread(() -> clearDialog());
                }

                @Override
                public void onCancel() {
                    runOnUiThread(() -> {
                        clearDialog();
                        Logger.debug("VipInfo", "==========BUY CANCEL");
                        ToastUtils.getInstance().show(R.string.alert_trans_not_finish);
                    });
                }

                @Override
                public void onSuccess() {
                    runOnUiThread(() -> {
                        clearDialog();
                        if (chargeSheet != null) {
                            chargeSheet.dismiss();
                        }
                    });
                }

                @Override
                public void onError(int code) {
                    runOnUiThread(() -> {
                        clearDialog();
                        ToastUtils.getInstance().show(R.string.alert_trans_pay_failed);
                    });
                }
            });
        }
    }

    /**
     * 支付成功后弹出问卷
     */
    private void showQuestionDialog() {
        // Offline devices get no survey prompt.
        if (!FunctionUtils.isNetworkAvailable()) {
            return;
        }

        String surveyUrl = RemoteConfig.getVipQuestionUrl();
        // Debug builds replace the remote URL with a fixed survey address.
        if (Logger.isDebug()) {
            surveyUrl = "https://wj.qq.com/s2/7950448/d12a/";
        }

        // An empty or null URL means no dialog.
        if (TextUtils.isEmpty(surveyUrl)) return;

        final String url = surveyUrl;
        // The dialog cannot be cancelled, so only its two buttons close it. The positive button
        // opens the URL in WebViewActivity with the blue color resource.
        MaterialAlertDialogBuilder builder = DialogHelper.INSTANCE.buildBaseDialog(this)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.vip_question_open, (dialog, which) -> WebViewActivity.start(thisActivity(), url, null, getResources().getColor(R.color.blue)))
                .setMessage(R.string.vip_question_tip)
                .setTitle(R.string.vip_question_title)
                .setCancelable(false);
        builder.create().show();
    }

}
