/*
 * Full-screen pager that previews a list of images handed over in the launching intent, with an
 * optional save button and an optional set-avatar menu. The start overloads pack the list, index,
 * title and two flags into extras, and parseInitData reads them back, returning false for a
 * missing or empty list. onCreate calls initPreviewViews, which sets the title, pager, save button
 * and a one-time swipe hint. Saving names a target file from the hashed URL and, if no such file
 * exists, runs SaveImageTask on a background thread; the task downloads the original through
 * Glide, writes it to the gallery and posts a toast on the UI thread.
 */
package com.brarara.qianji.ui.imagepreview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import lib.base.core.prefs.PrefUtils;
import app.base.core.thread.ThreadUtils;
import com.brarara.qianji.ui.base.BaseActivity;
import app.ui.activity.ToolbarActivity;
import app.device.vendor.DimenUtils;
import app.log.Logger;
import app.device.vendor.StringUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ImageUtils;
import app.ui.dialog.ViewAnimUtils;
import app.file.share.FileShareHelper;
import app.file.share.FileUtils;
import app.file.share.StorageDirs;
import app.base.context.AppContextHolder;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.ui.user.EditUserProfileActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ImagePreviewActivity extends ToolbarActivity {

    private static final String TAG = "ImagePreviewActivity";


    /**
     * Holds the activity only weakly so a pending download does not keep a closed activity alive;
     * run and showSavedToast check that it is still there.
     */
    private static class SaveImageTask implements Runnable {
        private Image image;
        private File imageFile;
        private WeakReference<ToolbarActivity> activityRef;

        public SaveImageTask(ToolbarActivity activity, Image image, File file) {
            this.activityRef = new WeakReference(activity);
            this.image = image;
            this.imageFile = file;
        }

        /**
         * When the flag is set the downloaded GIF file is copied as is; other images are decoded and
         * saved as RGB_565 bitmaps.
         */
        private void saveImage(boolean z) throws ExecutionException, InterruptedException {
            // Blocks this worker thread until Glide has fetched the image at original size and
            // returns its cached file, which is why the task must not run on the UI thread.
            FutureTarget<File> submit = Glide.with(this.activityRef.get()).download(image.url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            File file = submit.get();
            // A missing or empty cache file ends the task with no toast.
            if (file != null && file.exists() && file.length() > 0) {
                if (z) {
                    if (saveGifToGallery(file)) {
                        showSavedToast();
                    } else {
                        Logger.e(TAG, "=======复制图片失败 ");
                    }
                    return;
                }
                Bitmap decodeFile = BitmapFactory.decodeFile(file.getAbsolutePath());
                // Decodes the cached file and copies it into a mutable RGB_565 bitmap, which has
                // no alpha, before ImageUtils writes it out.
                Bitmap copy = decodeFile.copy(Bitmap.Config.RGB_565, true);
                Logger.d(TAG, "=========Glide缓存文件是 path=" + file.getAbsolutePath() + "\nurl=" + this.image.url);
                // If no usable copy exists, nothing is saved and no message is shown.
                if (copy != null && !copy.isRecycled()) {
                    if (ImageUtils.saveImageToGallery(copy, this.imageFile)) {
                        showSavedToast();
                    } else {
                        Logger.e(TAG, "=======复制图片失败 ");
                    }
                }
            }
        }

        /**
         * Puts the GIF's own bytes where ImageUtils.saveImageToGallery puts other images: from API 29
         * through MediaStore into Pictures, before that into imageFile, which is then scanned.
         */
        private boolean saveGifToGallery(File src) {
            Context context = AppContextHolder.getApplication();
            // Below API 29 the bytes are written straight to imageFile's path and passed to the
            // media scanner, so the gallery lists the file.
            if (Build.VERSION.SDK_INT < 29) {
                if (!FileUtils.copyFile(src, this.imageFile)) return false;
                MediaScannerConnection.scanFile(context, new String[]{this.imageFile.getAbsolutePath()}, new String[]{"image/gif"}, null);
                return true;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, this.imageFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // From API 29 a MediaStore row under Pictures is created first; a null uri means the
            // insert failed.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return false;
            if (FileShareHelper.INSTANCE.copyFile(context, src, uri)) return true;
            // Deletes the new row so a failed copy leaves no empty entry behind.
            context.getContentResolver().delete(uri, null, null);
            return false;
        }

        private void showSavedToast() {
            if (this.activityRef != null && this.activityRef.get() != null) {
                ToolbarActivity baseActivity = this.activityRef.get();
                // The toast is posted only while the activity is alive, since the task may finish
                // after the user has left.
                if (!baseActivity.isDestroyed() && !baseActivity.isFinishing()) {
                    baseActivity.runOnUiThread(() -> ToastUtils.getInstance().showRes(R.string.image_saved));
                }
            }
        }

        public void run() {
            if (this.activityRef != null && this.activityRef.get() != null) {
                try {
                    // Any download or save error is printed and swallowed; the user sees no
                    // message.
                    saveImage(this.image.isgif());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Launch options that parseInitData fills from the intent extras; these defaults match the
     * defaults used there.
     */
    private String title;
    private int initIndex = 0;
    private boolean showDownload = true;
    private boolean showEditProfile = false;
    /**
     * Stays null unless parseInitData found a non-empty list; initPreviewViews and downloadImage
     * rely on it being filled.
     */
    private ArrayList<Image> imageList = null;

    private ViewPager viewPager;
    private View downloadButton;
    /**
     * Null until the swipe-hint stub is inflated; a page change hides the hint once it is shown.
     */
    private View slideTipsView;

    /**
     * Shortcut that shows the save button and leaves the avatar menu off.
     */
    public static void start(Context context, ArrayList<Image> arrayList, int i, String str) {
        start(context, arrayList, i, str, true);
    }

    private void downloadImage(int i) {
        // Positions outside the list are ignored.
        if (i >= 0 && i < this.imageList.size()) {
            Image image = this.imageList.get(i);
            if (image != null && !TextUtils.isEmpty(image.url)) {
                // The name is the hashed URL plus .gif or .jpg, so the same image always maps to
                // the same file in the gallery folder.
                File file = new File(StorageDirs.getImageGalleryDir(), StringUtils.hash(image.url) + (image.isgif() ? ".gif" : ".jpg"));
                Logger.d(TAG, "=========图片保存路径是 path=" + file.getAbsolutePath() + "\nurl=" + image.url);
                // A non-empty file at that path counts as already saved: only a toast is shown and
                // nothing is downloaded again, with a fixed text in debug builds instead of the
                // string resource.
                if (!file.exists() || file.length() <= 0) {
                    Logger.d(TAG, "alex-----下载图片 " + file.getAbsolutePath() + "  " + image.url);
                    // The download blocks, so it runs on the ThreadUtils executor; the task gets
                    // this activity only through its weak reference.
                    ThreadUtils.execute(new SaveImageTask(this, image, file));
                } else if (Logger.isDebug()) {
                    ToastUtils.getInstance().showText("图片已经保存在相册中了");
                } else {
                    ToastUtils.getInstance().showRes(R.string.image_saved);
                }
            }
        }
    }

    private void initPreviewViews() {
        // An empty or missing title falls back to the default preview title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(R.string.image_preview_title);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageList));
        downloadButton = findViewById(R.id.save);
        if (showDownload) {
            downloadButton.setVisibility(View.VISIBLE);
            // The button saves the page showing at tap time, not the one at initIndex.
            downloadButton.setOnClickListener(view -> downloadImage(viewPager.getCurrentItem()));
        } else {
            downloadButton.setVisibility(View.GONE);
        }
        // Set before the listener is added, so this jump does not reach onPageSelected;
        // onPageChanged is called by hand below for the first page.
        viewPager.setCurrentItem(initIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                onPageChanged(i);
                if (slideTipsView != null) {
                    // Any swipe to another page hides the hint.
                    ViewAnimUtils.hideView(slideTipsView, true);
                }
            }

            public void onPageScrollStateChanged(int i) {

            }

            public void onPageScrolled(int i, float f, int i2) {
            }
        });
        onPageChanged(initIndex);
        // the slide tips show once, or always in debug mode
        if (imageList.size() > 1 && (!PrefUtils.getBoolean("show_image_preview_slide_tips", false) || Logger.isDebug())) {
            PrefUtils.put("show_image_preview_slide_tips", (Object) true);
            ViewStub viewStub = (ViewStub) fview(R.id.slide_tips_stub);
            slideTipsView = viewStub.inflate();
            ViewAnimUtils.showView(slideTipsView);
        }
    }

    /**
     * Shortcut that leaves the set-avatar menu off.
     */
    public static void start(Context context, ArrayList<Image> arrayList, int i, String str, boolean z) {
        start(context, arrayList, i, str, z, false);
    }

    @Override
    public int getLayout() {
        return R.layout.act_image_preview;
    }

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        // Full-screen mode is applied before the content view is created.
        DimenUtils.setFullScreen(this);
    }

    @Override
    protected int getMenuRes() {
        // The menu holding the set-avatar item is used only when the launcher asked for it;
        // otherwise the base menu is used.
        return this.showEditProfile ? R.menu.menu_image_preview : super.getMenuRes();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initPreviewViews();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_set_avatar) {
            // Opens the profile editor instead of changing the avatar on this screen.
            navigateTo(EditUserProfileActivity.class);
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        imageList = intent.getParcelableArrayListExtra("image_list");
        // Returns false for a missing or empty list, since there is nothing to show; other extras
        // fall back to index 0, save shown and avatar menu hidden.
        if (imageList != null && !imageList.isEmpty()) {
            title = intent.getStringExtra("init_title");
            initIndex = intent.getIntExtra("init_index", 0);
            showDownload = intent.getBooleanExtra("init_show_download", true);
            showEditProfile = intent.getBooleanExtra("init_show_edit_profile", false);
            return true;
        }
        return false;
    }

    /**
     * Full launcher: z shows the save button and z2 adds the set-avatar menu; the extra keys must
     * match the ones parseInitData reads.
     */
    public static void start(Context context, ArrayList<Image> arrayList, int i, String str, boolean z, boolean z2) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putParcelableArrayListExtra("image_list", arrayList);
        intent.putExtra("init_index", i);
        intent.putExtra("init_title", str);
        intent.putExtra("init_show_download", z);
        intent.putExtra("init_show_edit_profile", z2);
        context.startActivity(intent);
    }

    private void onPageChanged(int i) {
    }
}
