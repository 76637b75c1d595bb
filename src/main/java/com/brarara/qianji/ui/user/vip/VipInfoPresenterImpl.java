/*
 * Loads the VIP configuration for the logged-in user and passes it to the view. startLoad builds a
 * listener and registers the request through addRequest. On a successful response the listener
 * copies the returned user info into AccountManager. It then reports the config, or null on error,
 * through onGetConfig.
 */
package com.brarara.qianji.ui.user.vip;

import app.net.RequestListener;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.api.vip.VipApi;
import com.brarara.qianji.data.model.VipConfig;
import com.brarara.qianji.mvp.BasePX;

public final class VipInfoPresenterImpl extends BasePX<VipInfoView> implements VipInfoPresenter {


    public VipInfoPresenterImpl(VipInfoView vipInfoView) {
        super(vipInfoView);
    }


    @Override
    public void startLoad() {
        // onError, onExecuteRequest and onFinish can each reach the view through the view null
        // checks. After a detach, no callback reaches it.
        RequestListener<ValueResponse<VipConfig>> listener = new RequestListener<ValueResponse<VipConfig>>() {
            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                VipInfoView view = VipInfoPresenterImpl.this.view;
                if (view != null) {
                    view.onGetConfig(null);
                }
            }

            @Override
            public void onExecuteRequest(ValueResponse<VipConfig> model) {
                super.onExecuteRequest(model);
                // Account info is updated only for a successful response that has data and a
                // non-null user; otherwise it stays unchanged.
                if (model != null && model.isSuccess() && model.getData() != null) {
                    VipConfig vipConfig = model.getData();
                    if (vipConfig.user != null) {
                        AccountManager.getInstance().updateUserInfo(vipConfig.user);
                    }
                }
            }

            @Override
            public void onFinish(ValueResponse<VipConfig> model) {
                super.onFinish(model);
                VipInfoView view = VipInfoPresenterImpl.this.view;
                if (view != null) {
                    // Passes whatever getData returns, which may be null, and the activity
                    // finishes on null.
                    view.onGetConfig(model.getData());
                }
            }
        };

        // The request is keyed by the current login user ID.
        addRequest(new VipApi().config(AccountManager.getInstance().getLoginUserID(), listener));
    }

}
