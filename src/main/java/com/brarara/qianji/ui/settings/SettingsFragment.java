/*
 * Builds the main settings list and sends each row's click to its destination. initViews registers
 * this fragment as the click listener for the rows, fills in the current theme name and app
 * version, and hides rows based on VIP and login state. It also inflates a dismissible block of
 * extra rows unless a preference records that the block was closed. onClick branches on the
 * clicked view's id. Some rows open web pages whose URLs come from remote config, some open pages
 * through CommonFragActivity keyed by a title string id, and the feedback row builds a parameter
 * map for a web feedback page. closableView links the inflation in initViews to the delete
 * button's click.
 */
package com.brarara.qianji.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import lib.base.core.prefs.PrefUtils;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.DialogHelper;

import com.brarara.qianji.AppHelper;
import com.brarara.qianji.R;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.analytics.EventNames;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManageAct;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.theme.ThemeConfig;
import com.brarara.qianji.theme.ThemeHelper;
import com.brarara.qianji.theme.ThemesActivity;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.card.manage.CardManageActivity;
import com.brarara.qianji.ui.theme.SetThemeActivity;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.brarara.qianji.widget.WidgetSettingAct;

import java.util.Collection;
import java.util.HashMap;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only when the closable stub is inflated in initViews; it stays null when the preference
     * has hidden that block, which is why the delete handler checks it before hiding.
     */
    private View closableView = null;

    /**
     * When remote config gives no feedback URL, this falls back to the in-app feedback page,
     * opened by its title id; otherwise it opens the URL in a web view with a map of user and
     * device fields. User fields are added only when logged in, and the openid is the user id
     * prefixed with "tc", e.g. id 42 gives "tc42".
     */
    void openFeedback() {
        String url = RemoteConfig.getTuCaoUrl();
        if (TextUtils.isEmpty(url)) {
            CommonFragActivity.start(getContext(), R.string.title_feedback);
        } else {
            HashMap<String, String> params = new HashMap<>();
            if (AccountManager.getInstance().isLogin()) {
                User user = AccountManager.getInstance().getLoginUser();
                params.put("nickname", user.getName());
                params.put("avatar", user.getAvatar());
                params.put("openid", "tc" + user.getId());
            }
            // The brand is upper-cased, or replaced with "unknown" when null, then joined with the
            // model, e.g. brand "google" and model "Pixel 5" give "GOOGLE Pixel 5".
            String brand = Build.BRAND;
            if (brand != null) brand = brand.toUpperCase();
            else brand = "unknown";
            String device = brand + " " + Build.MODEL;
            params.put("clientInfo", device);
            String os = "Android " + Build.VERSION.SDK_INT;
            // Version name and version code are joined with a dash, e.g. name "3.1.0" and code 310
            // give "3.1.0-310".
            params.put("clientVersion", FunctionUtils.getVersionName(getContext()) + "-" + FunctionUtils.getVersionCode(getContext()));
            params.put("os", os);
            // Packs the package name and the install channel into one field as
            // "package_<name>/market_<channel>".
            params.put("customInfo", "package_" + getContext().getPackageName() + "/market_" + FunctionUtils.getChannel());
            WebViewActivity.start(getActivity(), url, getString(R.string.title_feedback), -404, params);
        }
    }

    /**
     * Only rows registered here with findViewWithListener reach onClick; a row that is hidden or
     * never registered produces no clicks.
     */
    @Override
    public void initViews() {
        //card manage
        findViewWithListener(R.id.settings_card_manageview, this);
        //settings switch
        findViewWithListener(R.id.settings_switch_view, this);
        //theme
        findViewWithListener(R.id.settings_theme_view, this);
        TextView theme_tv = fview(R.id.settings_theme_settext);
        // Looks up the current theme id among the configured themes and shows the name of the
        // first match; if no config matches, the label keeps its layout text.
        Collection<ThemeConfig> configs = ThemeHelper.INSTANCE.getConfigs().values();
        int theme = ThemeHelper.INSTANCE.getTheme();
        for (ThemeConfig themeConfig : configs) {
            if (themeConfig.getThemeId() == theme) {
                theme_tv.setText(themeConfig.getNameResId());
                break;
            }
        }
        // VIP users don't see the subscribe row at all, so the subscribe branch in onClick only
        // runs for non-VIP users.
        if (AccountManager.getInstance().isVip()) {
            fview(R.id.settings_vip_subscribe_view).setVisibility(View.GONE);
        } else {
            findViewWithListener(R.id.settings_vip_subscribe_view, this);
        }

        //widget
        findViewWithListener(R.id.settings_widget_view, this);
        //feedback
        findViewWithListener(R.id.settings_feedback, this);
        //guide
        findViewWithListener(R.id.settings_guide_view, this);
        //data privacy policy
        findViewWithListener(R.id.settings_app_privacypolicy, this);
        //import
        findViewWithListener(R.id.settings_import_view, this);
        //export
        findViewWithListener(R.id.settings_export_view, this);
        //clear data
        findViewWithListener(R.id.settings_cleardata_view, this).setVisibility(AccountManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        //version log
        findViewWithListener(R.id.settings_version_layout, this);
        //version
        TextView version_tv = fview(R.id.settings_version_tv);
        version_tv.setText(FunctionUtils.getVersionName(getActivity()));
        //closable layout, hidden for good once its delete button is clicked
        if (!PrefUtils.getBoolean("hide_settings_closable_layout4", false)) {
            ViewStub viewStub = fview(R.id.settings_closable_layout_stub);
            closableView = viewStub.inflate();
            findViewWithListener(R.id.item_settings_delete_btn, this);
            //rate in market
            findViewWithListener(R.id.settings_market_rate, this);

            //qqgroup
            String qqNum = RemoteConfig.getQQGroupNum();
            // The QQ group row only becomes visible and clickable when remote config supplies a
            // group number, which is then formatted into its label.
            if (!TextUtils.isEmpty(qqNum)) {
                View qqLayout = findViewWithListener(R.id.settings_qqgroup_view, this);
                qqLayout.setVisibility(View.VISIBLE);
                TextView qqLabelTv = fview(R.id.settings_qqgroup_view_tv);
                qqLabelTv.setText(String.format(getString(R.string.join_qq_group), qqNum));
            }

            //open wechat official account
            findViewWithListener(R.id.settings_weixing_btn, this);
            //follow sina weibo
            findViewWithListener(R.id.settings_weibo_msg_btn, this);
        }
    }

    /**
     * Branches on the clicked view id; an id with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_app_privacypolicy:
                WebViewActivity.start(getActivity(), RemoteConfig.getPrivacyPolicyUrl(), FunctionUtils.getResString(R.string.app_privacy_policy));
                break;
            case R.id.settings_guide_view:
                WebViewActivity.start(getActivity(), RemoteConfig.getGuidePageUrl(), getString(R.string.user_guide));
                break;
            case R.id.settings_version_layout:
                WebViewActivity.start(getActivity(), RemoteConfig.getChangeLogUrl(), getString(R.string.title_change_log));
                break;
            case R.id.settings_cleardata_view:
                CommonFragActivity.start(getContext(), R.string.clear_data);
                break;
            case R.id.settings_vip_subscribe_view:
                // When isVipNever is true, this opens SetThemeActivity; otherwise it shows a
                // confirm dialog whose positive action starts BookManageAct with true.
                if (AccountManager.getInstance().isVipNever()) {
                    navigateTo(SetThemeActivity.class);
                } else {
                    DialogHelper.INSTANCE.buildSimpleConfirmDialog(getContext(), getString(R.string.dialog_manage_book_title), getString(R.string.dialog_manage_book_message), (dialog, which) -> {
                        BookManageAct.Companion.start(getContext(), true);
                    }).show();
                }
                break;
            case R.id.settings_widget_view:
                navigateTo(WidgetSettingAct.class);
                break;
            case R.id.settings_switch_view:
                CommonFragActivity.start(getContext(), R.string.title_settings_switch);
                break;
            case R.id.settings_import_view:
                // Import and export both require login: without it a toast is shown and return
                // skips starting the page. The two branches use different message strings.
                if (!AccountManager.getInstance().isLogin()) {
                    ToastUtils.getInstance().showToast(R.string.error_require_login);
                    return;
                }
                CommonFragActivity.start(getContext(), R.string.import_guide);
                break;
            case R.id.settings_export_view:
                if (!AccountManager.getInstance().isLogin()) {
                    ToastUtils.getInstance().showToast(R.string.error_need_login);
                    return;
                }
                CommonFragActivity.start(getContext(), R.string.export_bills);
                break;
            case R.id.item_settings_delete_btn:
                // Saves the flag first so the block stays uninflated on later visits, then hides
                // the already inflated view for this visit.
                PrefUtils.put("hide_settings_closable_layout4", true);
                if (closableView != null) {
                    closableView.setVisibility(View.GONE);
                }
                break;
            case R.id.settings_weibo_msg_btn:
                WebViewActivity.start(getActivity(), "https://weibo.com/u/1000000000", null);
                break;
            case R.id.settings_weixing_btn:
                // Shows an alert whose positive button calls copyToClipboard, opens WeChat and
                // logs an analytics event; the negative button gets a null listener.
                String title = getString(R.string.follow_wechat_official_account);
                String des = getString(R.string.open_wechat_official_account);
                DialogInterface.OnClickListener gobtnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FunctionUtils.copyToClipboard("sampleapp", null, null);
                        FunctionUtils.openWeChat(getContext());
                        FlurryAnalytics.logEvent(EventNames.GoWeiXinMP);
                    }
                };
                showActivityDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(), title, des, R.string.immediately, R.string.i_know, gobtnClickListener, null));
                break;
            case R.id.settings_feedback:
                openFeedback();
                break;
            case R.id.settings_qqgroup_view:
                AppHelper.joinQQGroup(getContext());
                break;
            case R.id.settings_theme_view:
                navigateTo(ThemesActivity.class);
                break;
            case R.id.settings_market_rate:
                try {
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    FlurryAnalytics.logEvent(EventNames.ClickPingFen);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.no_market_installed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.settings_card_manageview:
                // Card management opens only when checkLogin returns true.
                if (!AccountManager.checkLogin(getActivity())) {
                    return;
                }
                navigateTo(CardManageActivity.class);
                break;

        }
    }

    /**
     * Smoothly scrolls the content view back to offset 0; SettingsActivity calls this from its
     * toolbar click.
     */
    void scrollToTop() {
        ((NestedScrollView) fview(R.id.activity_settings_content)).smoothScrollTo(0, 0);
    }

    /**
     * The layout that supplies every id looked up in initViews and scrollToTop.
     */
    @Override
    public int getLayout() {
        return R.layout.fragment_settings;
    }
}
