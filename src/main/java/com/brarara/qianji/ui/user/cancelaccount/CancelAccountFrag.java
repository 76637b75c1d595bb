/*
 * Shows the first cancellation screen, whose confirm button hands control back to the host
 * activity through ConfirmCancelListener. The host is captured as the listener in onAttach. If it
 * does not implement the interface, the cast failure is only printed, callback stays null, and
 * clicks on the button do nothing.
 */
package com.brarara.qianji.ui.user.cancelaccount;

import android.content.Context;
import android.view.View;

import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.R;

import java.util.HashMap;

public final class CancelAccountFrag extends BaseFragment {
  private HashMap _$_findViewCache;
  private ConfirmCancelListener callback;

  /**
   * Returns null before the view exists or after it is destroyed; onDestroyView clears the cache
   * so views from an old layout are not returned after recreation.
   */
  public View _$_findCachedViewById(int i) {
    if (this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }
    View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
    if (view == null) {
      View view2 = getView();
      if (view2 == null) {
        return null;
      }
      view = view2.findViewById(i);
      this._$_findViewCache.put(Integer.valueOf(i), view);
    }
    return view;
  }

  /**
   * Static setter that lets code outside the class replace the listener without going through
   * onAttach.
   */
  public static final void access$setCallback$p(
      CancelAccountFrag cancelAccountFrag, ConfirmCancelListener callback) {
    cancelAccountFrag.callback = callback;
  }

  public void _$_clearFindViewByIdCache() {
    HashMap hashMap = this._$_findViewCache;
    if (hashMap != null) {
      hashMap.clear();
    }
  }

  @Override
  public void onAttach(Context context) {
    try {
      this.callback = (ConfirmCancelListener) context;
    } catch (ClassCastException e2) {
      e2.printStackTrace();
    }
    super.onAttach(context);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    _$_clearFindViewByIdCache();
  }

  @Override
  public void initViews() {
    findViewWithListener(R.id.btn_confirm, new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The null check covers a host that failed the cast in onAttach.
        ConfirmCancelListener listener = CancelAccountFrag.this.callback;
        if (listener != null) {
          listener.onConfirmCancel();
        }
      }
    });
  }

  @Override
  public int getLayout() {
    return R.layout.frag_cancel_account;
  }

  /**
   * Implemented by CancelAccountAct, which responds by adding the platform-specific cancellation
   * fragment.
   */
  public interface ConfirmCancelListener {
    void onConfirmCancel();
  }
}
