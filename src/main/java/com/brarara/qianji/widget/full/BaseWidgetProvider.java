/*
 * Base widget provider whose log tag is the concrete subclass's simple name.
 */
package com.brarara.qianji.widget.full;

import android.appwidget.AppWidgetProvider;

public abstract class BaseWidgetProvider
  extends AppWidgetProvider
{
  protected String logTag = getClass().getSimpleName();
}
