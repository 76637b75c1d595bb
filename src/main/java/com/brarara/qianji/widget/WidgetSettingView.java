/*
 * Draws a fixed sample of the widget for the settings screen. updateView recolors sample amounts
 * and captions and tints the background image from a WidgetConfigs. The preview's child views must
 * already be inflated, because updateView looks each one up by id on every call.
 */
package com.brarara.qianji.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;

public class WidgetSettingView extends RelativeLayout {

  public WidgetSettingView(Context context) {
    super(context);
  }

  /** 设置预览项的文本和颜色，文本为空时保留原文本 */
  private void setItemText(int textId, CharSequence text, int textColor) {
    TextView textView = findViewById(textId);
    if (!TextUtils.isEmpty(text)) {
      textView.setText(text);
    }
    textView.setTextColor(textColor);
  }

  /**
   * A null argument previews the default settings. The third amount and caption switch with
   * isShowYue: 238 with month_yue, otherwise 2048 with month_cost. The first two captions keep
   * their layout text and are only recolored.
   */
  public void updateView(WidgetConfigs configs) {
    if (configs == null) {
      configs = WidgetConfigs.createDefault();
    }
    setItemText(R.id.preview_am_0, ViewAnimUtils.getMoneyStr(123.0), configs.textColor);
    setItemText(R.id.preview_am_1, ViewAnimUtils.getMoneyStr(1024.0), configs.textColor);
    setItemText(
        R.id.preview_am_2,
        ViewAnimUtils.getMoneyStr(configs.isShowYue() ? 238.0 : 2048.0),
        configs.textColor);

    setItemText(R.id.preview_desc_0, null, configs.descColor);
    setItemText(R.id.preview_desc_1, null, configs.descColor);
    setItemText(
        R.id.preview_desc_2,
        FunctionUtils.getString(configs.isShowYue() ? R.string.month_yue : R.string.month_cost),
        configs.descColor);

    // Round selects the rounded drawable. bgColor is applied as a color filter and alpha (0–255)
    // as image alpha, so only the background fades while the sample text stays opaque.
    ImageView bg = findViewById(R.id.preview_bg);
    if (configs.isRound()) {
      bg.setImageResource(R.drawable.bg_widget_4x1_radius);
    } else {
      bg.setImageResource(R.drawable.bg_widget_4x1);
    }
    bg.setColorFilter(configs.bgColor);
    bg.setImageAlpha(configs.alpha);
  }

  public WidgetSettingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WidgetSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public WidgetSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
}
