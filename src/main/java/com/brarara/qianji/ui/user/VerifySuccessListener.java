/*
 * Callback fired when the verification code for an account is accepted.
 */
package com.brarara.qianji.ui.user;

/**
 * 用户填写验证码成功(邮箱/手机号)
 */
public interface VerifySuccessListener {

    void onVerifySuccess(String inputAccount, String inputCode);

}
