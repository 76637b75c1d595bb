/*
 * Widget provider with FullWidgetProvider's behavior and nothing added.
 */
package com.brarara.qianji.widget.core;

import com.brarara.qianji.widget.full.FullWidgetProvider;

public final class LauncherWidgetPro4x1
  extends FullWidgetProvider
{}
