/*
 * Drives the image area of an editing screen. init must run first; it wires the grid adapter and
 * the camera and album buttons. Camera shots return through onActivityResult and picker results
 * through onPhotoPickerImage, so the host must forward both. Both paths hand the photos to the
 * presenter for upload. The presenter reports upload start and finish through the AddBillImageView
 * methods, which redraw the grid and tell the Callback that the list changed.
 */
package imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.vendor.ToastUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.bill.add.image.AddBillImageView;
import com.brarara.qianji.bill.add.image.BillImageView;
import com.brarara.qianji.bill.add.image.ImagePresenter;
import com.brarara.qianji.bill.add.image.PhotoAdapter;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity;
import com.gartedor.free2017.util.photopicker.entity.Photo;
import com.gartedor.free2017.util.photopicker.utils.ImageCaptureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The image panel of an editing screen: a grid of the chosen images with an add cell, photos
 * taken with the camera or picked through the screen's picker launcher, uploaded by the presenter.
 */
public class ImagePicker implements AddBillImageView {

    /**
     * Lets the host veto the camera or the picker and learn when the image list or the panel's
     * visibility changes.
     */
    public interface Callback {
        /**
         * Returns false to keep the camera closed.
         */
        boolean beforeStartCamera();

        /**
         * Returns false to keep the picker closed.
         */
        boolean beforePickImage();

        void onImageListChanged();

        void onVisibleChanged(boolean visible);
    }

    /**
     * All of these fields are set by init; before it runs they are null.
     */
    private Activity activity;
    private ActivityResultLauncher<String> launcher;
    private ImagePresenter presenter;
    private View rootView;
    private PhotoAdapter adapter;
    private Callback callback;
    /**
     * Created for each camera launch and kept so onActivityResult can read the photo's uri from
     * it.
     */
    private ImageCaptureManager captureManager;

    /**
     * maxCount is the most images the panel takes; 0 or less uses the presenter's limit.
     */
    public void init(Activity activity, ActivityResultLauncher<String> launcher, int maxCount, ImagePresenter presenter,
                     View rootView, Callback callback) {
        this.activity = activity;
        this.launcher = launcher;
        this.presenter = presenter;
        this.rootView = rootView;
        this.callback = callback;

        // The grid uses BillImageView's column count, so it lines up with the other bill image
        // layout.
        RecyclerView rv = rootView.findViewById(R.id.add_bill_image_recyclerview);
        rv.setLayoutManager(new GridLayoutManager(activity, BillImageView.COL_COUNT));
        // A maxCount of 5 caps the grid at 5 images; 0 or a negative value falls back to
        // presenter.getMaxImageCount(). The adapter is given the presenter's selected photos.
        adapter = new PhotoAdapter(maxCount > 0 ? maxCount : presenter.getMaxImageCount(), presenter.getSelectedImagePaths(),
                new PhotoAdapter.PhotoActionListener() {
                    @Override
                    public void onAddImage() {
                        pickImage();
                    }

                    @Override
                    public void onImageClicked(Photo photo, int index) {
                        // The preview receives every selected photo, so it can page through all of
                        // them starting at the tapped index.
                        ArrayList<Image> images = new ArrayList<>();
                        for (Photo p : ImagePicker.this.presenter.getSelectedImagePaths()) {
                            images.add(new Image(Bill.parseLargeImage(p.getImageKey()), p.getUri()));
                        }
                        ImagePreviewActivity.start(ImagePicker.this.activity, images, index, null);
                    }

                    @Override
                    public void onRemoveImage(Photo photo, int index) {
                        // The presenter owns the list; the whole grid is redrawn because the
                        // positions after index shift.
                        ImagePicker.this.presenter.removeImage(index);
                        adapter.notifyDataSetChanged();
                        notifyImageListChanged();
                    }
                });
        rv.setAdapter(adapter);

        View camera = rootView.findViewById(R.id.btn_image_camera);
        if (camera != null) {
            camera.setOnClickListener(v -> startCamera());
        }
        View album = rootView.findViewById(R.id.btn_image_album);
        if (album != null) {
            album.setOnClickListener(v -> pickImage());
        }
    }

