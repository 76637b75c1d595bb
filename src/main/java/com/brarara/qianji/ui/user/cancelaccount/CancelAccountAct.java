/*
 * Hosts the account-cancellation flow in a single container. On first creation it shows
 * CancelAccountFrag. When that fragment's confirm button calls back through ConfirmCancelListener,
 * the activity picks the next fragment from the logged-in user's platform and adds it to the same
 * container. currentFragment holds whichever fragment was added last, and activity results are
 * passed on to it so that the third-party sign-in callbacks in CancelAccountThirdFrag can finish.
 */
package com.brarara.qianji.ui.user.cancelaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.ui.base.BaseActivity;

import java.util.HashMap;

public final class CancelAccountAct extends BaseActivity
    implements CancelAccountFrag.ConfirmCancelListener {
  private HashMap _$_findViewCache;
  /**
   * The fragment most recently added to R.id.container, or the one restored with a recreated
   * activity; onActivityResult forwards results only to this fragment.
   */
  private BaseFragment currentFragment;

  // Platforms whose cancellation is handled by CancelAccountAuthFrag.
  private final boolean isCancelAuthPlatform(int platform) {
    if (platform != 2 && platform != 6) {
      return false;
    }
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    Fragment fragment = this.currentFragment;
    if (fragment != null && !(fragment instanceof CancelAccountFrag) && fragment != null
        && fragment.isVisible()) {
      Fragment fragment2 = this.currentFragment;
      if (fragment2 != null) {
        fragment2.onActivityResult(requestCode, resultCode, intent);
      } else {
        throw new NullPointerException();
      }
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setTitle(R.string.cancel_account);
    // A recreated activity keeps the fragment restored with it.
    if (bundle != null) {
      this.currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
      if (this.currentFragment != null) {
        return;
      }
    }
    // commitNowAllowingStateLoss runs the add synchronously, so the fragment is attached before
    // onCreate returns, and it does not throw if the state has already been saved.
    this.currentFragment = new CancelAccountFrag();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    BaseFragment baseFragment = this.currentFragment;
    if (baseFragment != null) {
      transaction.add(R.id.container, baseFragment);
      transaction.commitNowAllowingStateLoss();
      return;
    }
    throw new NullPointerException();
  }

  @Override
  public void onConfirmCancel() {
    setTitle(R.string.cancel_account_title);
    AccountManager instance = AccountManager.getInstance();
    User loginUser = instance.getLoginUser();
    // A logged-in user is a precondition here: with no user, the confirm click ends in a
    // NullPointerException rather than a fragment switch.
    if (loginUser == null) {
      throw new NullPointerException();
    }
    // Platforms 2 and 6 go to CancelAccountFragment (password); every other platform goes to
    // CancelAccountThirdFrag.
    if (!isCancelAuthPlatform(loginUser.getPlatform())) {
      this.currentFragment = new CancelAccountThirdFrag();
    } else {
      this.currentFragment = new CancelAccountFragment();
    }
    // The chosen fragment is added on top in the same container without removing
    // CancelAccountFrag, and it becomes currentFragment from here on.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    BaseFragment baseFragment = this.currentFragment;
    if (baseFragment != null) {
      transaction.add(R.id.container, baseFragment);
      transaction.commitNowAllowingStateLoss();
      return;
    }
    throw new NullPointerException();
  }

  /**
   * The cache is created lazily and memoizes findViewById by id. Because a null lookup is stored
   * and get then returns null again, ids that are not found are looked up anew on each call.
   */
  public View _$_findCachedViewById(int i) {
    if (this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }
    View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
    if (view == null) {
      view = findViewById(i);
      this._$_findViewCache.put(Integer.valueOf(i), view);
    }
    return view;
  }

  public void _$_clearFindViewByIdCache() {
    HashMap hashMap = this._$_findViewCache;
    if (hashMap != null) {
      hashMap.clear();
    }
  }

  @Override
  public int getLayout() {
    return R.layout.act_container;
  }
}
