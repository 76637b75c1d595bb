package com.brarara.qianji.ui.base.view.image;

import androidx.collection.LruCache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.log.Logger;

/**
 * 图片缓存类<br>
 * 使用算法LruCache<br>
 */
public class ImageCache {
  private static final String TAG = "a";
  private static ImageCache instance;

  /**
   * 获取ImageCache实例
   */
  public static ImageCache getInstance() {
    if (instance == null) {
      instance = new ImageCache();
    }

    return instance;
  }

  /** 缓存对象 */
  LruCache<String, Bitmap> cache;

  /** 构造方法 */
  private ImageCache() {
    // This LruCache measures each bitmap by its byte count, so 16M here means 16 MB of bitmaps.
    int lruCacheSize = 16 * 1024 * 1024;//16M

    init(lruCacheSize);
  }

  /**
   * 删除缓存中的所有数据
   */
  public void clearAll() {
    cache.evictAll();

    // This only asks the runtime to collect; it may not run.
    System.gc();
  }

  /**
   * 获取Bitmap
   */
  public Bitmap get(String imgKey) {
    return imgKey == null ? null : (Bitmap) cache.get(imgKey);
  }

  /**
   * 初始化缓存池
   *
   * @param lruCacheSize 缓存池的大小
   */
  public void init(int lruCacheSize) {
    Logger.d(TAG, "----- LruCache size is " + lruCacheSize);

    cache =
        new LruCache<String, Bitmap>(lruCacheSize) {
          @Override
          protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
          }
        };
  }

  /**
   * 把图片存入缓存中
   *
   * @param imgKey 图片的key
   * @param bitmap 图片Bitmap
   */
  public boolean put(String imgKey, Bitmap bitmap) {
    // Empty keys and recycled bitmaps are refused, and false tells the caller that nothing was
    // stored.
    if (TextUtils.isEmpty(imgKey)) {
      Logger.e(TAG, "error:put image imgkey=null");
      return false;
    }

    if (bitmap == null || bitmap.isRecycled()) {
      return false;
    }

    cache.put(imgKey, bitmap);

    return true;
  }

  public Bitmap remove(String imgKey) {
    return imgKey == null ? null : (Bitmap) cache.remove(imgKey);
  }

  public void removeByPrefix() {}
}
