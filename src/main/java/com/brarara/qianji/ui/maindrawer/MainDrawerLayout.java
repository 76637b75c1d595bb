/*
 * A FrameLayout side drawer that builds its account header, menu entries and sync indicator the
 * first time the drawer opens, opens the matching screen for each tap, and can start a manual
 * sync. onDrawerOpened creates the presenter and then runs initViews once. The refresh methods
 * read login, VIP and user-switch state and update their section. The unsynced-bill count is
 * worked out by the presenter off the main thread and comes back through onGetUnSyncString. The
 * view fields stay null until onDrawerOpened has run, so the refresh methods must not be called
 * before it. A leftward swipe across the drawer is reported to the registered SlideLeftListener.
 */
package com.brarara.qianji.ui.maindrawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.bill.baoxiao.BxManageActivity;
import com.brarara.qianji.bill.search.SearchActivity;
import com.brarara.qianji.book.manager.BookManageAct;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.budget.BudgetManageAct;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.repeat.RepeatHomeAct;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.sync.SyncListener;
import com.brarara.qianji.sync.SyncManager;
import com.brarara.qianji.ui.base.view.image.CircleImageView;
import com.brarara.qianji.ui.card.manage.CardManageActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;
import com.brarara.qianji.ui.user.EditUserProfileActivity;
import com.brarara.qianji.ui.user.LoginActivity;

public class MainDrawerLayout extends FrameLayout implements MainDrawerView, View.OnClickListener {
    private CircleImageView avatarView;
    private View contentView;
    private SlideLeftListener drawCallback;
    private TextView nameView;
    private TextView regDaysView;
    private View syncProgressView;
    /**
     * X position of the latest ACTION_DOWN, used as the baseline for measuring swipe distance.
     */
    private float touchStartX;
    private TextView unSyncText;
    private View unSyncLayout;
    private TextView vipTag;
    private View vipIcon;
    /**
     * Guards initViews so the stub is inflated and the views are wired only once; on a second pass
     * the stub would no longer be found.
     */
    private boolean initialized = false;

    /**
     * Package-private and created lazily in onDrawerOpened; refreshSyncCount dereferences it, so
     * it must be set before the views are initialized.
     */
    MainDrawerPresenter presenter;

    public MainDrawerLayout(Context context) {
        super(context);
    }

    public MainDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers this layout as the click listener when the id exists, and returns the view (or
     * null) so callers can keep a reference.
     */
    private View bindClick(int rid) {
        View v = findViewById(rid);
        if (v != null)
            v.setOnClickListener(this);
        return v;
    }

