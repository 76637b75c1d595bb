/*
 * Loads, downsamples, crops, scales, rotates, watermarks and saves bitmaps. The decode methods
 * first read only the image bounds with inJustDecodeBounds, pick an inSampleSize from them, then
 * decode and scale or crop the result. optimizeImageSize ends by turning the bitmap upright
 * through rotateImage, which reads the EXIF orientation with getExifRotation. saveImageToGallery
 * picks the write path by API level: a MediaStore insert into Pictures on API 29 and above, or a
 * direct file write plus a media scan broadcast below it.
 */
package app.ui.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.base.context.AppContextHolder;
import app.log.Logger;
import app.file.share.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class ImageUtils {

	private static final String TAG = "e";

	/**
	 * Android Q+：通过ContentResolver插入图片到MediaStore（应用外相册可见）
	 */
	private static boolean saveToMediaStore(Bitmap bitmap, File targetFile) {
		Uri uri = null; OutputStream os = null;
		String RELATIVE_PATH = Environment.DIRECTORY_PICTURES;
		ContentValues cv = new ContentValues();
		// Only the file name of targetFile is used; the row is filed under the shared Pictures
		// directory, not under targetFile's own folder.
		cv.put(MediaStore.Images.Media.DISPLAY_NAME, targetFile.getName());
		cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		cv.put(MediaStore.Images.Media.RELATIVE_PATH, RELATIVE_PATH); // 指定目录
		ContentResolver resolver = AppContextHolder.getApplication().getContentResolver();
		try{
			//插入文件
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
			if (uri == null) throw new IOException("resolver insert failed");
			os = resolver.openOutputStream(uri);
			if (os == null) throw new IOException("resolver open-stream failed");
			//写入文件内容
			if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os)) return false;
		}
		catch (IOException e){
			e.printStackTrace();
			// If the row was inserted but the stream could not be opened, the inserted row is
			// deleted so the gallery keeps no empty entry.
			if(uri != null) resolver.delete(uri, null, null);
			return false;
		}
		finally {
			// The stream is closed on every path, including the early return after a failed
			// compress.
			FileUtils.closeSilently(os);
		}
		return true;
	}

	/**
	 * 水印相关
	 */
	public static Bitmap addWaterMark(Bitmap bitmap, String mark) {
		if(TextUtils.isEmpty(mark)) return bitmap;
		try {
			// The Canvas draws into the given bitmap itself, so it must be mutable; an immutable
			// bitmap makes this constructor throw, and the bitmap is then returned unmarked.
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(20);
			Rect bounds = new Rect();
			paint.getTextBounds(mark, 0, mark.length(), bounds);
			float textHeight = bounds.height();
			// The baseline sits one text height above the bottom edge, and the white copy drawn
			// two pixels left of and above the gray copy gives a drop shadow.
			float newY = bitmap.getHeight() - textHeight;
			// 绘制阴影文字
			paint.setColor(0xFF777777); // 灰色
			canvas.drawText(mark, 10, newY, paint);
			// 绘制主文字
			paint.setColor(0xFFFFFFFF);
			canvas.drawText(mark, 8, newY - 2, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static boolean saveToFileAndScan(Bitmap bitmap, File targetFile) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(targetFile);
			if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os)) return false;
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(targetFile);
			mediaScanIntent.setData(contentUri);
			// The scan broadcast asks the media scanner to index the new file so it shows up in
			// the gallery on pre-API-29 devices.
			AppContextHolder.getApplication().sendBroadcast(mediaScanIntent);        }
		catch (FileNotFoundException e){
			e.printStackTrace();
			// A missing parent directory shows up here as FileNotFoundException and yields false.
			return false;
		}
		finally {
			FileUtils.closeSilently(os);
		}
		return true;
	}

	public static int getBitmapByteSize(Bitmap bitmap) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The allocation count can be larger than the visible pixels when a bitmap reuses a
			// bigger buffer; before KitKat the size is row stride times height.
			return bitmap.getAllocationByteCount();
		}
		// Pre KitKat
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static int getExifRotation(File imgFile) {
		if(imgFile == null) return 0;
		// Now check ExifInterface to see if the image should be
		// rotated.
		try {
			ExifInterface exif;
			exif = new ExifInterface(imgFile.getAbsolutePath());
			// We only recognize a subset of orientation tag values.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;

				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;

				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;

				default:
					return 0;

			}
		}
		catch (IOException e) {
			Logger.error(TAG, "Error getting Exif data");
			return 0;
		}

	}

	public static Bitmap getImageThumb(String path, int targetSize) {
		// 首先获取图片原始尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;  // 只解析尺寸
		// A bounds-only decode returns no bitmap but fills outWidth and outHeight, which decide
		// whether to sample.
		BitmapFactory.decodeFile(path, options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		// 设置解码参数
		options.inJustDecodeBounds = false;  // 真正解码图片
		options.inPreferredConfig = Bitmap.Config.RGB_565;  // 使用RGB_565节省内存

		// 如果原图比目标尺寸小，直接解码返回
		if(originalWidth <= targetSize && originalHeight <= targetSize) return BitmapFactory.decodeFile(path, options);

		// 计算合适的采样率（inSampleSize），短边超过目标尺寸2倍时才采样
		int sampleSize = 1;
		int minSize = Math.min(originalWidth, originalHeight);
		float ratio = (float)minSize / (float)targetSize;
		// Sampling starts only when the short side is more than twice the target; for example,
		// 300x300 with a target of 200 gives a ratio of 1.5, so the image is decoded at full size
		// and later cropped.
		if(ratio > 2) {
			sampleSize = (int) ratio;
			options.inSampleSize = sampleSize;  // 动态设置采样率
		}

		// 解码图片（根据采样率自动缩小）
		Bitmap sampledBitmap = BitmapFactory.decodeFile(path, options);

		// The sizes are read back from the decoded bitmap because the decoder may not shrink by
		// exactly the requested sample size.
		int actualWidth = sampledBitmap.getWidth();
		int actualHeight = sampledBitmap.getHeight();

		//计算出取图片的中心区域的起始点x,y
		int startX = (actualWidth - targetSize) / 2;
		int startY = (actualHeight - targetSize) / 2;

		// 防止出现负数
		if(startX < 0){
			startX = 0;
		}

		if(startY < 0){
			startY = 0;
		}

		// 从中间取出宽高最多为targetSize的图片（不超出原图范围）
		Bitmap resultBitmap = Bitmap.createBitmap(sampledBitmap, startX, startY, Math.min(targetSize, actualWidth), Math.min(targetSize, actualHeight));
		// 释放内存
		if(resultBitmap != sampledBitmap){
			sampledBitmap.recycle();
		}

		String info = "tang-------创建缩略图，原图尺寸是 " + actualWidth + ":" + actualHeight + "    缩略图尺寸是 " + targetSize + "    解析位置是 " + startX + ":" + startY + "    最终图片尺寸是 " + resultBitmap.getWidth() + ":" + resultBitmap.getHeight();
		Logger.info(TAG, info);

		return resultBitmap;
	}

	public static boolean isGif(String filepath) {
		// The path must contain a dot; the extension, dot included, is compared with ".gif"
		// ignoring case.
		String str = filepath.substring(filepath.lastIndexOf("."));
		return ".gif".equalsIgnoreCase(str);
	}

	public static boolean needOptimizeImageSize(File imgFile, int maxWidth, int maxHeight) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFile.getAbsolutePath(), option);
		Logger.debug(TAG, "tang-------needOptimizeImageSize SIZE " + option.outWidth + ":" + option.outHeight + "    " +  maxWidth + "  " + maxHeight);
		// The result is true when either side exceeds either limit, so a 1000x800 image with
		// limits of 1200 and 900 gives true because its width exceeds 900.
		return (option.outHeight > maxWidth) || (option.outHeight > maxHeight) || (option.outWidth > maxWidth) || (option.outWidth > maxHeight);
	}

	public static Bitmap optimizeImageSize(File imgFile, int maxWidth, int maxHeight) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFile.getAbsolutePath(), option);
		int min;
		int max;
		if (option.outHeight < option.outWidth) {
			min = option.outHeight;
			max = option.outWidth;
		} else {
			min = option.outWidth;
			max = option.outHeight;
		}
		float scale = 1;
		StringBuffer sb = new StringBuffer();
		sb.append("原图分辨率是 " + option.outWidth + ":" + option.outHeight + "\n");
		sb.append("源文件大小是 " + imgFile.length() + "   路径是 " + imgFile.getAbsolutePath() + "\r\n");
		sb.append("尺寸限制 " + maxWidth + ":" + maxHeight);
		sb.append("\n图片比例是 其他比例");
		// The long side is fitted to maxHeight first; 4000x3000 with limits of 1280 and 1920 gives
		// a scale of about 2.08, for a target of about 1920x1440.
		if (max >= maxHeight) {
			scale = (float) max / maxHeight;
		} else if (min > maxWidth) {
			scale = (float) min / maxWidth;
		}
		int width = (int) (option.outWidth / scale);
		int height = (int) (option.outHeight / scale);
		sb.append("\n最终计算出来的缩放比是" + scale + "\n最终理想分辨率是 " + width + ":" + height);
		Bitmap b;
		// Above a scale of 2, inSampleSize decodes a smaller bitmap first, and createScaledBitmap
		// then brings it to the exact width and height.
		if (scale > 2) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = (int) scale;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			b = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		} else {
			b = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}

		Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);

		// The intermediate decode is recycled once a separate scaled copy exists.
		if (!b.equals(scaled) && !b.isRecycled()) b.recycle();

		b = scaled;

		if (b == null || b.isRecycled()) b = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

		sb.insert(0, "tang-----图片缩放调试信息 ");
		Logger.debug(TAG, sb.toString());
		// Rotation comes last and reads the EXIF data of the same source file.
		b = rotateImage(b, imgFile);
		return b;
	}

	/**
     * 缩放图片到指定尺寸范围内
     *
     * @param originalBitmap 原始位图
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @return 缩放后的位图
     */
	public static Bitmap resizeBitmap(Bitmap originalBitmap, int maxWidth, int maxHeight){
		if (originalBitmap != null && !originalBitmap.isRecycled()){
			int oldWidth = originalBitmap.getWidth();
			int oldHeight = originalBitmap.getHeight();
			// The longer side is fitted to its limit, so 2000x1000 with limits of 1000 and 1000
			// gives a scale of 0.5 and 1000x500; the original bitmap is not recycled.
			if (oldWidth <= maxWidth && oldHeight <= maxHeight) return originalBitmap;
			float scale;
			if (oldWidth >= oldHeight){
				scale = (float) maxWidth / oldWidth;
				maxHeight = (int) (oldHeight * scale);
			}
			else{
				scale = (float) maxHeight / oldHeight;
				maxWidth = (int) (oldWidth * scale);
			}
			Bitmap resizedBmp = Bitmap.createScaledBitmap(originalBitmap, maxWidth, maxHeight, true);
			Logger.info(TAG, "tang----缩放图片，原尺寸是 " + oldWidth + ":" + oldHeight + "   缩放后的尺寸是 " + maxWidth + ":" + maxHeight + "  缩放比例是 " + scale);
			return resizedBmp;
		}
		return null;
	}

    /**
     * 根据Exif信息旋转图片
     *
     * @param originalBitmap 原始位图
     * @param imgFile 图片文件
     * @return 旋转后的位图
     */
	public static Bitmap rotateImage(Bitmap originalBitmap, File imgFile){
		if (originalBitmap == null){
			return null;
		}
		int degree = getExifRotation(imgFile);
		if (degree != 0){
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotatedBmp = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
			// The caller's bitmap is recycled once it has been rotated, so only the returned
			// bitmap may be used afterwards.
			originalBitmap.recycle();
			originalBitmap = rotatedBmp;
		}
		return originalBitmap;
	}

	public static boolean saveImage(Bitmap bitmap, File targetFile, boolean isHeightQuality) {
		Logger.info(TAG, "tang-----saveImage " + targetFile.getAbsolutePath() + "   is-high " + isHeightQuality + "   FORMAT " + (isHeightQuality ? "PNG" : "JPEG"));
		FileOutputStream outputStream = null;
		try {
			if (!targetFile.exists()) targetFile.createNewFile();
			outputStream = new FileOutputStream(targetFile);
			if(isHeightQuality) {
				// PNG is lossless, so the quality value of 100 has no effect on it.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			}
			else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
			}
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
			Logger.error(TAG, "----saveImage failed 1 " + e.getMessage());
		}
		finally {
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				}
				catch (IOException e) {
					// 关闭失败时视为保存失败
					Logger.error(TAG, "----saveImage failed 2" + e.getMessage());
					// A return inside finally replaces the true already returned by the try block,
					// so a failed flush or close reports false.
					return false;
				}
			}
		}
		return false;
	}

	public static boolean saveImageToGallery(Bitmap bitmap, File targetFile){
		if (bitmap == null || targetFile == null) return false;
		// Android 10+ (API 29): 新增MediaStore方法
		if (Build.VERSION.SDK_INT >= 29) {
			return saveToMediaStore(bitmap, targetFile);
		} else {  // Android 9及以下
			return saveToFileAndScan(bitmap, targetFile);
		}
	}
}
