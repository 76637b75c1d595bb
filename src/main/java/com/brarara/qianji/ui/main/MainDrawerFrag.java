/*
 * Fills the navigation drawer. Logged-in users see their avatar, name and day counts; everyone
 * else sees a login or register entry. Menu rows open other screens, with statistics, category and
 * card management gated by AccountManager.checkLogin. A settings hint is shown while a stored
 * counter is below MAX_QUICK_OPEN_HINT_TIMES, and it is hidden on a broadcast. Account-change
 * broadcasts redraw the account area through updateAccountState, so the drawer follows login and
 * logout without being rebuilt.
 */
package com.brarara.qianji.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.data.prefs.AppSettings;
import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.feedback.FeedbackActivity;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.base.view.image.CircleImageView;
import com.brarara.qianji.ui.card.CardManageActivity;
import com.brarara.qianji.ui.category.CategoryManageActivity;
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;
import com.brarara.qianji.ui.user.EditUserProfileActivity;
import com.brarara.qianji.ui.user.LoginActivity;

import java.util.ArrayList;

/**
 * 抽屉内容fragment
 */

public class MainDrawerFrag extends BaseFragment implements View.OnClickListener {

  /**
   * The hint shows while the stored count is 0, 1 or 2.
   */
  public static final int MAX_QUICK_OPEN_HINT_TIMES = 3;

  private View loginRegView;
  private View accountLayout;
  private View accountView;
  private View countLayout;
  private CircleImageView avatarView;
  private TextView usernameView;
  private TextView dayCountView;
  private TextView continuousDayView;
  private View settingHintView;

  /**
   * Handles account changes and the hint-dismiss broadcast; both touch views found in initViews,
   * so it is registered after them.
   */
  private BaseActionReceiver actionReceiver = new BaseActionReceiver() {
    @Override
    public void handleAction(Intent data) {
      // Skips the update once the fragment is detached from its activity.
      if (isDetached()) {
        return;
      }
      switch (data.getAction()) {
        case "com.free2017.broadcast.account.changed":
          updateAccountState();
          break;
        case "com.free2017.broadcast.drawer.settinghint.quickopen":
          settingHintView.setVisibility(View.GONE);
          break;
      }
    }
  };

  @Override
  public int getLayout() {
    return R.layout.layout_main_drawer;
  }

  @Override
  public void initViews() {
    findViewById(R.id.user_center_feedback).setOnClickListener(this);
    findViewById(R.id.user_center_settings).setOnClickListener(this);
    findViewById(R.id.user_center_statistics).setOnClickListener(this);
    findViewById(R.id.user_center_category_manage).setOnClickListener(this);
    findViewById(R.id.user_center_card_manage).setOnClickListener(this);

    loginRegView = findViewById(R.id.user_center_login_reg);
    accountLayout = findViewById(R.id.settings_account_layout);
    accountView = findViewById(R.id.user_center_account);
    loginRegView.setOnClickListener(this);
    accountView.setOnClickListener(this);

    avatarView = (CircleImageView) findViewById(R.id.settings_account_avatar);
    avatarView.setOnClickListener(this);
    usernameView = (TextView) findViewById(R.id.settings_account_username);
    countLayout = findViewById(R.id.user_center_count_layout);
    dayCountView = (TextView) findViewById(R.id.user_center_daycount);
    continuousDayView = (TextView) findViewById(R.id.user_center_continuous_day);
    settingHintView = findViewById(R.id.user_center_setting_hint);

    // Sets the initial visibility of the login and account views before any broadcast arrives.
    updateAccountState();//根据状态决定是否显示

    //判断设置提示次数,如果小于3次则提示
    if (AppSettings.getInstance().readInt("drawer_setting_hint_quickopen") < MAX_QUICK_OPEN_HINT_TIMES) {
      settingHintView.setVisibility(View.VISIBLE);
    }

    registerActions(actionReceiver,
        "com.free2017.broadcast.account.changed",
        "com.free2017.broadcast.drawer.settinghint.quickopen"
    );
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Statistics, categories and cards open only when AccountManager.checkLogin returns true;
      // settings, feedback and login always open.
      case R.id.user_center_statistics:
        if (AccountManager.checkLogin(getActivity())) {
          startActivity(new Intent(getActivity(), StatisticsActivity.class));
        }
        break;
      case R.id.user_center_category_manage:
        if (AccountManager.checkLogin(getActivity())) {
          startActivity(new Intent(getActivity(), CategoryManageActivity.class));
        }
        break;
      case R.id.user_center_settings:
        startActivity(new Intent(getActivity(), SettingsActivity.class));
        break;
      case R.id.user_center_feedback:

        startActivity(new Intent(getActivity(), FeedbackActivity.class));
        break;
      case R.id.user_center_card_manage:
        if (AccountManager.checkLogin(getActivity())) {
          startActivity(new Intent(getActivity(), CardManageActivity.class));
        }
        break;
      case R.id.user_center_login_reg:
        startActivity(new Intent(getActivity(), LoginActivity.class));
        break;
      case R.id.user_center_account:
        // The account row leads to profile editing only for a logged-in user.
        if (AccountManager.getInstance().isLogin()) {
          startActivity(new Intent(getActivity(), EditUserProfileActivity.class));
        }
        break;
      case R.id.settings_account_avatar:
        User user = AccountManager.getInstance().getLoginUser();
        // The avatar is wrapped as a one-image list and previewed starting at index 0.
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(user.getAvatar()));
        ImagePreviewActivity.start(getActivity(), images, 0,
            getString(R.string.title_preview_avatar),
            false);
        break;
    }
  }

  /**
   * Toggles the two states together: logged in shows the account, avatar, name and day counts;
   * logged out shows only the login or register entry. The user's data is read fresh from
   * AccountManager on each call.
   */
  private void updateAccountState() {
    if (AccountManager.getInstance().isLogin()) {
      loginRegView.setVisibility(View.GONE);
      accountLayout.setVisibility(View.VISIBLE);
      accountView.setVisibility(View.VISIBLE);

      User user = AccountManager.getInstance().getLoginUser();
      avatarView.showImage(user.getAvatar());
      usernameView.setText(user.getName());
      countLayout.setVisibility(View.VISIBLE);
      dayCountView.setText(getString(R.string.user_day_count, user.getDaycount()));
      continuousDayView.setText(
          getString(R.string.user_continuous_count, user.getContinuous()));
    } else {
      loginRegView.setVisibility(View.VISIBLE);
      accountLayout.setVisibility(View.GONE);
      countLayout.setVisibility(View.GONE);
      accountView.setVisibility(View.GONE);
    }
  }

}