    private void pickImage() {
        // With no callback the action goes ahead; a callback returning false stops it without any
        // message.
        if (callback != null && !callback.beforePickImage()) {
            return;
        }
        // Asks for any image type; the result comes back through the host's launcher, which should
        // pass it to onPhotoPickerImage.
        launcher.launch("image/*");
    }

    private void startCamera() {
        if (callback != null && !callback.beforeStartCamera()) {
            return;
        }
        // A fresh manager for each launch, so onActivityResult reads the latest shot's uri.
        captureManager = new ImageCaptureManager(activity);
        try {
            // Any failure in building or starting the camera intent shows a toast instead of
            // crashing.
            activity.startActivityForResult(captureManager.dispatchTakePictureIntent(), ImageCaptureManager.REQUEST_TAKE_PHOTO);
        } catch (Throwable t) {
            ToastUtils.getInstance().showToast("相机打开失败");
        }
    }

    /**
     * Takes the uris the picker launcher returned; null (cancelled) or empty adds nothing.
     */
    public void onPhotoPickerImage(List<String> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        List<Photo> photos = new ArrayList<>();
        for (String uri : uris) {
            // Each picked uri string becomes a Photo that carries only the uri.
            photos.add(new Photo(null, Uri.parse(uri), null));
        }
        onPickImage(photos);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled shots and results that arrive with no manager are
        // ignored.
        if (requestCode == ImageCaptureManager.REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK && captureManager != null) {
            // The shot is added to the gallery before it is uploaded.
            captureManager.galleryAddPic();
            List<Photo> photos = new ArrayList<>();
            Uri uri = captureManager.getCurrentPhotoUri();
            photos.add(Photo.newCameraPhoto(uri.toString(), uri));
            // Goes straight to the presenter rather than through onPickImage, since the list
            // always holds exactly one photo here.
            presenter.uploadNewImage(photos);
        }
    }

    /**
     * The camera and the picker ask for no permission of their own here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Drops the chosen images.
     */
    public void clearImages() {
        // Before init there is nothing to clear.
        if (presenter == null) return;
        presenter.clearImages();
        adapter.notifyDataSetChanged();
        notifyImageListChanged();
    }

    @Override
    public ArrayList<String> getImageUrls() {
        // Null before init.
        return presenter == null ? null : presenter.getImageUrls();
    }

    @Override
    public ArrayList<Photo> getSelectedImagePaths() {
        return presenter == null ? null : presenter.getSelectedImagePaths();
    }

    @Override
    public boolean imagePrepared() {
        // Reports ready before init, when there are no uploads to wait for.
        return presenter == null || presenter.imagePrepared();
    }

    @Override
    public boolean isShowing() {
        // Counts as showing only when the panel exists and is VISIBLE; INVISIBLE and GONE both
        // count as hidden.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPickImage(List<? extends Photo> photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        presenter.uploadNewImage(photos);
    }

    @Override
    public void onUploadImageFinished(Photo photo, int index, boolean success) {
        // Posted to the root view, so the grid refresh and the toast run on the UI thread
        // whichever thread reports the finish.
        rootView.post(() -> {
            adapter.notifyDataSetChanged();
            if (!success) {
                ToastUtils.getInstance().showToast(R.string.upload_image_fail);
            }
            notifyImageListChanged();
        });
    }

    @Override
    public void onUploadImageStart(Photo photo) {
        // Runs on the calling thread, unlike onUploadImageFinished, which posts its work.
        adapter.notifyDataSetChanged();
        notifyImageListChanged();
    }

    @Override
    public void refreshVisible(boolean visible) {
        if (visible) {
            // The panel is animated in or out first, then the callback learns the new state.
            ViewAnimUtils.showView(rootView);
        } else {
            ViewAnimUtils.hideView(rootView);
        }
        if (callback != null) {
            callback.onVisibleChanged(visible);
        }
    }

    /**
     * The one place that tells the host the image list changed; it does nothing without a
     * callback.
     */
    private void notifyImageListChanged() {
        if (callback != null) {
            callback.onImageListChanged();
        }
    }
}
