/*
 * Formats a byte count with 1024-based units, truncating rather than rounding, so 1536 gives "1K"
 * and 5,000,000 gives "4M".
 */
package app.ui.dialog;

public class FileSizeUtils {
    public static final String getFileSizeString(long fileSize) {
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1048576) {
            return ((int) (fileSize / 1024)) + "K";
        } else if (fileSize < 1073741824L) {
            return ((int) (fileSize / 1048576)) + "M";
        } else {
            return ((int) (fileSize / 1073741824L)) + "G";
        }
    }
}
