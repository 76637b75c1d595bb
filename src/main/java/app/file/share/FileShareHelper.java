/*
 * Copies files between app storage and content URIs, and starts the system intents for picking an
 * image and sharing a file. Each copyFile variant opens one side as a ParcelFileDescriptor from
 * the ContentResolver and the other as a plain File. It hands the two streams to
 * FileUtils.copyFile and reports the outcome as a boolean instead of throwing. The singleton holds
 * no state, so its methods can be called in any order.
 */
package app.file.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.log.Logger;

import com.brarara.qianji.analytics.FlurryAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileShareHelper {
    public static final FileShareHelper INSTANCE = new FileShareHelper();
    /**
     * Both chooseImage overloads pass this to startActivityForResult, so the caller's
     * onActivityResult must compare the request code against this value to pick out the chosen
     * image.
     */
    public static final int REQ_CODE_CHOOSE_IMAGE = 257;

    private FileShareHelper() {
    }

    /**
     * The result goes to this fragment's onActivityResult, not to its host activity's.
     */
    public final void chooseImage(Fragment frag) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        frag.startActivityForResult(intent, REQ_CODE_CHOOSE_IMAGE);
    }

    /**
     * Any Throwable from opening or copying ends in the catch, including the one thrown when the
     * resolver returns a null descriptor. The catch closes whatever was opened and returns false.
     * Close errors after a successful copy are only printed, so the method still returns true.
     */
    public final boolean copyFile(Context context, File srcFile, Uri finalUri) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            inputStream = new FileInputStream(srcFile);
            // Mode "w" opens the destination for writing through its content provider, so the
            // target URI must accept writes.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(finalUri, "w");
            outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            FileUtils.copyFile(inputStream, outputStream);
        } catch (Throwable th) {
            try {
                th.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (parcelFileDescriptor != null) {
                        // On failure the descriptor is closed with an error message, which tells
                        // the remote side that the write did not complete.
                        parcelFileDescriptor.closeWithError("Close pfd");
                    }
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }
            return false;
        }
        try {
            inputStream.close();
            outputStream.close();
            parcelFileDescriptor.close();
        } catch (Throwable closeError) {
            closeError.printStackTrace();
        }
        return true;
    }

    public final Uri getImageContentUri(int imageId) {
        return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + imageId);
    }

    public final void shareFile(Context context, File file, String subject) {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // inside one of that provider's configured paths, or getUriForFile throws.
        Uri uriA = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        if (Logger.isEnabled()) {
            Logger.debug("Export", new StringBuilder().append("分享文件的路径是 path=").append(file.getAbsolutePath()).toString());
            Logger.debug("Export", "分享文件的路径是 provider=" + uriA + "\nfromFile=" + Uri.fromFile(file));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        // The file is sent as the provider's content URI, not as the file URI that is only logged
        // above.
        intent.putExtra("android.intent.extra.STREAM", uriA);
        if (subject != null) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
        }
        intent.setType("*/*");
        intent.setFlags(268435456);
        intent.addFlags(1);
        context.startActivity(intent);
    }

    public final void chooseImage(Activity act) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        act.startActivityForResult(intent, REQ_CODE_CHOOSE_IMAGE);
    }

    /**
     * Works the other way from the first copyFile: it reads the content URI into outFile, which
     * FileOutputStream creates or overwrites. Failures are also reported to FlurryAnalytics under
     * a shared error key before the same cleanup and false result.
     */
    public final boolean copyFile(Context context, Uri srcUri, File outFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(srcUri, "r");
            inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            outputStream = new FileOutputStream(outFile);
            FileUtils.copyFile(inputStream, outputStream);
        } catch (Throwable th) {
            try {
                FlurryAnalytics.logError("CommonErrorKey", th);
                th.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.closeWithError("Close pfd");
                    }
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }
            return false;
        }
        try {
            inputStream.close();
            outputStream.close();
            parcelFileDescriptor.closeWithError("Close pfd");
        } catch (Throwable closeError) {
            closeError.printStackTrace();
        }
        return true;
    }
}
