/*
 * Shared stateless click listener that opens the repeat home screen from the clicked view's
 * context, passing 0 as the start argument. CreditInfoItem attaches INSTANCE to its instalment
 * line.
 */
package com.brarara.qianji.asset.detail;

import android.content.Context;
import android.view.View;

import com.brarara.qianji.repeat.RepeatHomeAct;

import kotlin.jvm.internal.Intrinsics;

final class RepeatHomeClickListener implements View.OnClickListener {

  public static final RepeatHomeClickListener INSTANCE = new RepeatHomeClickListener();

  @Override
  public final void onClick(View it) {
    RepeatHomeAct.RepeatHomeCompanion companion = RepeatHomeAct.Companion;
    Intrinsics.checkNotNullExpressionValue(it, "it");
    Context context = it.getContext();
    Intrinsics.checkNotNullExpressionValue(context, "it.context");
    companion.start(context, 0);
  }
}
