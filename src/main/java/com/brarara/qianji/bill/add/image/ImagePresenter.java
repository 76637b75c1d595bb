/*
 * Presenter contract for bill images. It seeds photos from saved keys, uploads picked photos and
 * removes them by index. It also reports keys, readiness and the configured maximum count.
 */
package com.brarara.qianji.bill.add.image;

import com.brarara.arc.mvp.base.XPresenter;

public interface ImagePresenter extends XPresenter<com.brarara.qianji.bill.add.image.AddBillImageView> {
  void clearImages();

  java.util.ArrayList<java.lang.String> getImageUrls();

  int getMaxImageCount();

  java.util.ArrayList<com.gartedor.free2017.util.photopicker.entity.Photo> getSelectedImagePaths();

  boolean imagePrepared();

  void init(java.util.ArrayList<java.lang.String> imageUrls);

  void removeImage(int index);

  void uploadNewImage(java.util.List<? extends com.gartedor.free2017.util.photopicker.entity.Photo> photos);
}
