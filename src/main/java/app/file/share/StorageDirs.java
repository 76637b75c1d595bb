package app.file.share;

import lib.base.core.context.ContextHolder;

import java.io.File;

/**
 * App storage locations. The export, gallery and log folders all resolve to the same app-specific
 * external files folder.
 */
public class StorageDirs {
    public static File getCameraTempDir() {
        return getImageGalleryDir();
    }

    public static File getExportDir() {
        return FileUtils.getDir(ContextHolder.getApplication().getExternalFilesDir(null));
    }

    public static File getImageGalleryDir() {
        return FileUtils.getDir(ContextHolder.getApplication().getExternalFilesDir(null));
    }

    /**
     * mkdirs makes sure the cache folder exists; its result is ignored.
     */
    public static File getInternalStorePath() {
        File cacheDir = ContextHolder.getApplication().getCacheDir();
        cacheDir.mkdirs();
        return cacheDir;
    }

    public static File getLogDir() {
        return FileUtils.getDir(ContextHolder.getApplication().getExternalFilesDir(null));
    }

    /**
     * This is a "temp" folder under the internal cache, so the system may clear it.
     */
    public static File getTempDir() {
        return FileUtils.getDir(getInternalStorePath(), "temp");
    }
}
