/*
 * Declares the callbacks a verification presenter uses to read the inputs and update the screen.
 */
package com.brarara.qianji.ui.user.verify;

import com.brarara.arc.mvp.base.MvpView;

public interface VerifyView extends MvpView<VerifyPresenter> {

  /**
   * 当前已经输入的帐号
   */
  String getInputAccount();

  /**
   * 当前已经输入的验证码
   */
  String getInputVerifyCode();

  /**
   * Called with the server's message when the code request answers with status 70001;
   * BaseVerifyView then offers to open the login screen.
   */
  void onHasRegistered(String msg);

  /**
   * 当帐号不符合要求时显示
   */
  void onInputAccountInvalidate(String msg);

  /**
   * 当验证码不符合要求时显示
   */
  void onInputCodeInvalidate(String msg);

  /**
   * 验证码校验失败
   */
  void onVerifyCodeFailed(int errMsg);

  /**
   * 验证码校验成功
   */
  void onVerifyCodeSuccess(String account, String code);

  /**
   * 刷新获取验证码的倒计时
   */
  void refreshCountDown(String msg, boolean enable);

  /**
   * 分别校验和获取验证码时显示进度条
   */
  void startProgress(boolean on);

}
