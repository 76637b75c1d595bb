/*
 * Fills a RecyclerView with a theme picker. For accounts that AccountManager reports as non-VIP, a
 * VIP promo row and then an auto-dark toggle row lead the list; VIP accounts get only the toggle
 * row, and the theme rows follow. getItemViewType returns a layout id, which onCreateViewHolder
 * both inflates and uses to choose the holder class, and onBindViewHolder picks its branch from
 * that class. Theme picks and toggle changes go out through OnThemeChangeListener, and each bind
 * re-reads the selected theme from ThemeHelper.
 */
package com.brarara.qianji.theme;

import android.content.res.ColorStateList;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import java.util.List;

import androidx.appcompat.R;

public final class ThemeAdapter extends RecyclerView.Adapter<BaseViewHolder> {
  /**
   * May be null; both click paths check it before calling.
   */
  private OnThemeChangeListener callback;
  /**
   * Night-mode flag given at construction; it only affects which theme rows can be picked.
   */
  private boolean nightMode;
  /**
   * Adapter positions whose fade-in has already run, so scrolling back does not replay it.
   */
  private final SparseBooleanArray animatedPositions;
  private final List<ThemeConfig> themes;
  /**
   * VIP flag given at construction; it only shows or hides lock icons, while the header rows
   * follow AccountManager instead.
   */
  private final boolean vip;

  public interface OnThemeChangeListener {
    void onThemeSelected(ThemeConfig themeConfig);

    void onAutoSwitched(boolean enable);
  }

  public static final class AutoDarkViewHolder extends BaseViewHolder {
    private final TextView titleView = fview(com.brarara.qianji.R.id.theme_auto_dark_title);
    private final MaterialCheckBox autoDarkCheckBox = fview(com.brarara.qianji.R.id.theme_auto_dark_check);

    public AutoDarkViewHolder(View view) {
      super(view);
    }

