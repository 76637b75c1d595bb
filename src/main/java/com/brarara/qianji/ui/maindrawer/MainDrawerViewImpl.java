/*
 * Builds the side drawer's header and menu from a view stub and sends menu taps to activities or
 * web pages. refreshAccount switches the header between two states. Signed out, it shows the login
 * entry. Signed in, it shows avatar, name, day count and a sync row. It also defers loading the
 * header background until the header has been laid out. Tapping the sync row syncs the logged-in
 * user's unsynced bills, with a spinning progress view until the listener reports an outcome on
 * the main thread. The presenter supplies the sync title text.
 */
package com.brarara.qianji.ui.maindrawer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.api.ApiHostConfig;
import com.brarara.qianji.data.db.dao.UnsyncBillQuery;
import com.brarara.qianji.data.prefs.AppConfig;
import com.brarara.qianji.data.prefs.SettingsPreference;
import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.sync.SyncListener;
import com.brarara.qianji.sync.SyncManager;
import com.brarara.qianji.feedback.FeedbackActivity;
import com.brarara.qianji.theme.HeaderImageConfig;
import com.brarara.qianji.mvp.BaseV;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.ui.base.view.image.CircleImageView;
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;
import com.brarara.qianji.ui.user.LoginActivity;
import com.brarara.qianji.ui.webview.WebViewActivity;
import app.device.vendor.ToastUtils;

import java.util.ArrayList;

class MainDrawerViewImpl extends BaseV<MainDrawerContract.Presenter> implements View.OnClickListener, MainDrawerContract.View {

    private ImageView headerImage;
    private View loginRegisterView;
    private CircleImageView avatarView;
    private TextView usernameView, dayCountView;
    private View contentLayout;
    private View settingHintView;
    private View syncLayout;
    private View syncProgressView;

    private TextView syncTitleView;

    @Override
    protected void initViews() {
        ((ViewStub) findView(R.id.main_drawer_viewstub)).inflate();

        bindClick(R.id.user_center_feedback, this);
        bindClick(R.id.user_center_settings, this);
        bindClick(R.id.user_center_statistics, this);

        headerImage = (ImageView) findView(R.id.main_drawer_header_image);
        // bindClick returns the bound view, which is kept so refreshAccount can toggle its
        // visibility.
        loginRegisterView = bindClick(R.id.user_center_login_reg, this);

        avatarView = (CircleImageView) bindClick(R.id.settings_account_avatar, this);
        usernameView = (TextView) findView(R.id.settings_account_username);
        dayCountView = (TextView) findView(R.id.user_center_daycount);
        contentLayout = findView(R.id.main_drawer_content_layout);

        settingHintView = findView(R.id.user_center_setting_hint);
        // The default is true, so the hint shows until the settings entry is tapped once. That tap
        // stores false under the same key.
        if (SettingsPreference.getInstance().readBoolean("drawer_setting_hint_show", true)) {
            settingHintView.setVisibility(View.VISIBLE);
        }

        syncLayout = findView(R.id.user_center_sync_layout);
        syncTitleView = (TextView) findView(R.id.user_center_sync_title);
        syncProgressView = findView(R.id.user_center_sync_progress);

        // Runs only after every field above is assigned, because refreshAccount reads all of them.
        refreshAccount();

        dayCountView.setOnClickListener(this);

        bindClick(R.id.user_center_juanzeng, this);
    }

