/*
 * Builds and shows a login prompt dialog. It inflates LoginPopView, wraps it in the base dialog
 * from DialogHelper, and wires the view's listener so that cancel and confirm both dismiss the
 * dialog. Opening the login screen on confirm is done by the view itself.
 */
package com.brarara.qianji.loginpop;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.brarara.qianji.R;

import app.ui.dialog.DialogHelper;

public class LoginPopHelper {

    private static Dialog buildLoginDialog(Context context){
        final Dialog dialog;
        // The cast requires the layout's root to be a LoginPopView.
        LoginPopView loginPopView = (LoginPopView)LayoutInflater.from(context).inflate(R.layout.dialog_login_pop, null);
        dialog = DialogHelper.INSTANCE.buildBaseDialog(context)
            .setView(loginPopView).create();
        // Tapping outside also dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        loginPopView.setLoginPopListener(new LoginPopListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * 显示登录提示.
     */
    public static void showLoginPop(Context context){
        // A new dialog is built on every call.
        buildLoginDialog(context).show();
    }



}
