/*
 * Holds one lazily built WeChat API handle, registered with the app id when first made, and uses
 * it to launch a mini program; it also supplies the state strings for login and account-cancel
 * authorization.
 */
package com.brarara.qianji.analytics;

import app.base.context.AppContextHolder;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.device.vendor.FunctionUtils;
import kotlin.jvm.internal.Intrinsics;

public final class WeChatHelper {
  private static IWXAPI wxInstance;

  public static final WeChatHelper INSTANCE = new WeChatHelper();

  private WeChatHelper() {
  }

  public final String getLoginAuthState() {
    return FunctionUtils.getAuthState();
  }

  /**
   * A fixed string, unlike the login state, which comes from FunctionUtils.
   */
  public final String getCancelAccountAuthState() {
    return "cancel_account_by_wechat";
  }

  private static String appId = "YOUR_WECHAT_APP_ID";

  /**
   * The handle lives in a static field, so creation and registerApp run only on the first call;
   * later calls return the cached handle.
   */
  public final IWXAPI getWXInstance() {
    if (wxInstance == null) {
      wxInstance = WXAPIFactory.createWXAPI(AppContextHolder.getApplication(), appId, true);
      IWXAPI iwxapi = wxInstance;
      // After a null result, Intrinsics.throwNpe() runs and then a null throw follows, so this method never
      // returns null.
      if (iwxapi == null) {
        Intrinsics.throwNpe();
        throw null;
      }
      iwxapi.registerApp(appId);
    }
    IWXAPI iwxapi2 = wxInstance;
    if (iwxapi2 != null) {
      return iwxapi2;
    }
    Intrinsics.throwNpe();
    throw null;
  }

  public final void openQJMiniApp() {
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = "YOUR_MINI_PROGRAM_ID";
    req.miniprogramType = 1;
    getWXInstance().sendReq(req);
  }
}
