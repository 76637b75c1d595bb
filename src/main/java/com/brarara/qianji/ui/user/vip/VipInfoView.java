/*
 * Callback through which the presenter delivers the loaded VIP config, or null.
 */
package com.brarara.qianji.ui.user.vip;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.VipConfig;

public interface VipInfoView extends XView {


    void onGetConfig(VipConfig vipConfig);

}
