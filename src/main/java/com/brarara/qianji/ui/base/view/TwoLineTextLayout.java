/*
 * A vertical, centered layout holding a main line of text above a sub line. The constructors only
 * read the texts and text appearances from XML into fields. The two TextViews are created, styled,
 * filled and added in onFinishInflate, which the framework calls after inflating the layout from
 * XML.
 */
package com.brarara.qianji.ui.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarara.qianji.R;

/**
 * 显示两行的文本
 */
public class TwoLineTextLayout extends LinearLayout {

  private TextView mainTextView;
  private TextView subTextView;
  /**
   * -1 means no appearance was given, and the later > 0 checks skip it.
   */
  private int mainTextAppearance = -1;
  private int subTextAppearance = -1;
  private String mainText = null;
  private String subText = null;

  public TwoLineTextLayout(Context context) {
    super(context);
    init(context, null);
  }

  public TwoLineTextLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public TwoLineTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TwoLineTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  public String getMainText() {
    return mainText;
  }

  public String getSubText() {
    return subText;
  }

  /**
   * Reads the styleable by index: 0 is the main text, 1 is the main appearance, 2 is the sub text
   * and 3 is the sub appearance.
   */
  public void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoLineTextLayout);
      mainTextAppearance = typedArray.getResourceId(1, -1);
      subTextAppearance = typedArray.getResourceId(3, -1);

      mainText = typedArray.getString(0);
      subText = typedArray.getString(2);

      typedArray.recycle();
    }

    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    Context context = getContext();

    // The child views exist only from this point, so the fields are null before inflation
    // finishes.
    mainTextView = new TextView(getContext());
    subTextView = new TextView(getContext());

    if (mainTextAppearance > 0) {
      // From API 23, the single-argument setTextAppearance is used; older versions need the
      // overload that takes a Context.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        mainTextView.setTextAppearance(mainTextAppearance);
      } else {
        mainTextView.setTextAppearance(context, mainTextAppearance);
      }
    }
    if (subTextAppearance > 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        subTextView.setTextAppearance(subTextAppearance);
      } else {
        subTextView.setTextAppearance(context, subTextAppearance);
      }
    }

    // Null or empty text leaves that line blank.
    if (!TextUtils.isEmpty(mainText)) {
      mainTextView.setText(mainText);
    }

    if (!TextUtils.isEmpty(subText)) {
      subTextView.setText(subText);
    }

    addView(mainTextView);
    addView(subTextView);
  }

  /**
   * Updates only the stored value that getMainText returns; the text already shown in mainTextView
   * is not changed.
   */
  public void setMainText(String mainText) {
    this.mainText = mainText;
  }

  /**
   * Like setMainText, this only changes the value returned by getSubText.
   */
  public void setSubText(String subText) {
    this.subText = subText;
  }

}
