/*
 * Static helpers for local file work: copying streams and files, reading and writing whole files
 * as bytes, strings or serialized objects, sizing and deleting directory trees recursively,
 * creating directories, and extracting zip archives into a target directory. Reads go through
 * readBytes(File), which returns null for a missing file, and bytesToString turns that null into
 * an empty string. Writes go through saveBytes(byte[], File, boolean), which creates missing
 * parent directories and the file before writing. Most methods report failure by returning false,
 * null or 0 and printing the exception rather than throwing.
 */
package app.file.share;

import android.text.TextUtils;

import app.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    private static final String TAG = "c";

    /**
     * Closes each non-null argument in order; an IOException from one is printed and does not stop
     * the remaining ones from being closed.
     */
    public static void closeSilently(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 1 KB chunks until the input reports end of stream with -1; neither stream is
     * flushed or closed, so the caller owns both.
     */
    public static void copyFile(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while (true) {
            read = input.read(buffer);
            if (read == -1) {
                break;
            }
            output.write(buffer, 0, read);
        }
    }

    /**
     * 删除一个目录（可以是非空目录）
     */
    public static void deleteFolder(File folder) {
        // Depth-first: children are removed before the folder itself, because File.delete does not
        // remove a non-empty directory; delete results are not checked.
        if (folder == null) return;
        if (folder.exists()) {
            // listFiles returns null when the path is not a directory or cannot be listed; the
            // loop is then skipped and only the path itself is deleted.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteFolder(file);
                    } else {
                        file.delete();
                    }
                }
            }
            folder.delete();
        }
    }

    /**
     * Creates the directory and any missing parents without checking the mkdirs result, and
     * returns the same File so the call can be chained.
     */
    public static File getDir(File parentDir) {
        parentDir.mkdirs();
        return parentDir;
    }

    /**
     * 获得目录文件大小
     */
    public static long getFileSize(File dir) {
        // Returns 0 for a null or missing path and the plain length for a file; directories are
        // summed recursively, e.g. a folder with a 100-byte file and a subfolder holding a 50-byte
        // file gives 150, since directory entries add nothing themselves.
        if (dir == null) return 0;
        if (!dir.exists()) return 0;
        if (dir.isFile()) return dir.length();

        long dirSize = 0;
        File[] files = dir.listFiles();
        if (files == null) return 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null) continue;
            if (files[i].isDirectory()) {
                dirSize += getFileSize(files[i]);
            } else {
                dirSize += files[i].length();
            }
        }
        return dirSize;
    }

    public static byte[] readBytes(File parentDir, String fileName) {
        // A null parent yields null instead of a File built from the bare name.
        if (parentDir == null) return null;
        return readBytes(new File(parentDir, fileName));
    }

    public static String readString(File parentDir, String fileName) {
        // A missing or unreadable file reads as an empty string, so callers cannot tell it apart
        // from an empty file.
        return bytesToString(readBytes(parentDir, fileName));
    }

    public static boolean saveBytes(byte[] bytes, File parentDir, String fileName, boolean append) {
        // Rejects null bytes, a null parent or an empty name before touching the disk, logging the
        // problem and returning false.
        if (bytes == null || parentDir == null || TextUtils.isEmpty(fileName)) {
            Logger.error(TAG, "kai-------saveBytes failed: wrong params");
            return false;
        }
        return saveBytes(bytes, new File(parentDir, fileName), append);
    }

    public static boolean saveString(String text, File dest) {
        return saveString(text, dest, false);
    }

    public static boolean saveObject(Object obj, File dest) {
        // A null object with an existing destination means delete: the file is removed and true
        // returned; with no existing file, null itself is serialized.
        if (obj == null && dest.exists()) {
            dest.delete();
            return true;
        }
        try {
            if (!dest.exists()) {
                dest.createNewFile();
            }
            // The stream is closed, and so flushed, after a successful write; a failed write
            // leaves it open.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dest));
            oos.writeObject(obj);
            oos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String readString(File file) {
        return bytesToString(readBytes(file));
    }

    public static boolean saveString(String content, File dest, boolean append) {
        // Encodes with the platform default charset, the same one bytesToString decodes with, so
        // text saved here reads back unchanged.
        return saveBytes(content != null ? content.getBytes() : null, dest, append);
    }


    /**
     * 拷贝文件
     */
    public static boolean copyFile(File src, File dest) {
        // Returns false for a null or missing source; the destination is truncated and
        // overwritten, not appended to.
        if (src == null) return false;
        if (!src.exists()) return false;

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            if (!dest.exists()) dest.createNewFile();
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);

            // Copies in 4 KB chunks; both streams are closed in finally whether the copy succeeds
            // or throws.
            byte[] buffer = new byte[1024 * 4];
            int read;
            while ((read = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }

            fos.flush();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static File getDir(File parentDir, String fileName) {
        return getDir(parentDir, fileName, true);
    }


    /**
     * With create false this only builds the path; with true it also creates the whole directory
     * chain.
     */
    public static File getDir(File parentDir, String fileName, boolean create) {
        File newFile = new File(parentDir, fileName);
        if (create) newFile.mkdirs();
        return newFile;
    }

    public static byte[] readBytes(File file) {
        Logger.debug(TAG, "kai----读取文件 " + file.getAbsolutePath() + "  " + file.exists());
        if (!file.exists()) {
            return null;
        }

        // The array is sized from the file length at this moment and filled by a single read call.
        byte[] data = new byte[(int) file.length()];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(data);
            return data;
        } catch (IOException e) {
            Logger.error(TAG, "readBytes failed: " + e.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String bytesToString(byte[] bytes) {
        // Null maps to an empty string; otherwise bytes are decoded with the platform default
        // charset, matching saveString's getBytes.
        return bytes == null ? "" : new String(bytes);
    }

    public static boolean saveBytes(byte[] bytes, File file, boolean append) {
        BufferedOutputStream bos = null;
        try {
            // getParentFile must be non-null here, so the file must carry a parent path.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // append true writes after existing content, false truncates first; closing the
            // buffered stream in finally is what flushes the written bytes to disk.
            bos = new BufferedOutputStream(new FileOutputStream(file, append));
            bos.write(bytes);
            Logger.debug(TAG, "kai----保存文件 " + file.getAbsolutePath() + "   " + file.exists());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "saveBytes failed: " + e.getMessage());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * zip文件解压缩
     *
     * @param zipFile    要解压的zip文件
     * @param folderPath 解压后的存放目录
     */
    public static boolean unZipFile(File zipFile, String folderPath) {
        // A trailing slash is added so each entry name can be appended directly to form its path.
        if (!folderPath.endsWith("/")) folderPath += "/";
        ZipInputStream zin;
        try {
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            // Canonical forms resolve ".." segments, so comparing them decides whether an entry
            // stays inside the target directory.
            String basePath = new File(folderPath).getCanonicalPath();
            // The separator-terminated prefix stops a sibling such as /out2 from matching a base
            // of /out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                try {
                    byte data[] = new byte[4096];
                    String name = entry.getName();
                    File toFile = new File(folderPath + name);
                    String toPath = toFile.getCanonicalPath();
                    // An entry resolving outside the target throws here; the per-entry catch below
                    // prints it and moves on to the next entry.
                    if (!toPath.equals(basePath) && !toPath.startsWith(basePrefix)) {
                        throw new IOException("Zip entry is outside of the target dir: " + name);
                    }

                    if (entry.isDirectory()) {
                        if (!toFile.exists()) {
                            toFile.mkdirs();
                        }
                    } else {
                        // Parents are created for each file entry because an archive need not list
                        // directory entries before the files inside them.
                        File parent = new File(toFile.getParent());
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(toFile);
                        BufferedOutputStream out = new BufferedOutputStream(fos, 4096);
                        int c;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((c = zin.read(data, 0, 4096)) != -1) {
                            out.write(data, 0, c);
                        }
                        out.flush();
                        out.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            zin.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
