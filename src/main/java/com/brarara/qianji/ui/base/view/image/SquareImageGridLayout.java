/*
 * Draws a capped number of images as a grid of equal cells inside one View, using no child views.
 * showImages stores the list, sizes the bitmap slots and starts one Glide request per cell. Each
 * BitmapTarget hands its result to onBitmapLoaded, which drops stale results, fills the slot by
 * position and redraws. onMeasure sets the cell size, drawItems paints placeholders or
 * center-cropped bitmaps with a GIF badge, and onTouchEvent turns short, still taps into item
 * clicks through findItemIndex. The images list and the bitmaps array are read by the same index.
 */
package com.brarara.qianji.ui.base.view.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.device.vendor.DimenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Image;

import java.util.ArrayList;

public class SquareImageGridLayout extends View {
  /**
   * This is the divisor in every row, column and cell-size computation, so zero would throw.
   */
  private int columnCount;
  /**
   * The key of the list last shown; showImages compares it to skip reloading the same list.
   */
  private String lastKey;
  private int maxImageCount;
  private int horizontalSpace, verticalSpace;
  private int imageCount;//图片总数
  private int itemWidth, itemHeight;//每个图片占宽度和高度
  private float imageRatio;
  /**
   * One slot per drawn cell, with length imageCount; a null slot is drawn as a placeholder.
   */
  private Bitmap[] bitmaps;
  private ArrayList<Image> images;
  private Paint fillPaint;
  private boolean clickable;
  private int defaultBgColor;
  private float touchX, touchY;
  private long touchTime;
  /**
   * Created on first need and reused on every later draw, so onDraw stops allocating after the
   * first frame.
   */
  private Rect srcRect;
  private Rect dstRect;
  private OnImageItemClickListener itemClickListener;
  private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

  /**
   * Defaults are nine images, three columns, 8 px gaps, square cells and clicks enabled.
   * initAttributes then overrides them from XML when given and derives the cell size.
   */
  public SquareImageGridLayout(Context context) {
    super(context);
    maxImageCount = 9;
    horizontalSpace = 8;
    verticalSpace = 8;
    imageCount = 0;
    imageRatio = 1.0f;
    columnCount = 3;
    clickable = true;
    defaultBgColor = 0xfffffe6c;

    initAttributes(context, null);
  }

  public SquareImageGridLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    maxImageCount = 9;
    horizontalSpace = 8;
    verticalSpace = 8;
    imageCount = 0;
    imageRatio = 1.0f;
    columnCount = 3;
    clickable = true;
    defaultBgColor = 0xfffffe6c;

