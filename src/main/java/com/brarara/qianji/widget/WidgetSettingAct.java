/*
 * Lets the user edit the widget's look on a working copy of WidgetConfigs loaded from
 * WidgetHelper.getFullConfigs. A WidgetSettingView preview and three color swatches show each
 * change live. Every control writes into the shared configs field and then redraws. Nothing is
 * saved until the save button hands the copy to WidgetHelper.saveConfigs. A color scheme can also
 * arrive as URI query parameters on the starting or a later intent; this overwrites the colors and
 * alpha. Alpha is stored as 0–255 but edited and shown as a 0–100 percentage.
 */
package com.brarara.qianji.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.DialogHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.analytics.EventNames;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.view.ColorPicker;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.gartedor.free2017.view.CircleView;

public class WidgetSettingAct extends BaseActivity2 {

  private WidgetSettingView settingView;
  /**
   * Working copy that every listener edits in place. Reset replaces it with a new object.
   */
  private WidgetConfigs configs;

  /**
   * Swatches matching the tags 1, 2 and 3 used by bindColorItem, showColorPicker and
   * applyPickedColor.
   */
  private CircleView bgColorView;
  private CircleView textColorView;
  private CircleView descColorView;
  private TextView alphaText;

  private SeekBar seekBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.widget_4x1_title);
    settingView = (WidgetSettingView) findViewById(R.id.preview);
    configs = WidgetHelper.getFullConfigs();

    seekBar = (SeekBar) findViewById(R.id.seekbar);
    alphaText = (TextView) findViewById(R.id.alpha_text);
    // Maps 0–255 to 0–100 with truncation, for example 64 → 25.098 → 25. The listener is attached
    // afterwards, so this first call doesn't write alpha back.
    seekBar.setProgress((int) (configs.alpha / 255f * 100));
    seekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Inverse mapping, also truncated: progress 25 → 63.75 → 63.
            configs.alpha = (int) (progress / 100f * 255);
            refreshViews(configs);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {}

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    CompoundButton roundBtn = fview(R.id.round_checker);
    roundBtn.setChecked(configs.isRound());
    roundBtn.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          configs.setIsRound(isChecked);
          // Only the preview depends on the corner setting, so no swatch or percentage text is
          // refreshed.
          settingView.updateView(configs);
        });

    // Tapping the whole row toggles the switch, which fires the listener above.
    fview(R.id.rount_item, v -> roundBtn.performClick());

    CompoundButton showYueBtn = fview(R.id.showmonthyue_checker);
    showYueBtn.setChecked(configs.isShowYue());
    showYueBtn.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          configs.setShowYue(isChecked);
          settingView.updateView(configs);
        });

    fview(R.id.showmonthyue_item, v -> showYueBtn.performClick());

    // 背景颜色
    bgColorView = bindColorItem(R.id.bg_color_item, R.id.bg_color_view, 1);

    // 数字字体颜色
    textColorView = bindColorItem(R.id.am_color_item, R.id.am_color_view, 2);

    // 提示文字颜色
    descColorView = bindColorItem(R.id.desc_color_item, R.id.desc_color_view, 3);

    // 恢复默认设置
    fview(
        R.id.reset_default,
        v -> {
          // Listeners read the field on every event, so after this swap they work on the new
          // object.
          configs = WidgetConfigs.createDefault();
          refreshViews(configs);
        });

    // 保存
    fview(
        R.id.btn_save,
        v -> {
          // Saving also triggers a widget redraw through saveConfigs before the page closes.
          WidgetHelper.saveConfigs(configs);
          ToastUtils.getInstance().show(R.string.widget_saved);

          // 关闭页面
          finish();
        });

    // 从微色彩导入
    boolean isOutCountry = FunctionUtils.isOutCountry();
    // The import row is only made visible when isOutCountry returns false.
    if (!isOutCountry) {
      fview(
              R.id.from_wechat_item,
              v -> {
                WebViewActivity.start(
                    thisActivity(), "https://colorcollect.cn/user-guide/share-qianji", null);
                FlurryAnalytics.logEvent(EventNames.GoWeiSeCai);
              })
          .setVisibility(View.VISIBLE);
    }

    // Swatches and preview are filled from the loaded settings before any intent import overwrites
    // them.
    refreshViews(configs);
    syncSeekBar();

    // 尝试从传入的 Intent 中导入配置
    importFromIntent(getIntent());
  }

  /**
   * When the computed percentage differs from the bar's position, onProgressChanged runs and
   * recomputes alpha from it, for example 100 → 39 → 99.
   */
  private void syncSeekBar() {
    seekBar.setProgress((int) (configs.alpha / 255f * 100));
  }

  /**
   * Handles an import link delivered while this activity is already open.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    importFromIntent(intent);
  }

  /**
   * Expects a data URI with colors=background,number,description and an optional integer alpha.
   * Anything other than exactly three comma-separated entries shows an error toast and leaves
   * configs untouched. A missing or unparsable alpha falls back to 64; otherwise the value is
   * stored as given.
   */
  private void importFromIntent(Intent intent) {
    if (intent == null) return;
    Uri data = intent.getData();
    if (data == null) return;

    String colors = data.getQueryParameter("colors");
    String alphaStr = data.getQueryParameter("alpha");

    // TextUtils.split returns an empty array for an empty string, so an empty colors value also
    // fails the length check.
    String[] colorArr = colors == null ? null : TextUtils.split(colors, ",");
    if (colorArr == null || colorArr.length != 3) {
      ToastUtils.getInstance().showText("配色导入错误");
      return;
    }
    int alpha = 64;
    if (!TextUtils.isEmpty(alphaStr)) {
      try {
        alpha = Integer.valueOf(alphaStr);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    // The three entries map in order to background, number and description colors.
    configs.alpha = alpha;
    configs.bgColor = FunctionUtils.parseColor(colorArr[0]);
    configs.textColor = FunctionUtils.parseColor(colorArr[1]);
    configs.descColor = FunctionUtils.parseColor(colorArr[2]);
    refreshViews(configs);
    syncSeekBar();
  }

  @Override
  public int getLayout() {
    return R.layout.act_widget_setting;
  }

  /**
   * Makes the row open the picker for this tag and returns the swatch shown inside it.
   */
  private CircleView bindColorItem(int itemId, int labelId, int tag) {
    fview(itemId, v -> showColorPicker(tag));
    return (CircleView) fview(labelId);
  }

  /**
   * The tag picks which field and swatch take the color. Any other tag changes neither but still
   * redraws the preview.
   */
  private void applyPickedColor(int color, int tag) {
    if (tag == 1) {
      configs.bgColor = color;
      bgColorView.setColor(color);
    } else if (tag == 2) {
      configs.textColor = color;
      textColorView.setColor(color);
    } else if (tag == 3) {
      configs.descColor = color;
      descColorView.setColor(color);
    }
    settingView.updateView(configs);
  }

  /**
   * The picker starts at the tag's current color. The choice is applied only on OK; cancel
   * discards it.
   */
  private void showColorPicker(int tag) {
    ColorPicker picker = (ColorPicker) LayoutInflater.from(this).inflate(R.layout.v_color_picker, null);
    final MaterialAlertDialogBuilder dialogBuilder =
        DialogHelper.INSTANCE.buildBaseDialog(this)
            .setTitle(R.string.color_pick_title)
            .setView(picker)
            .setPositiveButton(
                R.string.dlg_btn_ok,
                (dialog, which) -> applyPickedColor(picker.getSelectedColor(), tag))
            .setNegativeButton(R.string.dlg_btn_cancel, null);
    if (tag == 1) {
      picker.setColor(configs.bgColor);
    } else if (tag == 2) {
      picker.setColor(configs.textColor);
    } else if (tag == 3) {
      picker.setColor(configs.descColor);
    }
    showDialog(dialogBuilder.create());
  }

  /**
   * Swatches and preview follow the argument, while the percentage text reads the field. Every
   * call here passes the field itself. The conversion truncates, for example 64 → 25%.
   */
  private void refreshViews(WidgetConfigs configs) {
    bgColorView.setColor(configs.bgColor);
    textColorView.setColor(configs.textColor);
    descColorView.setColor(configs.descColor);

    // 预览
    settingView.updateView(configs);

    int alpha = (int) (this.configs.alpha * 100f / 255f);
    alphaText.setText(alpha + "%");
  }
}
