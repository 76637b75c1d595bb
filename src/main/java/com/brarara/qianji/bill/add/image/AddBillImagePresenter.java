/*
 * Keeps the ordered list of photos attached to a bill and uploads newly picked ones. The upload
 * token is fetched once from UploadApi and reused for later picks. uploadNewImage adds each photo
 * that needs upload and is not yet listed, tells the view it started, then uploads it either at
 * once or after the token arrives. Each upload is an UploadFileTask on TaskExecutor, with the
 * photo path as its ID. On success the photo receives its generated key; on failure it is removed
 * from the list; either way the view gets its index.
 */
package com.brarara.qianji.bill.add.image;

import android.text.TextUtils;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.api.upload.UploadApi;
import com.brarara.qianji.config.RemoteConfig;

import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.ui.dialog.CollectionUtils;
import app.task.TaskExecutor;
import app.upload.UploadFile;
import app.upload.UploadFileTask;
import app.upload.UploadFileTaskListenerAdapter;
import app.net.RequestListener;

public final class AddBillImagePresenter extends BasePX<com.brarara.qianji.bill.add.image.AddBillImageView> implements com.brarara.qianji.bill.add.image.ImagePresenter {
  /**
   * Empty until the first token request finishes; once set, later picks skip that request.
   */
  private String uploadToken;
  private final String tag;
  /**
   * getSelectedImagePaths returns this same list, so changes made through it affect the upload
   * bookkeeping here.
   */
  private final java.util.ArrayList<com.gartedor.free2017.util.photopicker.entity.Photo> selectedImages;

  public AddBillImagePresenter(AddBillImageView view) {
    super(view);
    this.tag = "AddBillImagePresenter";
    this.selectedImages = new java.util.ArrayList<>();
  }

  @Override
  public void clearImages() {
    selectedImages.clear();
  }

  @Override
  public java.util.ArrayList<java.lang.String> getImageUrls() {
    // A photo still uploading contributes its current key, which may be null or empty;
    // imagePrepared tells whether any such entry exists.
    java.util.ArrayList<java.lang.String> urls =  new java.util.ArrayList<java.lang.String>();
    for (com.gartedor.free2017.util.photopicker.entity.Photo photo : selectedImages) {
      urls.add(photo.getImageKey());
    }
    return urls;
  }

  @Override
  public int getMaxImageCount() {
    return RemoteConfig.getMaxBillImageCount();
  }

  @Override
  public java.util.ArrayList<com.gartedor.free2017.util.photopicker.entity.Photo> getSelectedImagePaths() {
    return selectedImages;
  }

  @Override
  public boolean imagePrepared() {
    // An empty list counts as prepared.
    boolean prepared = true;
    for (com.gartedor.free2017.util.photopicker.entity.Photo p : selectedImages) {
      String imageKey = p.getImageKey();
      if (TextUtils.isEmpty(imageKey)) {
        prepared = false;
        break;
      }
    }
    return prepared;
  }

  @Override
  public void init(java.util.ArrayList<java.lang.String> imageUrls) {
    // Each saved key becomes a Photo whose other two constructor arguments are null; nothing is
    // uploaded here.
    if (CollectionUtils.notEmpty(imageUrls)) {
      for (java.lang.String imageKey : imageUrls) {
        com.gartedor.free2017.util.photopicker.entity.Photo photo =  new com.gartedor.free2017.util.photopicker.entity.Photo(null, null, imageKey);
        selectedImages.add(photo);
      }
    }
  }

  @Override
  public void removeImage(int pos) {
    // Cancels by the path, the same ID the upload task was created with, before removal. An
    // out-of-range pos throws from get.
    TaskExecutor.getInstance().cancelTaskByID(selectedImages.get(pos).getPath());
    selectedImages.remove(pos);
  }

