/*
 * Resolves the app's working directories from the application that AppContextHolder holds. The
 * export, image gallery, log and camera temp directories all pass the external files directory
 * through FileUtils.getDir. The temp directory is a "temp" folder under the cache directory, which
 * getInternalStorePath first creates if it is absent.
 */
package app.file.share;

import app.base.context.AppContextHolder;

import java.io.File;

public class StorageDirs {
    public static File getCameraTempDir() {
        return getImageGalleryDir();
    }

    public static File getExportDir() {
        return FileUtils.getDir(AppContextHolder.getApplication().getExternalFilesDir(null));
    }

    public static File getImageGalleryDir() {
        return FileUtils.getDir(AppContextHolder.getApplication().getExternalFilesDir(null));
    }

    public static File getInternalStorePath() {
        File cacheDir = AppContextHolder.getApplication().getCacheDir();
        cacheDir.mkdirs();
        return cacheDir;
    }

    public static File getLogDir() {
        return FileUtils.getDir(AppContextHolder.getApplication().getExternalFilesDir(null));
    }

    public static File getTempDir() {
        return FileUtils.getDir(getInternalStorePath(), "temp");
    }
}
