/*
 * A screen for importing bills: it supplies the act_import layout, and its creation and data setup
 * add nothing beyond the base activity.
 */
package com.brarara.qianji.ui.bill;

import android.os.Bundle;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity;

public class ImportActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public int getLayout() {
    return R.layout.act_import;
  }

  protected void initData() {

  }
}
