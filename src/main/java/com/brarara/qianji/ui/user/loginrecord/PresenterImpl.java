/*
 * Runs the login-record network calls for a LoginRecordView through AccountApi, each keyed by the
 * current login user ID and registered with addRequest. Replies reach the view only when BasePX's
 * view field is non-null. refresh reports either the record list or null on error. delete reports
 * success or failure together with the row position it was given.
 */
package com.brarara.qianji.ui.user.loginrecord;

import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.account.api.AccountApi;

import com.brarara.qianji.app.account.AccountManager;

import c5.ApiException;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.arc.http.response.ListResponse;

import kotlin.jvm.internal.Intrinsics;

import records.LoginRecordPresenter;
import records.LoginRecordView;

public final class PresenterImpl extends BasePX<LoginRecordView> implements LoginRecordPresenter {

    public PresenterImpl(LoginRecordView view) {
        super(view);

        Intrinsics.checkNotNullParameter(view, "view");
    }

    @Override
    public void delete(long id, String deviceID, final int pos) {
        // pos is captured so the reply reports the same row the user confirmed, even if other
        // requests finish first.
        RequestListener<ValueResponse> callback = new RequestListener<ValueResponse>() {
            @Override
            public void onError(int code, String msg) {
                // A request error reports failure to the view, which then clears its progress
                // dialog.
                super.onError(code, msg);
                LoginRecordView v = (LoginRecordView) PresenterImpl.this.view;
                if (v != null) {
                    v.onDelete(false, pos);
                }
            }

            @Override
            public void onFinish(ValueResponse result) {
                super.onFinish(result);
                // Success is reported only for a non-null result whose isSuccess is true. Any
                // other finished result triggers no view callback from here.
                if (result != null && result.isSuccess()) {
                    LoginRecordView v = (LoginRecordView) PresenterImpl.this.view;
                    if (v != null) {
                        v.onDelete(true, pos);
                    }
                }
            }
        };

        addRequest(new AccountApi().removeLoginRecords(
                        AccountManager.getInstance().getLoginUserID(),
                        id,
                        deviceID,
                        (RequestListener) callback
                )
        );
    }

    @Override
    public void refresh() {
        RequestListener<ListResponse> callback = new RequestListener<ListResponse>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                LoginRecordView v = (LoginRecordView) PresenterImpl.this.view;
                if (v != null) {
                    // Null tells the view that the load failed. The view stops its spinner without
                    // building the list.
                    v.onGetRecords((List) null);
                }
            }

            @Override
            public void onFinish(ListResponse result) {
                super.onFinish(result);
                if (result != null && result.isSuccess()) {
                    LoginRecordView v = (LoginRecordView) PresenterImpl.this.view;
                    if (v != null) {
                        // The response data is passed through unchanged as the record list.
                        v.onGetRecords((List) result.getData());
                    }
                }
            }
        };

        addRequest(new AccountApi().getLoginRecords(
                        AccountManager.getInstance().getLoginUserID(),
                        (RequestListener) callback
                )
        );
    }
}
