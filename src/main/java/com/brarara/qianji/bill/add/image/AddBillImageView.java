/*
 * View contract for the bill image area. It exposes the chosen photos and their keys. It receives
 * picked photos, upload start and finish with list index and success, and visibility refresh
 * requests.
 */
package com.brarara.qianji.bill.add.image;

public interface AddBillImageView extends com.brarara.arc.mvp.base.XView {
  java.util.ArrayList<java.lang.String> getImageUrls();

  java.util.ArrayList<com.gartedor.free2017.util.photopicker.entity.Photo> getSelectedImagePaths();

  boolean imagePrepared();

  boolean isShowing();

  void onPickImage(java.util.List<? extends com.gartedor.free2017.util.photopicker.entity.Photo> photos);

  void onUploadImageFinished(com.gartedor.free2017.util.photopicker.entity.Photo photo, int index, boolean success);

  void onUploadImageStart(com.gartedor.free2017.util.photopicker.entity.Photo photo);

  void refreshVisible(boolean needRefresh);
}
