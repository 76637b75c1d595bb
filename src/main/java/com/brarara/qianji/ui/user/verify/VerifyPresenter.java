/*
 * Declares what the verification view can ask of its presenter: requesting and checking a code,
 * reading the typed or passed-in account, and parsing the arguments.
 */
package com.brarara.qianji.ui.user.verify;

import android.os.Bundle;

import com.brarara.arc.mvp.base.Presenter;

public interface VerifyPresenter extends Presenter<VerifyView> {

  /**
   * 校验
   */
  void checkVerifyCode();

  /**
   * 获取验证码
   * @return 是否能够发出获取验证码请求
   */
  boolean getVerifyCode();

  /**
   * 是否已经获取了验证码
   */
  boolean hasGetCode();

  /**
   * 获取当前已输入的帐号
   */
  String getInputAccount();

  /**
   * 获取外部传入的帐号
   */
  String getExtraInputAccount();

  /**
   * 解析传入的参数
   */
  void parseArgument(Bundle extras);

}
