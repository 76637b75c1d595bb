/*
 * Click handler that opens VipInfoActivity from the clicked view's context.
 */
package com.brarara.qianji.theme;

import android.content.Intent;
import android.view.View;

import com.brarara.qianji.ui.user.vip.VipInfoActivity;

final
class VipInfoClickListener implements View.OnClickListener {
  /**
   * Holds no state, so one shared instance serves every promo row.
   */
  public static final VipInfoClickListener INSTANCE = new VipInfoClickListener();

  @Override // android.view.View.OnClickListener
  public final void onClick(View it) {
    it.getContext().startActivity(new Intent(it.getContext(), VipInfoActivity.class));
  }
}
