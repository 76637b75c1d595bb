/*
 * Holds the age limit and file-name prefix for temporary export image files, and locates the old
 * export_images directory under internal storage.
 */
package com.brarara.qianji.dataexport.exportor;

import storage.AppStorage;

import java.io.File;

/**
 * 导出图片临时文件相关常量，以及旧版缓存目录的位置。
 */
public final class ExportImageCacheCleaner {

    /**
     * 临时文件的存活阈值（10 天）。
     */
    public static final long MAX_FILE_AGE_MS = 10L * 24 * 60 * 60 * 1000;

    /**
     * 临时文件前缀。
     */
    static final String CACHE_FILE_PREFIX = "qjtmp_export_";

    /**
     * Only static members, so no instance is created.
     */
    private ExportImageCacheCleaner() {
    }

    /**
     * 返回旧版 {@code export_images/} 缓存目录。
     */
    public static File getOldCacheDir() {
        return new File(AppStorage.getInternalStorePath(), "export_images");
    }

}
