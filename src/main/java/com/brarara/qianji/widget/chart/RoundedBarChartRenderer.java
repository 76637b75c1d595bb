/*
 * Draws MPAndroidChart bars and their highlights with rounded ends instead of plain rectangles.
 * drawDataSet and drawHighlighted override the base renderer. Each works out a pixel rectangle for
 * a bar and hands it to a helper, along with a value whose sign tells which end to round. The
 * helper builds corner radii from the bar width and draws a reused Path. Below Android 5.0 both
 * fall back to plain rectangles.
 */
package com.brarara.qianji.widget.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundedBarChartRenderer extends BarChartRenderer
{
  /**
   * Read on every draw, so a change shows at the next redraw; negative bars keep only their bottom
   * pair rounded either way.
   */
  public boolean isFullRound = false;
  /**
   * Scratch rectangle for shadows, reused across bars and frames to avoid allocating while
   * drawing.
   */
  private RectF barRect = new RectF();
  private Path barPath = new Path();
  private Path highlightPath = new Path();

  public RoundedBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler)
  {
    super(chart, animator, viewPortHandler);
  }

  public RoundedBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, boolean isFullRound)
  {
    this(chart, animator, viewPortHandler);
    this.isFullRound = isFullRound;
  }

  // negative values round the bottom corners, others the top ones (all of them when isFullRound)
  private float[] buildCornerRadii(float left, float right, float value)
  {
    // Radius is half the pixel width, e.g. left 100 and right 120 give 10. The eight values are
    // x/y pairs for top-left, top-right, bottom-right and bottom-left, the order Path.addRoundRect
    // expects.
    float f = (right - left) / 2.0F;
    float[] radii;
    if (value < 0.0F)
      radii = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, f, f, f, f };
    else if (this.isFullRound)
      radii = new float[] { f, f, f, f, f, f, f, f };
    else
      radii = new float[] { f, f, f, f, 0.0F, 0.0F, 0.0F, 0.0F };
    return radii;
  }

  private void drawHighlightRoundRect(Canvas canvas, float left, float top, float right, float bottom, float value)
  {
    float[] radii = buildCornerRadii(left, right, value);
    this.highlightPath.reset();
    this.highlightPath.addRoundRect(left, top, right, bottom, radii, Path.Direction.CW);
    canvas.drawPath(this.highlightPath, this.mHighlightPaint);
  }

  private void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom, float radius) {
    float[] radii = buildCornerRadii(left, right, radius);

    // addRoundRect appends to the path, so without this reset every earlier bar would be drawn
    // again with this one.
    barPath.reset();
    barPath.addRoundRect(left, top, right, bottom, radii, Path.Direction.CW);
    canvas.drawPath(barPath, mRenderPaint);
  }

  @Override
  protected void drawDataSet(Canvas canvas, IBarDataSet dataSet, int index)
  {
    Transformer transformer = mChart.getTransformer(dataSet.getAxisDependency());

    mBarBorderPaint.setColor(dataSet.getBarBorderColor());
    mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

    final float phaseX = mAnimator.getPhaseX();
    final float phaseY = mAnimator.getPhaseY();

    //允许显示阴影
    if (mChart.isDrawBarShadowEnabled()) {
      mShadowPaint.setColor(dataSet.getBarShadowColor());

      float barWidth = mChart.getBarData().getBarWidth();
      float halfWidth = barWidth / 2.0F;

      // During an x animation only a leading share of entries gets a shadow: 10 entries at phaseX
      // 0.35 give ceil(3.5) = 4, and the min keeps it within the entry count.
      int count = Math.min((int)Math.ceil(dataSet.getEntryCount() * phaseX), dataSet.getEntryCount());

      for (int j = 0; j < count; j++)
      {
        BarEntry barEntry = dataSet.getEntryForIndex(j);

        float left = barEntry.getX() - halfWidth;
        float right = barEntry.getX() + halfWidth;

        barRect.left = left;
        barRect.right = right;

        transformer.rectValueToPixel(barRect);

        // Bars left of the viewport are skipped and the first one past its right edge ends the
        // loop, which relies on entries ascending in x.
        if (!mViewPortHandler.isInBoundsLeft(barRect.right))
          continue;
        if (!mViewPortHandler.isInBoundsRight(barRect.left))
          break;

        barRect.top = mViewPortHandler.contentTop();
        barRect.bottom = mViewPortHandler.contentBottom();

        canvas.drawRect(barRect, mShadowPaint);
      }
    }

    // After feed the buffer holds four floats per bar, left, top, right and bottom, scaled by the
    // animation phases; pointValuesToPixel converts them to pixels in place.
    BarBuffer buffer = mBarBuffers[index];

    buffer.setPhases(phaseX, phaseY);
    buffer.setDataSet(index);
    buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
    buffer.setBarWidth(mChart.getBarData().getBarWidth());
    buffer.feed(dataSet);

    transformer.pointValuesToPixel(buffer.buffer);

    boolean isSingleColor = dataSet.getColors().size() == 1;

    if (isSingleColor) {
      mRenderPaint.setColor(dataSet.getColor());
    }

    // Counts bars in step with j, so it equals j / 4 and selects the entry whose y sign decides
    // the rounded end.
    int resoveJ = -1;

    for (int j = 0; j < buffer.size(); j += 4)
    {
      resoveJ++;

      if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[(j + 2)]))
        continue;

      if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
        return;
      }

      //设置颜色
      if (!isSingleColor) {
        mRenderPaint.setColor(dataSet.getColor(j / 4));
      }

      // Vertical gradient from the bar's bottom (j + 3) to its top (j + 1); a per-bar gradient
      // list, when set, replaces it just below.
      if (dataSet.getGradientColor() != null)
      {
        GradientColor grad = dataSet.getGradientColor();
        mRenderPaint.setShader(new LinearGradient(buffer.buffer[j], buffer.buffer[(j + 3)], buffer.buffer[j], buffer.buffer[(j + 1)], grad.getStartColor(), grad.getEndColor(), Shader.TileMode.MIRROR));
      }

      if (dataSet.getGradientColors() != null)
        mRenderPaint.setShader(new LinearGradient(buffer.buffer[j], buffer.buffer[(j + 3)], buffer.buffer[j], buffer.buffer[(j + 1)], dataSet.getGradientColor(j / 4).getStartColor(), dataSet.getGradientColor(j / 4).getEndColor(), Shader.TileMode.MIRROR));

      // The per-corner Path.addRoundRect overload needs API 21, hence plain rectangles on older
      // systems.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        //如果是5.0系统开始，就一半圆角矩形
        float value = dataSet.getEntryForIndex(resoveJ).getY();
        drawRoundRect(canvas, buffer.buffer[j], buffer.buffer[(j + 1)], buffer.buffer[(j + 2)], buffer.buffer[(j + 3)], value);
      } else {
        //否则绘制矩形
        canvas.drawRect(buffer.buffer[j], buffer.buffer[(j + 1)], buffer.buffer[(j + 2)], buffer.buffer[(j + 3)], mRenderPaint);
      }
    }
  }

  @Override
  public void drawHighlighted(Canvas canvas, Highlight[] highlights)
  {
            BarData barData = mChart.getBarData();
    for (Highlight highlight : highlights) {
            IBarDataSet set = barData.getDataSetByIndex(highlight.getDataSetIndex());
      if ((set == null) || (!set.isHighlightEnabled())) {
        continue;
      }
      BarEntry barEntry = set.getEntryForXValue(highlight.getX(), highlight.getY());
      if (!isInBoundsX(barEntry, set)) {
        continue;
      }
      final Transformer transformer = mChart.getTransformer(set.getAxisDependency());
      mHighlightPaint.setColor(set.getHighLightColor());
      mHighlightPaint.setAlpha(set.getHighLightAlpha());

      // left and right are value bounds, not screen edges. A plain bar spans its y to 0. A stacked
      // one spans its positive sum to its negated negative sum under full-bar highlight, or else
      // the touched stack's range.
      boolean isStack = (highlight.getStackIndex() >= 0) && (barEntry.isStacked());
      float left;
      float right;
      if (isStack) {
        if (mChart.isHighlightFullBarEnabled()) {
          left = barEntry.getPositiveSum();
          right = -barEntry.getNegativeSum();
        } else {
          Range range = barEntry.getRanges()[highlight.getStackIndex()];
          left = range.from;
          right = range.to;
        }
      } else {
        left = barEntry.getY();
        right = 0.0F;
      }

      // Fills the inherited mBarRect in pixels around the entry's x at half the bar width;
      // setHighlightDrawPos then stores the draw position on the highlight.
      prepareBarHighlight(barEntry.getX(), left, right, barData.getBarWidth() / 2.0F, transformer);

      setHighlightDrawPos(highlight, mBarRect);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The sign of left picks the rounded end; for a plain bar it is the entry's y, so the
        // highlight rounds like the bar itself.
        drawHighlightRoundRect(canvas, mBarRect.left, mBarRect.top, mBarRect.right, mBarRect.bottom, left);
      } else {
        canvas.drawRect(mBarRect, mHighlightPaint);
      }
    }
  }
}
