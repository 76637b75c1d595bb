/*
 * Full widget provider whose behaviour is inherited unchanged from FullWidgetProvider.
 */
package com.brarara.qianji.appwidget.full2x2;

import fullwidget.FullWidgetProvider;

public final class AppWidgetFull2x1MIUI extends FullWidgetProvider {

}
