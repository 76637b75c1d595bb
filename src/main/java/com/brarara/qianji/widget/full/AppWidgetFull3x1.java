/*
 * Another widget provider using FullWidgetProvider's behavior unchanged.
 */
package com.brarara.qianji.widget.full;

public final class AppWidgetFull3x1
  extends FullWidgetProvider
{}
