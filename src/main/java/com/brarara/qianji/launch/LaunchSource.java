/*
 * Tells how the app was launched by comparing the Intent's LAUNCH_FROM string extra with the
 * widget or shortcut value.
 */
package com.brarara.qianji.launch;

import android.content.Intent;
import android.text.TextUtils;

public class LaunchSource {

  /**
   * The extra's key; the sender must use this exact spelling.
   */
  public static final String LAUNCH_FROM             = "lunchedFrom";
  public static final String LAUNCH_FROM_SHORTCUTS   = "staticShortcut";   // 快捷方式
  public static final String LAUNCH_FROM_WIDGET      = "launcherWidget";   // 桌面组件

  /**
   * 判断是否小部件启动.
   */
  public static boolean isFromWidget(Intent intent){
    // A null intent or missing extra gives false.
    return (intent != null &&
            TextUtils.equals(intent.getStringExtra(LaunchSource.LAUNCH_FROM), LaunchSource.LAUNCH_FROM_WIDGET));
  }

  /**
   * 判断是否快捷方式启动.
   */
  public static boolean isFromStaticShortCut(Intent intent){
    return (intent != null &&
            TextUtils.equals(intent.getStringExtra(LaunchSource.LAUNCH_FROM), LaunchSource.LAUNCH_FROM_SHORTCUTS));
  }


}