    public final void bind(final OnThemeChangeListener onThemeChangeListener) {
      this.autoDarkCheckBox.setChecked(ThemeHelper.INSTANCE.isAutoDarkTheme());
      this.autoDarkCheckBox.setButtonTintList(ColorStateList.valueOf(ThemeColors.getColorAccent(this.itemView.getContext())));
      this.itemView.setOnClickListener(new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
          // The whole row is the tap target: it flips the box first, then reports the new checked
          // state, so tapping while off sends true.
          AutoDarkViewHolder.this.autoDarkCheckBox.toggle();
          OnThemeChangeListener listener = onThemeChangeListener;
          if (listener != null) {
            listener.onAutoSwitched(AutoDarkViewHolder.this.autoDarkCheckBox.isChecked());
          }
        }
      });
      this.titleView.setTextColor(ThemeColors.getThemeColor(this.itemView.getContext(), com.brarara.qianji.R.attr.colorTextTitle));
      this.itemView.setBackground(this.itemView.getContext().getTheme().getDrawable(com.brarara.qianji.R.drawable.bg_theme_item));
    }
  }

  public static final class ThemeViewHolder extends BaseViewHolder {
    private final View themeColorView = fview(com.brarara.qianji.R.id.theme_color);
    private final View lockView = fview(com.brarara.qianji.R.id.theme_lock);
    private final TextView nameView = fview(com.brarara.qianji.R.id.theme_name);
    private final RadioButton checkView = fview(com.brarara.qianji.R.id.theme_radio);

    public ThemeViewHolder(View view) {
      super(view);
    }

    public final void bind(ThemeConfig themeConfig, boolean isSelected, boolean isVip, boolean canSelect) {
      this.themeColorView.setBackgroundResource(themeConfig.getColorResId());
      // Free themes never show a lock; other themes show it only when isVip is false. INVISIBLE
      // (4) rather than GONE keeps the row layout the same either way.
      if (ThemeHelper.INSTANCE.isFreeTheme(themeConfig.getKey())) {
        View view = this.lockView;
        view.setVisibility(4);
      } else if (!isVip) {
        View view2 = this.lockView;
        view2.setVisibility(0);
      } else {
        View view3 = this.lockView;
        view3.setVisibility(4);
      }
      this.nameView.setText(themeConfig.getNameResId());
      this.nameView.setTextColor(ThemeColors.getThemeColor(this.itemView.getContext(), com.brarara.qianji.R.attr.colorTextTitle));
      this.itemView.setBackground(this.itemView.getContext().getTheme().getDrawable(com.brarara.qianji.R.drawable.bg_theme_item));
      this.checkView.setChecked(isSelected);
      this.checkView.setVisibility(canSelect ? View.VISIBLE : View.INVISIBLE);
      // If resolving the tint colour throws, the trace is printed and the radio keeps its previous
      // tint.
      try {
        if (isSelected) {
          this.checkView.setButtonTintList(ColorStateList.valueOf(ThemeColors.getThemeColor(this.itemView.getContext(), com.brarara.qianji.R.attr.colorThemeChecked)));
        } else {
          this.checkView.setButtonTintList(ColorStateList.valueOf(ThemeColors.getThemeColor(this.itemView.getContext(), R.attr.colorControlNormal)));
        }
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  /**
   * z is the night-mode flag and z2 the VIP flag; the list is kept by reference, not copied.
   */
  public ThemeAdapter(List<ThemeConfig> list, boolean z, boolean z2, OnThemeChangeListener onThemeChangeListener) {
    this.themes = list;
    this.nightMode = z;
    this.vip = z2;
    this.callback = onThemeChangeListener;
    this.animatedPositions = new SparseBooleanArray();
  }

  @Override // androidx.recyclerview.widget.RecyclerView.Adapter
  public int getItemCount() {
    // For example, 10 themes for a non-VIP account give 12 rows.
    return this.themes.size() + getHeaderCount();
  }

  @Override // androidx.recyclerview.widget.RecyclerView.Adapter
  public int getItemViewType(int i) {
    // Header positions: non-VIP has 0 for the VIP promo and 1 for auto dark, VIP has 0 for auto
    // dark; every other position is a theme.
    if (isNonVip()) {
      if (i == 0) {
        return com.brarara.qianji.R.layout.item_theme_vip;
      }
      if (i == 1) {
        return com.brarara.qianji.R.layout.item_theme_auto_dark;
      }
    } else if (i == 0) {
      return com.brarara.qianji.R.layout.item_theme_auto_dark;
    }
    return com.brarara.qianji.R.layout.item_theme;
  }

  public final boolean isVip() {
    return this.vip;
  }

  @Override // androidx.recyclerview.widget.RecyclerView.Adapter
  public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
    if (baseViewHolder instanceof SimpleViewHolder) {
      baseViewHolder.itemView.setOnClickListener(VipInfoClickListener.INSTANCE);
    } else if (baseViewHolder instanceof AutoDarkViewHolder) {
      ((AutoDarkViewHolder) baseViewHolder).bind(this.callback);
    } else {
      // The theme index is the position minus the header rows, so position 2 for a non-VIP account
      // is themes[0].
      final ThemeConfig themeConfig = this.themes.get(position - getHeaderCount());
      // with auto dark on in system night mode, only one theme can be picked
      boolean canSelect = !(this.nightMode && themeConfig.getThemeId() != com.brarara.qianji.R.style.MyTheme_Dark && ThemeHelper.INSTANCE.isAutoDarkTheme());

      // Debug log of the two flags that decide canSelect.
      StringBuilder sb = new StringBuilder();
      sb.append("---------可否选择 inSysteNightMode=");
      sb.append(this.nightMode);
      sb.append(" ThemeHelper.isAutoDarkTheme()=");
      sb.append(ThemeHelper.INSTANCE.isAutoDarkTheme());
      Logger.log("TEST", sb.toString());

      boolean isSelected = ThemeHelper.INSTANCE.getTheme() == themeConfig.getThemeId();
      boolean isVip = this.vip;
      ((ThemeViewHolder) baseViewHolder).bind(themeConfig, isSelected, isVip, canSelect);
      // Worked case: with nightMode true and auto dark on, a non-dark theme gives canSelect false,
      // so its row gets no click handler and a hidden radio. Turning auto dark off makes every row
      // clickable again.
      if (canSelect) {
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            OnThemeChangeListener listener = ThemeAdapter.this.callback;
            if (listener != null) {
              listener.onThemeSelected(themeConfig);
            }
            // Rebinds every row so the old selection's radio clears and the new one is checked,
            // using whatever ThemeHelper.getTheme() returns by then.
            ThemeAdapter.this.notifyDataSetChanged();
          }
        });
      } else {
        // Clearing matters because holders are recycled and may still carry a handler from an
        // earlier, selectable theme.
        baseViewHolder.itemView.setOnClickListener(null);
      }
    }

    // Runs for every row type and is keyed by position, not by theme.
    if (!this.animatedPositions.get(position)) {
      View view = baseViewHolder.itemView;
      view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), com.brarara.qianji.R.anim.item_fade_in));
      this.animatedPositions.put(position, true);
    }
  }

  @Override // androidx.recyclerview.widget.RecyclerView.Adapter
  public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // The view type is the layout id itself, so it is inflated directly.
    View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
    return viewType != com.brarara.qianji.R.layout.item_theme_auto_dark ? viewType != com.brarara.qianji.R.layout.item_theme_vip ? new ThemeViewHolder(inflateForHolder) : new SimpleViewHolder(inflateForHolder) : new AutoDarkViewHolder(inflateForHolder);
  }

  // non-VIP users get an extra VIP row before the auto dark row
  private final int getHeaderCount() {
    return isNonVip() ? 2 : 1;
  }

  private final boolean isNonVip() {
    // Read live on every call, so the header rows follow the account state at bind time rather
    // than the vip field.
    AccountManager accountManager = AccountManager.getInstance();
    return !accountManager.isVip();
  }
}
