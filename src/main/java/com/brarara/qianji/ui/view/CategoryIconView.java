/*
 * Circular category icon made of a centred text label, a centred image loaded with Glide, and a
 * bottom-right badge, all over a circle background. The child views are built only in
 * onFinishInflate, so the view must come from an XML layout before any show method is used. Every
 * public show method funnels into renderIcon. It sets the background and badge, then either the
 * image or the text label, and stores the icon string as the view tag to skip reloading the same
 * image. When selected, the text and icon are drawn white.
 */
package com.brarara.qianji.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.vendor.DimenUtils;

import com.bumptech.glide.Glide;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.base.view.image.OverlayImageView;

public class CategoryIconView extends FrameLayout {

    private OverlayImageView iconView;
    private TextView textView;
    private ImageView badgeView;

    /**
     * Constructors do not build the children; that happens in onFinishInflate.
     */
    public CategoryIconView(Context context) {
        super(context);
    }


    private void initViews(Context context) {
        textView = new TextView(context);
        //设置为分类字样
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The single-argument setTextAppearance exists only from API 23, hence the version
            // split.
            textView.setTextAppearance(R.style.iconTextViewStyle);
        } else {
            textView.setTextAppearance(context, R.style.iconTextViewStyle);
        }
        //设置粗体
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        addView(textView, createCenterParams());
        iconView = new OverlayImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams iconLP = createCenterParams();
        // The icon box is square and 60% of ms_sizeLarge, truncated to int; e.g. a 50px dimension
        // gives a 30x30 icon.
        iconLP.width = (int) (DimenUtils.getDimen(R.dimen.ms_sizeLarge) * 0.6f);
        iconLP.height = iconLP.width;
        addView(iconView, iconLP);
        badgeView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(badgeView, layoutParams);
        // Sample text and badge so layout previews show something.
        if (isInEditMode()) {
            textView.setText("钱");
            badgeView.setBackgroundResource(R.drawable.icon_drawable_circle);
            badgeView.setImageResource(R.drawable.ic_done_white_48dp);
        }

        // Default circle background; renderIcon may later remove or tint it.
        setBackgroundResource(R.drawable.circle_category);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Builds the children once inflation of this view's XML has finished.
        initViews(getContext());
    }

    public void showCategory(Category category, boolean selected) {
        showCategory(category, selected, true);
    }

    public void showCategory(Category category, boolean selected, boolean showbadge) {
        // A null category leaves the current display untouched.
        if (category == null) return;

        setSelected(selected);
        // The badge appears only for a parent category that has children, and only when showbadge
        // is true.
        showIcon(category.getIcon(),
                category.getIconText(),
                //未设置，background不进行颜色的调整
                NotSetSignal,
                ThemeColors.getThemeColor(getContext(), R.attr.colorText),
                category.isParentCategory() && category.hasSubList() && showbadge);

    }

    public CategoryIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取居中的FrameLayout.LayoutParams
     */
    private FrameLayout.LayoutParams createCenterParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    public CategoryIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoryIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void showIcon(String icon) {
        showIcon(icon,
                null,
                NotSetSignal,
                ThemeColors.getThemeColor(getContext(), R.attr.colorText));
    }

    /**
     * Sentinel for no background tint; renderIcon skips the colour filter when it sees this value.
     */
    private static final int NotSetSignal = -404;

    /**
     * 显示小图标
     */
    public void showIcon(String icon, String iconText, int backgroundColor, int textColor) {
        showIcon(icon, iconText, backgroundColor, textColor, false);
    }

    public void showIcon(String icon, String iconText, int backgroundColor, int textColor, boolean hasMore) {
        // Always shows the background; only the four-argument showCategory can hide it.
        renderIcon(icon, iconText, backgroundColor, textColor, hasMore, true);
    }

    /**
     * 仅跟新显示效果
     *
     * @param visible   显示背景
     */
    public void showCategory(Category category, boolean selected, boolean showbadge, boolean visible) {
        if (category == null) return;

        setSelected(selected);
        renderIcon(category.getIcon(),
                category.getIconText(),
                //未设置，background不进行颜色的调整
                NotSetSignal,
                ThemeColors.getThemeColor(getContext(), R.attr.colorText),
                category.isParentCategory() && category.hasSubList() && showbadge,
                visible);
    }

    private void renderIcon(String icon, String iconText, int backgroundColor, int textColor, boolean hasMore, boolean showBackground) {

        if (!showBackground) {
            // Removing the background hides the circle; the next render with showBackground true
            // sets it again.
            setBackground(null);
        } else {
            setBackgroundResource(R.drawable.circle_category);
            //background颜色的显示
            if (backgroundColor != NotSetSignal) {
                Drawable drawable = getBackground();
                if (drawable != null) {
                    // mutate() keeps the tint on this view's drawable from affecting other views
                    // that use the circle_category resource.
                    drawable.mutate().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        //底部显示“更多”{分类列表}的角标
        if (hasMore) {
            badgeView.setVisibility(VISIBLE);
            // The badge copies this view's selected state.
            badgeView.setSelected(isSelected());
            badgeView.setBackgroundResource(R.drawable.icon_drawable_circle);
            badgeView.setImageResource(R.drawable.ic_done_white_48dp);
        } else {
            badgeView.setVisibility(GONE);
        }
        // No icon URL: clear any image and show the text label instead.
        if (TextUtils.isEmpty(icon)) {
            iconView.setImageDrawable(null);
            textView.setText(iconText);
            // Selected items always draw white text; otherwise the given text colour is used.
            textView.setTextColor(isSelected() ? Color.WHITE : textColor);
        } else {
            //设置图标的颜色，在所选中的过程中，色着一定是要白色显示
            int iconColor = isSelected() ? Color.WHITE : textColor;
            iconView.setOverlayColor(iconColor);
            // Compares references, not contents: Glide reloads unless the tag holds the very same
            // String object from the last render.
            if (getTag() != icon) {
                //图标图片加载
                try {
                    // DiskCacheStrategy.ALL keeps both the source and the transformed image on
                    // disk; circleCrop clips the result to a circle.
                    Glide.with(getContext()).load(icon).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).circleCrop().into(iconView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            //完全采用图标显示
            textView.setText(null);
        }
        // The tag records the last icon, including null or empty for text-only renders, and is
        // what the reload check above compares against.
        setTag(icon);
    }
}