    @Override
    public void onClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.settings_account_avatar: {
                // The avatar is visible only while logged in, so a user is expected here. The
                // preview opens a one-element list at index 0.
                User user = AccountManager.getInstance().getLoginUser();
                ArrayList<Image> images = new ArrayList<>();
                images.add(new Image(user.getAvatar()));
                ImagePreviewActivity.start(getContext(), images, 0, getContext().getString(R.string.title_preview_avatar), false, true);
            }
            break;
            case R.id.user_center_daycount: {
                String url = AppConfig.getInstance().getUserGradeGuideUrl();
                // TextUtils.isEmpty covers both null and "", so an unset URL simply opens nothing.
                if (!TextUtils.isEmpty(url)) {
                    WebViewActivity.start(getContext(), url, null);
                }
            }
            break;
            case R.id.user_center_feedback:
                launch(FeedbackActivity.class);
                break;
            case R.id.user_center_settings:
                launch(SettingsActivity.class);
                // Hides the hint now and stores false so that initViews leaves it hidden on later
                // launches.
                settingHintView.setVisibility(View.GONE);
                SettingsPreference.getInstance().save("drawer_setting_hint_show", false);
                break;
            case R.id.user_center_statistics:
                // Statistics opens only when checkLogin returns true.
                if (AccountManager.checkLogin(getContext())) {
                    launch(StatisticsActivity.class);
                }
                break;
            case R.id.user_center_login_reg:
                launch(LoginActivity.class);
                break;
            case R.id.user_center_juanzeng: {
                String url = AppConfig.getInstance().getJuanzengUrl();
                // only open pages served from the app's own API host
                if (!TextUtils.isEmpty(url) && url.startsWith(ApiHostConfig.getAPIHost())) {
                    WebViewActivity.start(getContext(), url, getContext().getString(R.string.title_juanzeng));
                }
            }
            break;
        }
    }

    @Override
    public void setContentScale(float offset) {
        // One factor is applied to both axes, so the content shrinks evenly. For example, 0.9
        // gives 90% of the width and height. The parameter is used as a scale factor despite its
        // name.
        contentLayout.setScaleX(offset);
        contentLayout.setScaleY(offset);
    }

    @Override
    public void refreshAccount() {
        final android.view.View headerContentView = findView(R.id.main_drawer_header_content);
        // Waits for the next layout pass because refreshHeaderBgImage sizes the image from the
        // header's measured height, which is not yet known before layout.
        headerContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first call, so the background loads once per
                // refreshAccount call rather than on every layout.
                headerContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshHeaderBgImage();
            }
        });
        if (AccountManager.getInstance().isLogin()) {
            loginRegisterView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            usernameView.setVisibility(View.VISIBLE);
            dayCountView.setVisibility(View.VISIBLE);
            syncLayout.setVisibility(View.VISIBLE);

            User user = AccountManager.getInstance().getLoginUser();

            avatarView.showImage(user.getAvatar());
            usernameView.setText(user.getName());
            dayCountView.setText(getContext().getString(R.string.user_day_count, user.getDaycount()));

            // Replaces the listener each time refreshAccount runs in the logged-in state.
            syncLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Taps while a sync is already running are ignored, so a second sync is not
                    // started on top of it.
                    if (SyncManager.getInstance().isSyncing()) {
                        return;
                    }
                    // A count of zero or less shows the nothing-to-sync toast and returns without
                    // starting a sync.
                    if ((int) (new UnsyncBillQuery()).getUnsyncBillCount(AccountManager.getInstance().getLoginUserID()) <= 0) {
                        ToastUtils.getInstance().showInfo(R.string.sync_no_more);
                        return;
                    }
                    // The progress view is shown before syncing starts. Both listener callbacks
                    // clear its animation and hide it again.
                    syncProgressView.setVisibility(android.view.View.VISIBLE);
                    syncProgressView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));
                    SyncManager.getInstance().syncAll(AccountManager.getInstance().getLoginUserID(), new SyncListener() {
                        @Override
                        public void onSyncError(String errorTitle) {
                            // Posting to the main looper makes these view updates run on the UI
                            // thread, whichever thread calls the listener.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.getInstance().showInfo(R.string.sync_failed);
                                    syncProgressView.clearAnimation();
                                    syncProgressView.setVisibility(android.view.View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onSyncFinished() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.getInstance().showInfo(R.string.sync_finished);
                                    // On success the title is set to a fixed string instead of a
                                    // recount. On error the title is left unchanged.
                                    syncTitleView.setText(R.string.title_sync_by_user);
                                    syncProgressView.clearAnimation();
                                    syncProgressView.setVisibility(android.view.View.GONE);
                                }
                            });
                        }
                    });
                }
            });

            // Fills the sync title from the presenter once the signed-in views are set up.
            refreshSyncCount();
        } else {
            // Signed out, only the login entry stays visible and the sync row is hidden.
            loginRegisterView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            usernameView.setVisibility(View.GONE);
            dayCountView.setVisibility(View.GONE);
            syncLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshDayCount(int daycount) {
        // Ignored when signed out, since the day count view is hidden then.
        if (AccountManager.getInstance().isLogin()) {
            dayCountView.setText(getContext().getString(R.string.user_day_count, daycount));
        }
    }

    @Override
    public void refreshHeaderBgImage() {
        // This method also runs later from refreshAccount's layout listener, so it stops if no
        // context is available for Glide.
        if (getContext() == null) {
            return;
        }

        final String url = HeaderImageConfig.getHeaderImageUrl();
        // When the header image is turned off, the current bitmap is cleared and nothing is
        // loaded.
        if (HeaderImageConfig.isCloseHeaderImage(url)) {
            headerImage.setImageBitmap(null);
            return;
        }

        android.view.View headerContentView = findView(R.id.main_drawer_header_content);
        ViewGroup.LayoutParams params = headerImage.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width fills the parent and height copies the header content's current height. This is
        // why the method is run after layout.
        params.height = headerContentView.getHeight();

        // centerCrop fills the sized area, DiskCacheStrategy.ALL keeps the image on disk for
        // reuse, and dontAnimate shows it without a fade.
        Glide.with(getContext())
                .load(url)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(headerImage);
    }

    @Override
    public void refreshSyncCount() {
        syncTitleView.setText(presenter.getUnSyncString());

        // With the title neither clickable nor focusable, taps on it fall through to the sync
        // row's listener.
        syncTitleView.setClickable(false);
        syncTitleView.setFocusable(false);
    }

}