  @Override
  public void uploadNewImage(java.util.List<? extends com.gartedor.free2017.util.photopicker.entity.Photo> _paths) {
    final java.util.List<? extends com.gartedor.free2017.util.photopicker.entity.Photo> paths = _paths;
    if (TextUtils.isEmpty(uploadToken)) {
      // Collects only the photos added in this call, so a token failure removes those and nothing
      // listed earlier.
      final java.util.ArrayList<com.gartedor.free2017.util.photopicker.entity.Photo> added =  new java.util.ArrayList<>();
      for (com.gartedor.free2017.util.photopicker.entity.Photo path : paths) {
        if (path.needUpload()) {
          // Photos already in the list, by Photo equality, are logged and skipped rather than
          // added twice.
          if (selectedImages.contains(path)) {
            Logger.e("AddBillImageP", "contains this image,path=" + path);
          } else {
            selectedImages.add(path);
            added.add(path);
            com.brarara.qianji.bill.add.image.AddBillImageView view = this.view;
            if (view != null) {
              view.onUploadImageStart(path);
            }
          }
        }
      }
      RequestListener<ValueResponse<String>> requestCallback =  new RequestListener<ValueResponse<String>>() {
        @Override
        public void onError(int code, String statusMessage) {
          super.onError(code, statusMessage);
          Logger.d(AddBillImagePresenter.this.tag, "dev----获取七牛token失败 onCanceled");
          ToastUtils.getInstance().show(R.string.image_upload_token_failed);
          // On failure only the photos this call added to the list are reported as failed and
          // removed from the list.
          for (com.gartedor.free2017.util.photopicker.entity.Photo p : added) {
            onUploadFinished(p, false);
          }
        }

        @Override
        public void onFinish(ValueResponse<String> result) {
          super.onFinish(result);
          // The token is stored before any upload starts, because uploadImage reads the field.
          AddBillImagePresenter.this.uploadToken = result.getData();
          for (com.gartedor.free2017.util.photopicker.entity.Photo p : paths) {
            if (p.needUpload()) {
              uploadImage(p);
            }
          }
        }
      };
      UploadApi uploadApi =  new UploadApi();
      addRequest(uploadApi.getUploadToken(1, requestCallback));
    } else {
      // Token already present: each photo is added, announced and uploaded in one pass.
      for (com.gartedor.free2017.util.photopicker.entity.Photo path : paths) {
        if (path.needUpload()) {
          if (selectedImages.contains(path)) {
            Logger.e("AddBillImageP", "contains this image,path=" + path);
          } else {
            selectedImages.add(path);
            com.brarara.qianji.bill.add.image.AddBillImageView view = this.view;
            if (view != null) {
              view.onUploadImageStart(path);
            }
            uploadImage(path);
          }
        }
      }
    }
  }

  private void onUploadFinished(com.gartedor.free2017.util.photopicker.entity.Photo photo, boolean success) {
    if (success) {
      Logger.d(tag, "dev----上传七牛图片完成 imageKey=" + photo.getImageKey() + "  path=" + photo.getPath() + "  success=" + success + "  time=" + (System.currentTimeMillis() - photo.debygStartTime));
    } else {
      Logger.e(tag, "dev----上传七牛图片失败 imageKey=" + photo.getImageKey() + "  path=" + photo.getPath() + "  success=" + success + "  time=" + (System.currentTimeMillis() - photo.debygStartTime));
    }
    // The index is taken before any removal, so the view gets the position the photo had. A photo
    // already removed through removeImage is ignored.
    int index = selectedImages.indexOf(photo);
    if (index < 0) {
      return;
    }
    if (!success) {
      selectedImages.remove(index);
    }
    com.brarara.qianji.bill.add.image.AddBillImageView view = this.view;
    if (view != null) {
      view.onUploadImageFinished(photo, index, success);
    }
  }

  private void uploadImage(final com.gartedor.free2017.util.photopicker.entity.Photo photo) {
    // The key is generated now but set on the photo only on success, so imagePrepared stays false
    // while the upload runs.
    java.lang.String imageKey = FunctionUtils.buildImageKey(null);
    Logger.d(tag, "dev----开始上传图片 \npath=" + photo.getPath() + " \nimageKey=" + imageKey);
    photo.debygStartTime = System.currentTimeMillis();
    UploadFile uploadFile =  new UploadFile.Builder().localUri(photo.getUri()).fileKey(imageKey).token(uploadToken).buildFile();
    // The task ID is the photo path, which is what removeImage cancels by.
    final UploadFileTask uploadTask =  new UploadFileTask(photo.getPath());
    uploadTask.setTaskListener(new UploadFileTaskListenerAdapter<UploadFileTask>() {
      @Override
      public void onTaskFailed(UploadFileTask task) {
        super.onTaskFailed(task);
        onUploadFinished(photo, false);
      }

      @Override
      public void onTaskFinished(UploadFileTask task) {
        super.onTaskFinished(task);
        photo.setImageKey(imageKey);
        onUploadFinished(photo, true);
      }
    });
    uploadTask.addFile(uploadFile);
    TaskExecutor.getInstance().addTask(uploadTask);
  }
}
