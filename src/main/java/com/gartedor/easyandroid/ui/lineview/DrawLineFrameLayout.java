/*
 * Frame layout that draws lines over its children through a LineDrawer built in every constructor
 * from the given attributes. Each setter passes its value on to that drawer and calls invalidate
 * so the next draw shows the change. dispatchDraw lets the drawer paint after the children, so the
 * lines sit on top.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import drawline.LineDrawer;
import drawline.LineDrawable;

public class DrawLineFrameLayout extends FrameLayout implements LineDrawable {
  public LineDrawer lineDrawer;

  @Override
  public void setLineBottomMargin(int i) {
    // Each setter reads the field once into a local and skips both the call and the redraw while
    // the drawer is null.
    LineDrawer lineDrawer = this.lineDrawer;
    if (lineDrawer != null) {
      lineDrawer.setLineBottomMargin(i);
      invalidate();
    }
  }

  @Override
  public void setLineLeftMargin(int i) {
    LineDrawer lineDrawer = this.lineDrawer;
    if (lineDrawer != null) {
      lineDrawer.setLineLeftMargin(i);
      invalidate();
    }
  }

  @Override
  public void setLineRightMargin(int i) {
    LineDrawer lineDrawer = this.lineDrawer;
    if (lineDrawer != null) {
      lineDrawer.setLineRightMargin(i);
      invalidate();
    }
  }

  @Override
  public void setLineTopMargin(int i) {
    LineDrawer lineDrawer = this.lineDrawer;
    if (lineDrawer != null) {
      lineDrawer.setLineTopMargin(i);
      invalidate();
    }
  }

  public DrawLineFrameLayout(Context context) {
    super(context);
    // This constructor has no attribute set, so the drawer gets null.
    initLineDrawer(context, null);
  }

  public DrawLineFrameLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initLineDrawer(context, attributeSet);
  }

  public DrawLineFrameLayout(Context context, AttributeSet attributeSet, int i) {
    super(context, attributeSet, i);
    initLineDrawer(context, attributeSet);
  }

  public DrawLineFrameLayout(Context context, AttributeSet attributeSet, int i, int i2) {
    super(context, attributeSet, i, i2);
    initLineDrawer(context, attributeSet);
  }

  private void initLineDrawer(Context context, AttributeSet attributeSet) {
    LineDrawer lineDrawer = new LineDrawer();
    this.lineDrawer = lineDrawer;
    lineDrawer.init(context, attributeSet);
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    // Children draw first, then the drawer paints on the same canvas, so its lines cover them.
    super.dispatchDraw(canvas);
    LineDrawer lineDrawer = this.lineDrawer;
    if (lineDrawer != null) {
      lineDrawer.onDrawLine(this, canvas);
    }
  }

  @Override
  public void setDrawLine(boolean z, boolean z2, boolean z3, boolean z4) {
    LineDrawer lineDrawer = this.lineDrawer;
    if (lineDrawer != null) {
      lineDrawer.setDrawLine(z, z2, z3, z4);
      invalidate();
    }
  }
}
