/*
 * A screen for exporting bills: it supplies the act_export layout and adds nothing to the base
 * activity's creation.
 */
package com.brarara.qianji.ui.bill;

import android.os.Bundle;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity;

public class ExportActivity extends BaseActivity {

  @Override
  public int getLayout() {
    return R.layout.act_export;
  }

  /**
   * Only defers to the base class; the layout comes from getLayout.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
