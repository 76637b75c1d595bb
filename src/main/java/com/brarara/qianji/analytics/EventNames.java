/*
 * Holds Flurry event name strings read by FlurryAnalytics, and turns a numeric platform code into
 * the short suffix used inside account event names.
 */
package com.brarara.qianji.analytics;

public class EventNames {

  static String AppLaunch = "AppLaunch";
  static String AppNewInstall = "AppNewInstall";
  static String AccountGoLogin = "AccountGoLogin";
  static String AccountGoRegister = "AccountGoRegister";
  public static String GoAbout = "GoAbout";
  static String ActionAddCard = "ActionAddCard";
  public static String ActionLongClickToAdd = "ActionLongClickToAdd";
  static String ActionClickShortCut = "ActionClickShortCut";
  public static String ActionClickWidget = "ActionClickWidget";
  public static String ClickPingFen = "ClickPingFen";
  public static String GoWeiSeCai = "GoWeiSeCai";
  public static String GoWeiXinMP = "GotoWXMP";

  /**
   * Only codes 2, 3, 5 and 6 have their own suffixes; any other value, negatives included, yields
   * "Null", so the event is still sent under that name.
   */
  static String getPlatformSuffix(int platform) {
    switch (platform) {
      case 2:
        return "Ph";
      case 3:
        return "Wb";
      case 5:
        return "QQ";
      default:
        return platform != 6 ? "Null" : "Em";
    }
  }

}
