/*
 * Pairs a verification-code view with its presenter. The view hands over the typed account and
 * code, and shows progress, validation errors, countdown state and the outcome. The presenter
 * requests and checks codes and reads its starting arguments from a Bundle.
 */
package com.brarara.qianji.ui.user.verify;

import android.os.Bundle;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;

public class VerifyContract {

    public interface View extends IView<Presenter> {

        String getInputAccount();

        String getInputVerifyCode();

        void startProgress(boolean show);

        void onInputAccountInvalidate(String error);

        void onInputCodeInvalidate(String error);

        void onHasRegistered(String error);

        void onVerifyCodeSuccess(String type, String inputAccount);

        void onVerifyCodeFailed(int errorCode);

        /**
         * Takes both the label text and whether the control can be tapped, so one call updates the
         * countdown display.
         */
        void refreshCountDown(String title, boolean enabled);

    }

    public interface Presenter extends IPresenter<View> {

        /**
         * 获取验证码
         */
        void getVerifyCode();

        /**
         * 验证验证码
         */
        void checkVerifyCode();

        void parseArgument(Bundle bundle);

        String getExtraInputAccount();
    }

}