    /**
     * Inflates the account stub before any lookups. refreshAccount runs only after the avatar,
     * name, days, VIP tag and VIP icon fields are assigned, because it and refreshVipState write
     * to all of them.
     */
    protected void initViews() {
        ViewStub viewStub = findViewById(R.id.maindraw_account_stub);
        viewStub.inflate();

        unSyncLayout = bindClick(R.id.maindraw_account_sync);
        unSyncText = findViewById(R.id.maindraw_account_sync_text);
        syncProgressView = findViewById(R.id.maindraw_account_sync_progress);
        bindClick(R.id.maindraw_statistics);
        bindClick(R.id.maindraw_settings);
        bindClick(R.id.maindraw_filter);
        bindClick(R.id.maindraw_repeat);
        vipTag = findViewById(R.id.maindraw_vip_tag);
        bindClick(R.id.maindraw_book);
        refreshBook();

        contentView = findViewById(R.id.maindraw_content);

        vipIcon = bindClick(R.id.maindraw_vip);
        avatarView = findViewById(R.id.maindraw_avatar);
        nameView = findViewById(R.id.maindraw_username);
        regDaysView = findViewById(R.id.maindraw_account_days);
        refreshAccount();
        // The header opens the profile editor when logged in, and the login screen otherwise.
        findViewById(R.id.maindraw_account_ll).setOnClickListener(v -> {
            if (AccountManager.getInstance().isLogin()) {
                getContext().startActivity(new Intent(getContext(), EditUserProfileActivity.class));
            } else {
                v.getContext().startActivity(new Intent(v.getContext(), LoginActivity.class));
            }
        });

        // The baoxiao and bank entries attach their listeners inside their refresh methods,
        // because their visibility depends on login and user switches.
        refreshBaoXiao();
        refreshBank();
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.maindraw_filter:
                context.startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.maindraw_book:
                BookManageAct.Companion.start(getContext(), true);
                break;
            case R.id.maindraw_account_sync:
                if (!AccountManager.checkLogin(getContext())) return;
                startSync();
                break;
            case R.id.maindraw_vip:
                context.startActivity(new Intent(getContext(), BudgetManageAct.class));
                break;
            case R.id.maindraw_baoxiao:
                if (!AccountManager.checkLogin(getContext())) return;
                context.startActivity(new Intent(getContext(), BxManageActivity.class));
                break;
            case R.id.maindraw_statistics:
                if (!AccountManager.checkLogin(getContext())) return;
                context.startActivity(new Intent(getContext(), StatisticsActivity.class));
                break;
            case R.id.maindraw_settings:
                context.startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.maindraw_repeat:
                RepeatHomeAct.Companion.start(getContext(), 0);
                break;
        }
    }

    /**
     * The VIP icon is shown only for VIP accounts and removed from layout otherwise.
     */
    private void refreshVipState() {
        vipIcon.setVisibility(AccountManager.getInstance().isVip() ? VISIBLE : GONE);
    }

    /**
     * Refresh book name.
     */
    @Override
    public void refreshBook() {
        // When logged out, the book name text is left as it was.
        if (AccountManager.getInstance().isLogin()) {
            TextView bookView = findViewById(R.id.maindraw_book_name);
            bookView.setText(BookManager.getInstance().getCurrentBook().getName());
        }
    }

    @Override
    public void refreshBaoXiao() {
        // The entry shows only when logged in and the switch is on; the click listener is
        // reattached on every call.
        boolean baoxiaoOpened = AccountManager.getInstance().isLogin() && UserSwitch.isBaoXiaoOpened();
        View baoxiao = findViewById(R.id.maindraw_baoxiao);
        baoxiao.setVisibility(baoxiaoOpened ? VISIBLE : GONE);
        baoxiao.setOnClickListener(this);
    }

    @Override
    public void refreshAccount() {
        // Skips all updates when there is no context or its activity has already been destroyed.
        Context context = getContext();
        if (context == null) return;

        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }

        if (AccountManager.getInstance().isLogin()) {
            User user = AccountManager.getInstance().getLoginUser();
            avatarView.showImage(user.getAvatar());
            nameView.setText(user.getName());
            // Clears any click listener on the name view.
            nameView.setOnClickListener(null);
            regDaysView.setText(getContext().getString(R.string.account_reg_day, user.getRegDayCount()));
            vipTag.setVisibility(VISIBLE);
            // The tag's selected state follows isVip. The text stays "VIP" unless the user is a
            // super or year VIP, in which case User.getVipName supplies the label for the user's
            // VIP type.
            vipTag.setSelected(AccountManager.getInstance().isVip());
            if (!AccountManager.getInstance().isSuperVIP() && !AccountManager.getInstance().isYearVIP()) {
                vipTag.setText("VIP");
            } else {
                vipTag.setText(User.getVipName(user.getVipType()));
            }

            // The unsynced count is requested only in the logged-in branch.
            refreshSyncCount();

        } else {
            avatarView.setImageResource(R.drawable.default_user_icon);
            nameView.setText(R.string.account_login);
            // INVISIBLE keeps the row's space in the layout while hiding the text.
            regDaysView.setVisibility(INVISIBLE);
            vipTag.setVisibility(GONE);
        }

        // The VIP icon is refreshed in both branches.
        refreshVipState();
    }

    @Override
    public void refreshBank() {
        View bankView = findViewById(R.id.maindraw_bank);
        // When logged out it returns early, so the bank entry's visibility and listener are left
        // unchanged.
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }

        bankView.setOnClickListener(v -> {
            if (!AccountManager.checkLogin(getContext())) return;
            Intent intent = new Intent(getContext(), CardManageActivity.class);
            getContext().startActivity(intent);
        });

        bankView.setVisibility(UserSwitch.showMainBank() ? VISIBLE : GONE);
    }

    /**
     * Does nothing while a sync is already running. It counts unsynced bills synchronously on the
     * calling thread and shows a toast and stops when there are none. Otherwise it starts a
     * spinning progress view and calls syncAll. Both callbacks post to the main looper so their
     * view changes happen on the UI thread.
     */
    private void startSync() {
        if (SyncManager.getInstance().isSyncing()) {
            return;
        }

        // The repository count is narrowed to int.
        int count = (int) (new BillRepository().getUnsyncBillCount(AccountManager.getInstance().getLoginUserID()));
        if (count <= 0) {
            ToastUtils.getInstance().show(R.string.sync_no_no);
            return;
        }
        syncProgressView.setVisibility(VISIBLE);
        syncProgressView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_cycle_360));
        SyncManager.getInstance().syncAll(AccountManager.getInstance().getLoginUserID(), new SyncListener() {
            @Override
            public void onSyncError(String errorMsg) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    ToastUtils.getInstance().show(R.string.sync_failed);
                    // On error, only the spinner is hidden; the sync entry stays visible so the
                    // user can retry.
                    syncProgressView.clearAnimation();
                    syncProgressView.setVisibility(GONE);
                });
            }

            @Override
            public void onSyncFinished() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    ToastUtils.getInstance().show(R.string.sync_finished);
                    // On success, the text is reset to the bare tip and the whole sync entry is
                    // hidden.
                    unSyncText.setText(R.string.mdr_sync_text);
                    syncProgressView.clearAnimation();
                    syncProgressView.setVisibility(GONE);
                    unSyncLayout.setVisibility(View.GONE);
                });
            }
        });
    }

    @Override
    public void refreshSyncCount() {
        // Asynchronous: the text arrives later through onGetUnSyncString, after the presenter's
        // background count.
        presenter.getUnSyncString();
        unSyncText.setClickable(false);
        unSyncText.setFocusable(false);
    }

    @Override
    public void onGetUnSyncString(String unSyncString) {
        // An empty string means nothing is waiting to sync.
        if (TextUtils.isEmpty(unSyncString)) {
            unSyncLayout.setVisibility(GONE);
        } else {
            unSyncLayout.setVisibility(VISIBLE);
            String tip = FunctionUtils.getString(R.string.mdr_sync_text);
            int pos = tip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(tip).append(unSyncString);
            // Both spans start at the end of the tip, so only the appended count is styled. For
            // example, with a 6-character tip and a 4-character count string, indices 6 to 10 are
            // shrunk to 80% size and tinted with the accent color.
            builder.setSpan(new RelativeSizeSpan(0.8f), pos, unSyncString.length() + pos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ThemeColors.getColorAccent(getContext())), pos,
                    unSyncString.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unSyncText.setText(builder);
        }
    }

    @Override
    public void setContentScale(float scale) {
        // Scales both axes equally around the view's pivot, which is its center unless set
        // elsewhere.
        contentView.setScaleX(scale);
        contentView.setScaleY(scale);
    }

    @Override
    public void setDrawCallback(SlideLeftListener drawCallback) {
        this.drawCallback = drawCallback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN it records X. On ACTION_MOVE, once the finger is more than 10 px left of
        // that point and a callback is set, it calls onSlideLeft and returns true to take the
        // gesture from the children. For example, a down at 200 followed by a move to 185 gives
        // -15 and triggers; a move to 195 gives -5 and passes through. After a true return, later
        // events of the gesture go to onTouchEvent rather than here.
        if (ev == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float xoff = ev.getX() - touchStartX;
                if (xoff < -10) {
                    if (drawCallback != null) {
                        drawCallback.onSlideLeft(this);
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void onDrawerOpened() {

        // The presenter is created before initViews, because initViews reaches refreshSyncCount
        // through refreshAccount, and that calls the presenter.
        if (presenter == null) {
            presenter = new MainDrawerPresenterImpl(this);
            presenter.setView(this);
        }

        if (!initialized) {
            initialized = true;
            initViews();
        }
    }

    /**
     * Receives this layout when a leftward swipe is detected.
     */
    public interface SlideLeftListener {
        void onSlideLeft(View v);
    }
}
