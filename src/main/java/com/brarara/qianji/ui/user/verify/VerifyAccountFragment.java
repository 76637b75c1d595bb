/*
 * Hosts the account verification screen: it creates a VerifyAccountPresenter and a
 * VerifyAccountView, wires them to each other and to the fragment's lifecycle, and passes the
 * host's VerifySuccessListener to the view. The arguments bundle supplies the prefilled account,
 * platform and verify type, and the platform also picks the input hint.
 */
package com.brarara.qianji.ui.user.verify;

import android.content.Context;
import android.os.Bundle;

import com.brarara.qianji.ui.fragment.BaseFragment;
import app.device.vendor.FunctionUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.brarara.qianji.R;
import com.brarara.qianji.ui.user.VerifySuccessListener;

/**
 * 输入并验证账号
 */
public class VerifyAccountFragment extends BaseFragment {

  private VerifyAccountPresenter presenter;
  private VerifySuccessListener verifyListener;

  public String getInputAccount() {
    // Both accessors answer null or false until initViews has created the presenter.
    return presenter != null ? presenter.getInputAccount() : null;
  }

  public boolean hasGetCode() {
    return presenter != null && presenter.hasGetCode();
  }

  @Override
  public int getLayout() {
    return R.layout.frag_verify;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // A host that does not implement VerifySuccessListener only logs the cast failure; the
      // listener stays null and success goes unreported.
      verifyListener = (VerifySuccessListener) context;
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void initViews() {
    FunctionUtils.hideKeyboard(getContext());

    Bundle extras = getArguments();

    //通过mvp模式来初始化页面的数据以及控制页面
    presenter = new VerifyAccountPresenter();
    // Arguments are parsed before the view is built so the presenter's fields are set before
    // either side reads them.
    presenter.parseArgument(extras);
    BaseVerifyView verifyView = new VerifyAccountView();
    verifyView.setPresenter(presenter);
    verifyView.init(rootView);
    verifyView.setVerifyListener(verifyListener);
    presenter.setView(verifyView);
    //和页面的生命周期关联在一起
    bindPresenter(presenter);

    FunctionUtils.showSoftInput(getContext(), fview(R.id.account_input));

    int inputAccountPlatform = -1;
    if (extras != null) {
      inputAccountPlatform = extras.getInt("extra_input_account_platform", -1);
    }

    // 6 asks for a phone number and 2 for an email; any other value, including the default -1,
    // keeps the layout's own hint.
    if (inputAccountPlatform == 6) {
      TextInputLayout accountLayout = fview(R.id.account_input_layout);
      accountLayout.setHint(getString(R.string.input_phone_number));
    } else if (inputAccountPlatform == 2) {
      TextInputLayout accountLayout = fview(R.id.account_input_layout);
      accountLayout.setHint(getString(R.string.input_email));
    }
  }

}
