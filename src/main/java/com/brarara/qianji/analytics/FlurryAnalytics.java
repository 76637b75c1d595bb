/*
 * Sends analytics events to Flurry through one private path, logEventInternal, which builds a
 * fresh map of common app info, lays the caller's parameters over it and hands both to
 * FlurryAgent.logEvent. init configures and starts the agent and sets the user id, and the
 * listener it registers reports a launch event with device info. The nested classes build account
 * event names from a prefix, a platform suffix from EventNames and an outcome word. The other
 * public methods fill small parameter maps for specific actions.
 */
package com.brarara.qianji.analytics;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import app.base.context.AppContextHolder;
import app.device.vendor.FunctionUtils;
import app.log.Logger;

import com.brarara.qianji.app.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalytics {

  private static boolean isFlurryOpened() {
    return true;
  }

  /**
   * Drops the event with a debug log when the name is null or empty. Caller params are put after
   * the common ones, so a caller key such as "market" would replace the common value; null or
   * empty params send the common map alone.
   */
  private static void logEventInternal(String eventName, Map<String, String> params) {
    if (!isFlurryOpened()) {
      Logger.debug("FlurryUtil", "Flurry not opened");
    } else if (TextUtils.isEmpty(eventName)) {
      Logger.debug("FlurryUtil", "logEvent failed:key is empty");
    } else {
      Map<String, String> buildCommonParams = buildCommonParams();
      if (!(params == null || params.isEmpty())) {
        buildCommonParams.putAll(params);
      }
      FlurryAgent.logEvent(eventName, buildCommonParams);
    }
  }

  /**
   * Brand is upper-cased, or "unknown" when Build.BRAND is null; the SDK level goes in as a
   * decimal string, and lang joins language and country with a hyphen.
   */
  private static void addDeviceInfo(Map<String, String> map) {
    String brand = Build.BRAND;
    map.put("devbrand", brand != null ? brand.toUpperCase() : "unknown");
    map.put("os_type", "android");
    map.put("os_version", "" + Build.VERSION.SDK_INT);
    StringBuilder sb = new StringBuilder();
    sb.append(FunctionUtils.getLanguage());
    sb.append("-");
    sb.append(FunctionUtils.getCountry());
    map.put("lang", sb.toString());
  }

  /**
   * Reached only through the listener set in init; device info rides beside the common app info.
   */
  private static void logAppLaunch() {
    HashMap hashMap = new HashMap();
    addDeviceInfo(hashMap);
    logEventInternal(EventNames.AppLaunch, hashMap);
  }

  public static void gotoLogin() {
    logEvent(EventNames.AccountGoLogin);
  }

  public static void gotoRegister() {
    logEvent(EventNames.AccountGoRegister);
  }

  /**
   * Does nothing when the version name ends in "_dev". Otherwise all builder options are set
   * before build, the user id ("fu" followed by the login user id) is set only after build
   * returns, and the elapsed milliseconds are logged at debug level.
   */
  public static void init(Application application) {
    if (!FunctionUtils.getVersionName(application).endsWith("_dev")) {
      long currentTimeMillis = System.currentTimeMillis();
      FlurryAgent.Builder builder = new FlurryAgent.Builder();
      builder.withLogEnabled(Logger.isDebug());
      builder.withCaptureUncaughtExceptions(true);
      builder.withListener(() -> logAppLaunch());

      builder.build(application, "YOUR_FLURRY_API_KEY");

      FlurryAgent.setUserId("fu" + AccountManager.getInstance().getLoginUserID());
      Logger.debug("FlurryUtil", "Flurry 初始化耗时 " + (System.currentTimeMillis() - currentTimeMillis));
    }
  }

  /**
   * Each method names its event as "AccountLogin" + platform suffix + outcome; for example
   * platform 2 with Ok gives "AccountLoginPhOk", and an unmapped code such as 7 gives
   * "AccountLoginNullOk".
   */
  public static class NormalLoginEvents {
    public static void logNormalLoginFailed(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountLogin");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("Failed");
      logEvent(sb.toString());
    }

    public static void logNormalLoginOk(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountLogin");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("Ok");
      logEvent(sb.toString());
    }

    public static void logNormalLoginStart(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountLogin");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("Start");
      logEvent(sb.toString());
    }
  }

  /**
   * Same pattern with the prefix "AccountReg"; the Verify methods use "Code…" outcome words, so
   * logNormalRegVerifyGetOK(3) logs "AccountRegWbCodeGetOK".
   */
  public static class NormalRegEvents {
    public static void logNormalRegFailed(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("Failed");
      logEvent(sb.toString());
    }

    public static void logNormalRegInfoCancel(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("InfoCancel");
      logEvent(sb.toString());
    }

    public static void logNormalRegInfoSubmit(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("InfoSubmit");
      logEvent(sb.toString());
    }

    public static void logNormalRegSuccess(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("Ok");
      logEvent(sb.toString());
    }

    public static void logNormalRegVerifyGetCancel(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("CodeGetCancel");
      logEvent(sb.toString());
    }

    public static void logNormalRegVerifyGetFailed(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("CodeGetFailed");
      logEvent(sb.toString());
    }

    public static void logNormalRegVerifyGetOK(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("CodeGetOK");
      logEvent(sb.toString());
    }

    public static void logNormalRegVerifyGetStart(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("CodeGetStart");
      logEvent(sb.toString());
    }
  }

  /**
   * Token, login and register outcomes all share the "AccountThird" prefix; for example
   * logThirdRegisterOk(5) logs "AccountThirdQQRegOk".
   */
  public static class ThirdAccountEvents {
    public static void logThirdAccountTokenCancel(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("TokenCancel");
      logEvent(sb.toString());
    }

    public static void logThirdAccountTokenFailed(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("TokenFailed");
      logEvent(sb.toString());
    }

    public static void logThirdAccountTokenOk(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("TokenOk");
      logEvent(sb.toString());
    }

    public static void logThirdAccountTokenStart(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("TokenStart");
      logEvent(sb.toString());
    }

    public static void logThirdLoginOk(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("LoginOk");
      logEvent(sb.toString());
    }

    public static void logThirdRegisterFailed(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("RegFailed");
      logEvent(sb.toString());
    }

    public static void logThirdRegisterOk(int platform) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(platform));
      sb.append("RegOk");
      logEvent(sb.toString());
    }
  }

  /**
   * Sends "bank" beside the market and version fields; a null bankName goes in as a null value,
   * which HashMap accepts.
   */
  public static void logAddCard(String bankName) {
    HashMap hashMap = new HashMap();
    hashMap.put("bank", bankName);
    logEventInternal(EventNames.ActionAddCard, hashMap);
  }

  /**
   * With a null throwable the event carries only the common params; otherwise the message,
   * possibly null, is added and the stack trace printed before the event is sent.
   */
  public static void logError(String eventName, Throwable th) {
    HashMap hashMap = new HashMap();
    if (th != null) {
      hashMap.put("ErrorMsg", th.getMessage());
      th.printStackTrace();
    }
    logEventInternal(eventName, hashMap);
  }

  public static void logEvent(String eventName) {
    logEventInternal(eventName, null);
  }

  /**
   * Same device map as the launch event, sent under the install event name.
   */
  public static void logNewInstall() {
    HashMap hashMap = new HashMap();
    addDeviceInfo(hashMap);
    logEventInternal(EventNames.AppNewInstall, hashMap);
  }

  /**
   * Only 0, 1 and 3 map to names; every other value, including 2, is sent as the text "null".
   */
  public static void logShortCuts(int type) {
    String typeName;
    if (type == 0) {
      typeName = "spend";
    } else if (type == 1) {
      typeName = "income";
    } else if (type == 3) {
      typeName = "statistics";
    } else {
      typeName = "null";
    }
    HashMap hashMap = new HashMap();
    hashMap.put("type", typeName);
    logEventInternal(EventNames.ActionClickShortCut, hashMap);
  }

  private static Map<String, String> buildCommonParams() {
    Map<String, String> hashMap = new HashMap<>();
    addAppInfo(hashMap);
    return hashMap;
  }

  /**
   * Market is always added; the two version fields only when AppContextHolder returns an
   * application, so when it returns null the event lacks them.
   */
  private static void addAppInfo(Map<String, String> map) {
    map.put("market", FunctionUtils.getMarket());
    Application applicationContext = AppContextHolder.getApplication();
    if (applicationContext != null) {
      map.put("app_version", "" + FunctionUtils.getVersionCode(applicationContext));
      map.put("app_version_name", FunctionUtils.getVersionName(applicationContext));
    }
  }
}
