/*
 * Prepares an image entry for upload: content behind localUri is first copied into a temp file,
 * then an image exceeding the remotely configured short-side and long-side limits is scaled down
 * and saved as another temp file. Each successful step replaces localFile, while a failed step is
 * logged and leaves the previous localFile in place. The same entry object is returned, mutated.
 */
package app.upload;

import android.graphics.Bitmap;

import app.base.context.AppContextHolder;
import app.log.Logger;
import app.file.share.FileShareHelper;
import app.file.share.StorageDirs;
import app.ui.dialog.ImageUtils;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.config.RemoteConfig;

import java.io.File;

/**
 * 上传图片前,对图片进行缩小预处理
 */
public final class ImageUploadProcessor implements FilePreProcessor {

    @Override
    public UploadFile preProcess(UploadFile uploadFile) {
        if (uploadFile.localUri != null) {
            // Temp names come from the current time in milliseconds, with the .src and .upload
            // suffixes keeping the two steps' files apart.
            File tempFile = new File(StorageDirs.getTempDir(), System.currentTimeMillis() + ".src");
            boolean result = FileShareHelper.INSTANCE.copyFile(AppContextHolder.getApplication(), uploadFile.localUri, tempFile);
            if (result) {
                uploadFile.localFile = tempFile;
            } else {
                FlurryAnalytics.logError("ExceptionKey", new Throwable("ImageUploadProcessor  FileCompatUtils.copyFile failed:" + uploadFile.localUri + " srcFile=" + tempFile.getAbsolutePath()));
            }
        }

        //如果超过则把图片缩小。并存到临时目录
        int limitShort = RemoteConfig.getMaxBillImageShort();
        int limitLong = RemoteConfig.getMaxBillImageLong();
        if (ImageUtils.needOptimizeImageSize(uploadFile.localFile, limitShort, limitLong)) {
            //把图片缩小
            Bitmap re = ImageUtils.optimizeImageSize(uploadFile.localFile, limitShort, limitLong);
            File imageFile = new File(StorageDirs.getTempDir(), System.currentTimeMillis() + ".upload");
            boolean result = ImageUtils.saveImage(re, imageFile, false);
            if (result) {
                Logger.debug("TEST","==========保存临时文件 " + imageFile.exists() + "   " + imageFile.length());
                uploadFile.localFile = imageFile;
            } else {
                FlurryAnalytics.logError("ExceptionKey", new Throwable("ImageUploadProcessor ImageUtils.saveImage failed"));
            }
        }
        return uploadFile;
    }
}
