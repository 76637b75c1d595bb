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
   * Events with an empty name are dropped. Caller parameters are merged after the common app info,
   * so a caller key with the same name overrides it.
   */
  private static void logEventInternal(String str, Map<String, String> map) {
    if (!isFlurryOpened()) {
      Logger.debug("FlurryUtil", "Flurry not opened");
    } else if (TextUtils.isEmpty(str)) {
      Logger.debug("FlurryUtil", "logEvent failed:key is empty");
    } else {
      Map<String, String> buildCommonParams = buildCommonParams();
      // A null or empty map adds nothing beyond the common parameters.
      if (!(map == null || map.isEmpty())) {
        buildCommonParams.putAll(map);
      }
      FlurryAgent.logEvent(str, buildCommonParams);
    }
  }

  /**
   * Brand is upper-cased and becomes "unknown" when the build reports none. Language and country
   * are joined with "-", e.g. "zh-CN".
   */
  private static void addDeviceInfo(Map<String, String> map) {
    String str = Build.BRAND;
    map.put("devbrand", str != null ? str.toUpperCase() : "unknown");
    map.put("os_type", "android");
    map.put("os_version", "" + Build.VERSION.SDK_INT);
    StringBuilder sb = new StringBuilder();
    sb.append(FunctionUtils.getLanguage());
    sb.append("-");
    sb.append(FunctionUtils.getCountry());
    map.put("lang", sb.toString());
  }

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

  public static void init(Application application) {
    // Analytics is never started for builds whose version name ends in "_dev".
    if (!FunctionUtils.getVersionName(application).endsWith("_dev")) {
      long currentTimeMillis = System.currentTimeMillis();
      FlurryAgent.Builder builder = new FlurryAgent.Builder();
      builder.withLogEnabled(Logger.isDebug());
      builder.withCaptureUncaughtExceptions(true);
      // The launch event, with device info, is logged from the callback registered on the builder.
      builder.withListener(() -> logAppLaunch());

      builder.build(application, "YOUR_FLURRY_API_KEY");

      // The user id is prefixed with "fu"; when nobody is logged in it is whatever getLoginUserID
      // returns.
      FlurryAgent.setUserId("fu" + AccountManager.getInstance().getLoginUserID());
      Logger.debug("FlurryUtil", "Flurry 初始化耗时 " + (System.currentTimeMillis() - currentTimeMillis));
    }
  }

  /**
   * Event names are built as "AccountLogin" + platform suffix + stage; e.g. code 5 with "Ok" gives
   * "AccountLoginQQOk".
   */
  public static class NormalLoginEvents {
    public static void logNormalLoginFailed(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountLogin");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("Failed");
      logEvent(sb.toString());
    }

    public static void logNormalLoginOk(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountLogin");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("Ok");
      logEvent(sb.toString());
    }

    public static void logNormalLoginStart(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountLogin");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("Start");
      logEvent(sb.toString());
    }
  }

  /**
   * Names follow "AccountReg" + platform suffix + stage; e.g. code 2 with "CodeGetStart" gives
   * "AccountRegPhCodeGetStart".
   */
  public static class NormalRegEvents {
    public static void logNormalRegFailed(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("Failed");
      logEvent(sb.toString());
    }

    public static void logNormalRegInfoCancel(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("InfoCancel");
      logEvent(sb.toString());
    }

    public static void logNormalRegInfoSubmit(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("InfoSubmit");
      logEvent(sb.toString());
    }

    public static void logNormalRegSuccess(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("Ok");
      logEvent(sb.toString());
    }

    public static void logNormalRegVerifyGetCancel(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("CodeGetCancel");
      logEvent(sb.toString());
    }

    public static void logNormalRegVerifyGetFailed(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("CodeGetFailed");
      logEvent(sb.toString());
    }

    public static void logNormalRegVerifyGetOK(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("CodeGetOK");
      logEvent(sb.toString());
    }

    public static void logNormalRegVerifyGetStart(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountReg");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("CodeGetStart");
      logEvent(sb.toString());
    }
  }

  /**
   * Names follow "AccountThird" + platform suffix + stage; an unknown code gives names like
   * "AccountThirdNullTokenOk".
   */
  public static class ThirdAccountEvents {
    public static void logThirdAccountTokenCancel(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("TokenCancel");
      logEvent(sb.toString());
    }

    public static void logThirdAccountTokenFailed(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("TokenFailed");
      logEvent(sb.toString());
    }

    public static void logThirdAccountTokenOk(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("TokenOk");
      logEvent(sb.toString());
    }

    public static void logThirdAccountTokenStart(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("TokenStart");
      logEvent(sb.toString());
    }

    public static void logThirdLoginOk(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("LoginOk");
      logEvent(sb.toString());
    }

    public static void logThirdRegisterFailed(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("RegFailed");
      logEvent(sb.toString());
    }

    public static void logThirdRegisterOk(int i) {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountThird");
      sb.append(EventNames.getPlatformSuffix(i));
      sb.append("RegOk");
      logEvent(sb.toString());
    }
  }

  public static void logAddCard(String str) {
    HashMap hashMap = new HashMap();
    hashMap.put("bank", str);
    logEventInternal(EventNames.ActionAddCard, hashMap);
  }

  /**
   * Without a throwable the event is logged with only the common parameters. With one, its message
   * is attached under "ErrorMsg" and its stack trace is printed.
   */
  public static void logError(String str, Throwable th) {
    HashMap hashMap = new HashMap();
    if (th != null) {
      hashMap.put("ErrorMsg", th.getMessage());
      th.printStackTrace();
    }
    logEventInternal(str, hashMap);
  }

  public static void logEvent(String str) {
    logEventInternal(str, null);
  }

  public static void logNewInstall() {
    HashMap hashMap = new HashMap();
    addDeviceInfo(hashMap);
    logEventInternal(EventNames.AppNewInstall, hashMap);
  }

  /**
   * Codes 0, 1 and 3 map to spend, income and statistics; every other code, including 2, is
   * reported as "null".
   */
  public static void logShortCuts(int i) {
    String str;
    String str2 = "income";
    if (i == 0) {
      str = "spend";
    } else if (i == 1) {
      str = str2;
    } else if (i == 3) {
      str = "statistics";
    } else {
      str = "null";
    }
    HashMap hashMap = new HashMap();
    hashMap.put("type", str);
    logEventInternal(EventNames.ActionClickShortCut, hashMap);
  }

  private static Map<String, String> buildCommonParams() {
    Map<String, String> hashMap = new HashMap<>();
    addAppInfo(hashMap);
    return hashMap;
  }

  /**
   * Version fields are skipped when no application context is available yet; the market is always
   * added.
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
