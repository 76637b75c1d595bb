/*
 * Prepares a camera capture. It makes an empty temp JPEG in the app's camera temp directory,
 * exposes that file through a FileProvider Uri, and puts the Uri on an image-capture Intent as the
 * output target. The Uri is kept in photoUri, which galleryAddPic, getCurrentPhotoUri and the
 * save/restore pair all read, so dispatchTakePictureIntent must run before them. Saving and
 * restoring the instance state keeps the Uri across activity recreation until the camera result
 * comes back.
 */
package com.gartedor.free2017.util.photopicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.file.share.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCaptureManager {

  public static final int REQUEST_TAKE_PHOTO = 1;

  private Context context;
  private Uri photoUri;

  public ImageCaptureManager(Context context) {
    this.context = context;
  }

  private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "QIANJI_IMAGE_" + timeStamp + "_";

    File storageDir = StorageDirs.getCameraTempDir();

    // mkdir creates only the last directory level, so a missing parent directory also ends in the
    // IOException.
    if (!storageDir.exists()) {
      boolean result = storageDir.mkdir();
      if (!result) {
        throw new IOException();
      }
    }

    // createTempFile inserts a unique part between the prefix and the suffix, so two captures in
    // the same second still get distinct files.
    File image = File.createTempFile(imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
    );

    // The authority is the package name plus ".fileprovider". It must match a provider declared by
    // the app, or getUriForFile throws.
    photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(image.getAbsolutePath()));
    return image;
  }

  public Intent dispatchTakePictureIntent() throws IOException {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // When no app can handle the capture, the Intent is returned without the output extra and
    // photoUri is left unchanged.
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      // Create the File where the photo should go
      File photoFile = createImageFile();

      // Continue only if the File was successfully created
      if (photoFile != null) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      }
    }
    return intent;
  }

  /**
   * Broadcasts a scan request for the last photoUri; any error is printed and swallowed.
   */
  public void galleryAddPic() {
    try {
      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      mediaScanIntent.setData(photoUri);
      context.sendBroadcast(mediaScanIntent);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public Uri getCurrentPhotoUri() {
    return photoUri;
  }

  /**
   * Reads the "mCurrentPhotoPath" key that onSaveInstanceState writes, and restores nothing when
   * that key is absent.
   */
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null && savedInstanceState.containsKey("mCurrentPhotoPath")) {
      photoUri = savedInstanceState.getParcelable("mCurrentPhotoPath");
    }
  }

  public void onSaveInstanceState(Bundle outState) {
    if (outState != null && photoUri != null) {
      outState.putParcelable("mCurrentPhotoPath", photoUri);
    }
  }
}