    initAttributes(context, attrs);
  }

  public SquareImageGridLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    maxImageCount = 9;
    horizontalSpace = 8;
    verticalSpace = 8;
    imageCount = 0;
    imageRatio = 1.0f;
    columnCount = 3;
    clickable = true;
    defaultBgColor = 0xfffffe6c;
    initAttributes(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SquareImageGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    maxImageCount = 9;
    horizontalSpace = 8;
    verticalSpace = 8;
    imageCount = 0;
    imageRatio = 1.0f;
    columnCount = 3;
    clickable = true;
    defaultBgColor = 0xfffffe6c;
    initAttributes(context, attrs);
  }

  private void logDebug(String msg) {
    if (debugEnabled) {
      String s = "tangfeed----SquareImageGridLayout---";
      s += msg;
    }
  }

  /**
   * Rows are rounded up. Example: 5 images in 3 columns make 2 rows, so the height is 2 *
   * itemHeight + 1 * verticalSpace plus top and bottom padding.
   */
  private int getDesireHeight() {
    float rows = (imageCount - 0.0f) / columnCount;
    int imageRowCount = (int) Math.ceil(rows);//向上取整
    //图片占用的总高度
    int height = itemHeight * imageRowCount + (imageRowCount - 1) * verticalSpace;
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();

    return height + paddingTop + paddingBottom;
  }

  /**
   * The bounds checks cover a list replaced by a shorter one while the request was in flight. The
   * URL check drops results meant for an image that is no longer at this position. A null bitmap
   * from a cleared load empties the slot, so a placeholder is drawn.
   */
  private void onBitmapLoaded(int position, String url, Bitmap bitmap) {
    if (images == null
        || images.size() <= position
        || bitmaps == null
        || bitmaps.length <= position) {
      return;
    }

    if (!TextUtils.equals(images.get(position).getListPreviewImageUrl(), url)) {
      logTrace("\u53d6\u6d88\u5237\u65b0\u56fe\u7247\uff0c\u5df2\u7ecf\u56de\u6536");
      return;
    }

    bitmaps[position] = bitmap;

    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    logDebug("onDraw");
    super.onDraw(canvas);
    drawItems(canvas);
  }

  /**
   * Width is the spec size in any mode, and height ignores heightMeasureSpec and follows the row
   * count. Example: 1080 px wide with no padding, 3 columns and 8 px gaps gives cells of (1080 -
   * 16) / 3 = 354 px, and itemHeight is 354 * imageRatio.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    logDebug("onMeasure");
    int size = MeasureSpec.getSize(widthMeasureSpec);
    int width = size;
    width -= getPaddingLeft();
    width -= getPaddingRight();

    itemWidth = (int) (width - (columnCount - 1) * horizontalSpace) / columnCount;
    itemHeight = (int) (itemWidth * imageRatio);

    int height = getDesireHeight();

    setMeasuredDimension(size, height);
  }

  private boolean debugEnabled = false;

  /**
   * A down inside a cell returns true, so the matching up is delivered here; other downs and other
   * actions go to super. An up counts as a click only if the finger moved less than 20 px on both
   * axes and was held under 500 ms. The clicked cell is then looked up from the down position.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (clickable) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          touchX = event.getX();
          touchY = event.getY();
          touchTime = System.currentTimeMillis();

          int index = findItemIndex(touchX, touchY);
          if (index >= 0) {
            return true;
          }
          break;

        case MotionEvent.ACTION_UP:
          boolean valid = true;
          long newTime = System.currentTimeMillis();
          //移动超过20个像素
          if (Math.abs(event.getX() - touchX) >= 20 || Math.abs(event.getY() - touchY) >= 20) {
            valid = false;
          }
          //长时间触摸（超过500毫秒）
          else if ((newTime - touchTime) >= 500) {
            valid = false;
          }

          if (valid) {
            index = findItemIndex(touchX, touchY);
            if (index >= 0) {
              onItemClicked(index);
              return true;
            }
          }
      }
    }

    return super.onTouchEvent(event);
  }

  private void logTrace(String msg) {
    if (debugEnabled) {
      msg = "tangfeed-----SquareImageGridLayout-----" + msg;
    }
  }

  /**
   * This and the setters below only store values and request no layout or redraw. Cell sizes are
   * recomputed in the next onMeasure.
   */
  public void setDefaultImageBgColor(int color) {
    this.defaultBgColor = color;
  }

  public void setHorizontalItemSpace(int horizontalSpace) {
    this.horizontalSpace = horizontalSpace;
  }

  public void setImageClickable(boolean clickable) {
    this.clickable = clickable;
  }

  public void setImageRatio(float ratio) {
    this.imageRatio = ratio;
  }

  /**
   * Counts below 1 are raised to 1. The cap takes effect at the next showImages, through
   * initBitmaps.
   */
  public void setMaxImageCount(int count) {
    if (count <= 0) {
      count = 1;
    }

    this.maxImageCount = count;
  }

  public void setOnImageItemClickListener(OnImageItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public void setVerticalItemSpace(int verticalSpace) {
    this.verticalSpace = verticalSpace;
  }

  /**
   * Cell i sits in row i / columnCount and column i % columnCount. Example: with 3 columns, i = 4
   * is row 1, column 1, at left = paddingLeft + horizontalSpace + itemWidth.
   */
  private void drawItems(Canvas canvas) {
    if (imageCount <= 0) {
      return;
    }

    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    Bitmap bitmap;
    int left, top, i, row, column;
    float f1, f2;
    for (i = 0; i < imageCount; i++) {
      row = (int) (i / columnCount);
      column = (int) (i % columnCount);
      left = paddingLeft + horizontalSpace * column + column * itemWidth;
      top = paddingTop + verticalSpace * row + row * itemHeight;

      //图片为空
      bitmap = bitmaps[i];
      if (bitmap == null) {
        //画一个默认的小块
        canvas.drawRect(left, top, left + itemWidth, top + itemWidth, fillPaint);
        continue;
      }

      if (dstRect == null) {
        dstRect = new Rect();
      }

      //图片刚好是这么大的尺寸，直接绘制
      if (itemWidth == bitmap.getWidth() && itemHeight == bitmap.getHeight()) {
        dstRect.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
        canvas.drawBitmap(bitmap, null, dstRect, null);
      } else {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (srcRect == null) {
          srcRect = new Rect();
        }
        // The destination is the whole cell and the source is a centered square, so when
        // imageRatio is not 1 the square slice is scaled to the cell's shape.
        dstRect.set(left, top, left + itemWidth, top + itemHeight);
        //图片是横的，切掉左右两边显示
        if (bitmapWidth > bitmapHeight) {
          // The crop window is bitmapHeight wide and centred in the bitmap's width, so the
          // bitmap's own size decides the slice.
          f1 = Math.abs(bitmapWidth - bitmapHeight) / 2;
          f2 = f1 + bitmapHeight;
          srcRect.set((int) (f1), 0, (int) (f2), bitmapHeight);
        }
        //图片是竖的，切掉上下两边显示
        else {
          // Example: a 200 x 300 bitmap gives f1 = 50 and the slice (0, 50, 200, 250).
          f1 = Math.abs(bitmapHeight - bitmapWidth) / 2;
          f2 = f1 + bitmapWidth;
          srcRect.set(0, (int) (f1), bitmapWidth, (int) (f2));
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
      }

      if (images.get(i).isgif()) {
        drawGifLabel(canvas,
            left + dstRect.width() / 2,
            top + dstRect.height() / 2,
            left,
            top,
            dstRect);
      }
    }
  }

  private TextPaint textPaint;
  private TextPaint circlePaint;
  private Rect textBounds;
  private String gifLabel = "GIF";

  /**
   * The text paint and its measured bounds are built once. circlePaint's color and style are reset
   * on every call because the fill and stroke passes share it. The circle's radius equals the
   * label's text width. textBounds.top is negative (above the baseline), so subtracting it lowers
   * the baseline by the text height and centers the label vertically.
   */
  private void drawGifLabel(
      Canvas canvas, float centerX, float centerY, float left, float top, Rect bounds) {
    // 字体画笔
    if (textPaint == null) {
      textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setTextSize(DimenUtils.dpToPx(getContext(), 8.0F));
      textPaint.setColor(Color.WHITE);
      textBounds = new Rect();
      String testContent = gifLabel;
      textPaint.getTextBounds(
          testContent, 0, testContent.length(), textBounds); // 得到字母的宽高等信息的矩形
    }

    if (circlePaint == null) {
      // 外圆画笔
      circlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }
    circlePaint.setColor(0xa0333333);
    circlePaint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(centerX, centerY, textBounds.width(), circlePaint); // 画外圆
    // 画外圆边框
    circlePaint.setColor(Color.WHITE);
    circlePaint.setStyle(Paint.Style.STROKE);
    circlePaint.setStrokeWidth(2);
    canvas.drawCircle(centerX, centerY, textBounds.width(), circlePaint); // 画外圆边框

    //字符串绘制
    int distanceX = (bounds.width() - textBounds.width()) / 2;
    float distanceY = (bounds.height() - textBounds.top) / 2;
    canvas.drawText(gifLabel, 0, gifLabel.length(), left + distanceX, top + distanceY, textPaint); // 画字母
  }

  /**
   * Scans the cells in order and returns the first one whose bounds, edges included, contain the
   * point. Returns -1 for gaps, padding and empty space.
   */
  private int findItemIndex(float x, float y) {
    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int index = -1, row, column, i, top, left;
    for (i = 0; i < imageCount; i++) {
      row = (int) (i / columnCount);
      column = (int) (i % columnCount);
      left = paddingLeft + horizontalSpace * column + column * itemWidth;
      top = paddingTop + verticalSpace * row + row * itemHeight;
      if (left <= x && x <= left + itemWidth) {
        if (top <= y && y <= top + itemHeight) {
          index = i;
          break;
        }
      }
    }
    return index;
  }

  /**
   * Styleable entries are read by index. The cell size is first estimated from the screen width
   * minus padding, so loadImage can request sized bitmaps before the first onMeasure, which later
   * replaces it.
   */
  private void initAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageGridLayout);
      columnCount = a.getInteger(1, 3);
      maxImageCount = a.getInteger(6, 9);
      horizontalSpace =
          a.getDimensionPixelSize(3, 8);
      verticalSpace = a.getDimensionPixelSize(5, 8);
      imageRatio = a.getFloat(4, 1);
      defaultBgColor = a.getColor(2, 0xffffffff);
      // A color equal to the getColor default counts as unset and gets the fallback, so that value
      // cannot be chosen in XML.
      if (defaultBgColor == 0xffffffff) {
        defaultBgColor = 0xfffffe6c;
      }
      clickable = a.getBoolean(0, true);
      a.recycle();
    }

    // 图片的默认背景
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(0xfff4f4f4);// 默认浅灰色

    int width = DimenUtils.getScreenWidth(context);
    width -= getPaddingLeft();
    width -= getPaddingRight();

    itemWidth = (int) (width - (columnCount - 1) * horizontalSpace) / columnCount;
    itemHeight = (int) (itemWidth * imageRatio);
  }

  /**
   * The count is capped by maxImageCount, and a fresh array drops all earlier bitmaps. For a count
   * of 0 the old array is kept.
   */
  private void initBitmaps(int count) {
    imageCount = Math.min(count, maxImageCount);

    String msg = "" + count;

    if (imageCount > 0) {
      bitmaps = new Bitmap[imageCount];
    }
  }

  private void loadAllImages() {
    int position;
    Image image;
    for (position = 0; position < imageCount; position++) {
      image = images.get(position);
      loadImage(position, image);
    }
  }

  /**
   * The override keeps the image's aspect ratio within one cell. Example: with a 354 px cell, a
   * 1000 x 500 image is requested at 354 x 177, and a 500 x 1000 one at 177 x 354. Without known
   * dimensions the full cell size is used.
   */
  private void loadImage(final int position, Image image) {
    if (itemWidth <= 0 || itemHeight <= 0) {
      return;
    }

    String imgKey = image.getListPreviewImageUrl();
    int width = itemWidth;
    int height = itemHeight;

    if (image.width > 0 && image.height > 0) {
      if (image.width > image.height) {
        height = (int) (itemWidth * image.height / (image.width + 0.0f));
      } else {
        width = (int) (itemHeight * image.width / (image.height + 0.0f));
      }
    }
    Glide.with(getContext())
        .asBitmap()
        .load(imgKey)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontAnimate()
        .override(width, height)
        .into(new BitmapTarget(this, position, imgKey));
  }

  /**
   * The listener gets the whole list, which may hold more images than are drawn.
   */
  private void onItemClicked(int position) {
    if (itemClickListener != null) {
            itemClickListener.onImageItemClicked(this, position, images);
    }
  }

  /**
   * 显示图片列表，key 相同且图片都未被回收时不重新加载
   */
  public void showImages(ArrayList<Image> list, String key) {
    // An empty or null list only requests layout. images, bitmaps and imageCount are left as they
    // were, so the previous images keep being drawn.
    if (list == null || list.isEmpty()) {
      requestLayout();
      return;
    }

    Image[] imgLinks = new Image[list.size()];
    list.toArray(imgLinks);

    // The same key, the same list size and every slot filled mean this list is already shown, so
    // nothing reloads. A single empty slot forces every cell to reload.
    if (images != null
        && TextUtils.equals(key, lastKey)
        && images.size() == imgLinks.length
        && bitmaps != null) {
      boolean reload = false;
      int i;
      for (i = 0; i < bitmaps.length; i++) {
        if (bitmaps[i] == null) {
          reload = true;
          logTrace("\u56fe\u7247\u88ab\u56de\u6536\u4e86\uff0c\u9700\u8981\u91cd\u65b0\u52a0\u8f7d " + i);
          break;
        }
      }
      if (!reload) {
        logDebug("\u5df2\u7ecf\u7ed8\u5236\u56fe\u7247\uff0c\u65e0\u9700\u91cd\u65b0\u7ed8\u5236");
        return;
      }
    }

    logDebug("showImages");

    // State is replaced before loading so that callbacks compare their URLs against the new list.
    lastKey = key;
    images = list;
    initBitmaps(images.size());

    int height = getDesireHeight();

    if (getHeight() != height) {
      requestLayout();
    }

    loadAllImages();
  }

  public interface OnImageItemClickListener {
    void onImageItemClicked(View view, int position, ArrayList<Image> links);
  }

  /**
   * Holds the position and URL so onBitmapLoaded can place the result and reject stale ones. A
   * cleared load empties the slot, and a failed load leaves it unchanged. A slot left null shows
   * the placeholder and makes the next showImages with the same key reload.
   */
  private class BitmapTarget extends CustomTarget<Bitmap> {

    private int position;
    private String url;

    public BitmapTarget(SquareImageGridLayout view, int position, String url) {
      super();
      this.position = position;
      this.url = url;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
      onBitmapLoaded(position, url, null);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
      onBitmapLoaded(position, url, resource);
    }
  }
}
