/*
 * Lets the user set the header image, either from a server-supplied grid or by picking, cropping
 * and uploading a local photo, and previews it over sample balance figures. Grid clicks and
 * finished uploads both end in setHeaderImage. A photo goes through onActivityResult (pick, then
 * crop), loadCroppedImage, uploadImage for a token, uploadImageFile, and then
 * updateHeaderImageConfig, which writes it to the user's server config. In choose mode, taken from
 * the arguments, the preview is hidden and the chosen URL goes to the host listener instead of
 * being applied. The pendingUpload flag decides whether onPause must still save the grid choice.
 */
package com.brarara.qianji.ui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.device.vendor.DimenUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ImageUtils;
import app.ui.dialog.ViewAnimUtils;
import app.file.share.FileShareHelper;
import app.file.share.StorageDirs;
import app.task.TaskExecutor;
import app.upload.UploadFile;
import app.upload.UploadFileTask;
import app.upload.UploadFileTaskListenerAdapter;
import app.net.RequestListener;
import app.volley.VolleyManager;
import app.ui.decoration.SpaceItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.helper.HeaderImageUtils;
import com.brarara.qianji.api.settings.SettingsApi;
import com.brarara.qianji.api.upload.UploadApi;
import com.brarara.qianji.api.user.UserApi;
import com.brarara.qianji.ui.base.view.image.ImageCache;
import com.brarara.qianji.ui.base.view.image.OverlayImageView;
import com.brarara.qianji.ui.base.view.image.crop.CropImageActivity;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFragment extends BaseFragment {

    /**
     * The adapter holds this same list instance, so it is refilled in place rather than replaced.
     */
    private List<String> imageUrls;
    private OnImageChosenListener listener;
    private ThemeImageAdapter adapter;
    private boolean chooseMode;
    private MaterialButton chooseButton;
    private View headerContainer;
    private OverlayImageView headerImage;
    /**
     * Starts as the stored header and then follows grid picks; onPause saves this value.
     */
    private String headerImageUrl;
    /**
     * True once the header came from a server-confirmed upload that already wrote the config,
     * which stops onPause from overwriting it with the older headerImageUrl.
     */
    private boolean pendingUpload;
    private PtrRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private static final String TAG = ThemeFragment.class.getSimpleName();

    public interface OnImageChosenListener {
        void onChoosed(String url);
    }

    public ThemeFragment() {
        this.imageUrls = new ArrayList();
        this.headerImageUrl = null;
        this.pendingUpload = false;
        this.chooseMode = false;
    }

    /**
     * Fetches the header image list from the server and replaces the grid contents; both the error
     * and the success path end the refresh so the spinner stops.
     */
    private void loadHeaderImages() {
        runRequest(new SettingsApi().headimages(new RequestListener<ListResponse<String>>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ThemeFragment.this.recyclerView.onRefreshComplete();
            }

            @Override
            public void onFinish(ListResponse<String> response) {
                super.onFinish(response);
                // clear and addAll keep the list the adapter was built with; assigning a new list
                // here would leave the adapter showing the old data.
                ThemeFragment.this.imageUrls.clear();
                ThemeFragment.this.imageUrls.addAll(response.getData());
                ThemeFragment.this.adapter.notifyDataSetChanged();
                ThemeFragment.this.recyclerView.onRefreshComplete();
            }
        }));
    }

    private void showErrorMessage() {
        ToastUtils.getInstance().showError(R.string.error_common);
    }

    @Override
    public void initViews() {
        this.headerContainer = this.fview(R.id.header_container_view);
        this.headerImage = (OverlayImageView) this.fview(R.id.header_image_view);
        // These views show fixed sample figures so the preview looks like a filled-in header.
        TextView balanceTV = (TextView) this.fview(R.id.content_item_balance_tv);
        balanceTV.setText("-512.00(示例)");
        TextView incomeTV = (TextView) this.fview(R.id.month_income_tv);
        incomeTV.setText(this.getString(R.string.income_this_month) + " 1024.0(示例)");
        TextView costTV = (TextView) this.fview(R.id.month_cost_tv);
        costTV.setText(this.getString(R.string.cost_this_month) + "512.0(示例)");
        String headerImg = HeaderImageUtils.getHeaderImageUrl();
        // visible is false when the stored value marks the header image as switched off; the grid
        // is then hidden further down.
        boolean visible = !HeaderImageUtils.isCloseHeaderImage(headerImg);
        this.headerImageUrl = headerImg;
        if (this.chooseMode) {
            this.headerContainer.setVisibility(View.GONE);
        } else {
            // Size the preview image to the header container once it has been laid out
            this.headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the sizing run once rather than on every
                    // later layout pass.
                    ThemeFragment.this.headerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = ThemeFragment.this.headerImage.getLayoutParams();
                    // The preview takes the container's measured size, then the stored header is
                    // drawn into it.
                    params.width = ThemeFragment.this.headerContainer.getWidth();
                    params.height = ThemeFragment.this.headerContainer.getHeight();
                    ThemeFragment.this.showHeaderImage(headerImg);
                }
            });
        }
        this.recyclerView = (PtrRecyclerView) this.fview(R.id.recyclerview2);
        this.refreshLayout = (SwipeRefreshLayout) this.fview(R.id.me_swipe_layout);
        GridLayoutManager manager = new GridLayoutManager(this.getContext(), 2);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.bindSwipeRefresh(this.refreshLayout);
        this.recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                // onLoadMore is empty and load-more is disabled below, so a refresh is the only
                // way the list is loaded.
                ThemeFragment.this.loadHeaderImages();
            }
        });
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(DimenUtils.dpToPx(2.0f)));
        this.recyclerView.setLoadMoreEnabled(false);
        this.adapter = new ThemeImageAdapter(this.imageUrls);
        this.adapter.setAdapterItemClickListener(new DefaultItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // The adapter position is used directly as the list index; set false marks a grid
                // pick, which is saved in onPause rather than at once.
                String url = ThemeFragment.this.imageUrls.get(position);
                ThemeFragment.this.setHeaderImage(url, false);
            }
        });
        this.adapter.setEmptyView(null);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setVisibility(!visible ? View.GONE : View.VISIBLE);
        this.chooseButton = (MaterialButton) this.findViewWithListener(R.id.choose_button, view -> {
            // Without a logged-in user only AccountManager.checkLogin runs and no picker opens,
            // since the uploaded image is written to that user's config.
            if (!AccountManager.getInstance().isLogin()) {
                AccountManager.checkLogin(ThemeFragment.this.getContext());
                return;
            }
            FileShareHelper.INSTANCE.chooseImage(ThemeFragment.this);
        });
        this.refreshLayout.setEnabled(true);
        // Starts the first refresh so the grid is filled when the screen opens.
        this.recyclerView.startRefresh();
        ViewAnimUtils.showViewFromBottom(this.chooseButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two-step flow: the pick result launches CropImageActivity with request code 6709, and
        // the crop result is matched by that same code below.
        if (requestCode == 257) {
            // An image was picked: open the crop screen for it
            if (data != null && resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                Logger.log(TAG, "选择的图片是 " + uri);
                Intent intent = new Intent(this.getContext(), CropImageActivity.class);
                intent.putExtra("allow_crop_model", 16);
                int modelWidth = DimenUtils.getScreenWidth(this.getContext());
                // The crop is capped at the screen width and three quarters of it in height, a 4:3
                // box; a 1080 px wide screen gives max_x 1080 and max_y 810 (1080 * 3 / 4).
                int modelHeight = (modelWidth * 3) / 4;
                intent.putExtra("max_x", modelWidth);
                intent.putExtra("max_y", modelHeight);
                intent.putExtra("source_uri", uri);
                this.startActivityForResult(intent, 6709);
            }
        } else if (requestCode == 6709) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The crop result's intent is only checked for null; the bitmap itself is read
                // from ImageCache under this key.
                this.loadCroppedImage("crpped_image_memory");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel gets its own info toast, while any other non-OK result shows the
                // generic error.
                ToastUtils.getInstance().showInfo(R.string.toast_image_crop_canceled);
            } else {
                this.showErrorMessage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (OnImageChosenListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the selected header image unless it was already stored through an upload
        if (!(this.chooseMode || this.pendingUpload)) {
            this.saveHeaderImageConfig(this.headerImageUrl);
        }
    }

    @Override
    public boolean parseArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.chooseMode = bundle.getBoolean(SetThemeActivity.EXTRA_CHOOSE_IMAGE, false);
        }
        return super.parseArguments();
    }

    private void uploadImage(final String filePath) {
        // The progress dialog stays up across both the token request and the file upload; the
        // failure paths and updateHeaderImageConfig clear it.
        this.showActivityDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this.getContext(), R.string.loading, true));
        runRequest(new UploadApi().getUploadToken(2, new RequestListener<ValueResponse<String>>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                Logger.log(ThemeFragment.TAG, "lin----获取七牛token失败 onCancled");
                ToastUtils.getInstance().showError(R.string.toast_upload_image_fail);
                ThemeFragment.this.clearActivityDialog();
            }

            @Override
            public void onFinish(ValueResponse<String> response) {
                super.onFinish(response);
                // An empty token is routed to this listener's own onError, so the user gets the
                // same failure toast and the dialog is closed.
                if (TextUtils.isEmpty(response.getData())) {
                    this.onError(0, "empty upload-token");
                    return;
                }
                ThemeFragment.this.uploadImageFile(response.getData(), filePath);
            }
        }));
    }

    /**
     * Three cases: an empty url clears the preview, a web URL is loaded through Glide with full
     * disk caching, and anything else is treated as a local file path loaded without disk caching,
     * leaving the preview unchanged when the file does not exist. Choose mode draws nothing
     * because the preview container is hidden.
     */
    private void showHeaderImage(String url) {
        if (!this.chooseMode) {
            if (TextUtils.isEmpty(url)) {
                this.headerImage.setImageBitmap(null);
                return;
            }
            if (FunctionUtils.isUrl(url)) {
                Glide.with(this.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(this.headerImage);
                return;
            }
            File file = new File(url);
            if (file.exists()) {
                Glide.with(this.getContext()).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(this.headerImage);
            }
        }
    }

    /**
     * Writes the uploaded key into the user's server config, then applies the headerimg value the
     * server returns with set true so onPause will not overwrite it.
     */
    private void updateHeaderImageConfig(final String imageKey) {
        RequestListener<SingleResponse> configListener = new RequestListener<SingleResponse>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ThemeFragment.this.clearActivityDialog();
            }

            @Override
            public void onFinish(SingleResponse response) {
                super.onFinish(response);
                ThemeFragment.this.clearActivityDialog();
                JsonObject data = response.getDataJson();
                JsonElement headImageKey = data.get("headerimg");
                ThemeFragment.this.setHeaderImage(headImageKey.getAsString(), true);
            }
        };
        JSONObject params = new JSONObject();
        try {
            // A JSONException is only printed, and the request is still sent with whatever params
            // holds.
            params.put("headerimg", imageKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runRequest(new UserApi().updateConfig(AccountManager.getInstance().getLoginUserID(), params, configListener));
    }

    /**
     * Sent without a listener through VolleyManager under the "backend" tag instead of runRequest,
     * so no result is handled here; a null url is sent as an empty string.
     */
    private void saveHeaderImageConfig(final String headerImageUrl) {
        JSONObject params = new JSONObject();
        try {
            params.put("headerimg", headerImageUrl == null ? "" : headerImageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyManager.runRequest(new UserApi().updateConfig(AccountManager.getInstance().getLoginUserID(), params, null), "backend");
    }

    private void uploadImageFile(String token, String localImagePath) {
        Logger.log(TAG, "lin----开始上传图片");
        // Each upload gets a fresh key with the "headimages/" prefix, used both as the task id and
        // as the file's storage key.
        final String imageKey = FunctionUtils.buildUniqueKey("headimages/");
        UploadFileTask uploadTask = new UploadFileTask(imageKey);
        uploadTask.addFile(new UploadFile.Builder().localFile(new File(localImagePath)).fileKey(imageKey).token(token).buildFile());
        final String str = localImagePath;
        uploadTask.setTaskListener(new UploadFileTaskListenerAdapter<UploadFileTask>() {
            @Override
            public void onTaskFailed(UploadFileTask task) {
                super.onTaskFailed(task);
                // Upload callbacks are moved to the UI thread before touching the dialog or
                // toasts.
                ThemeFragment.this.runOnUiThread2(() -> {
                    ThemeFragment.this.clearActivityDialog();
                    ToastUtils.getInstance().showErrorText("上传图片失败，请重试");
                });
            }

            @Override
            public void onTaskFinished(UploadFileTask task) {
                super.onTaskFinished(task);
                // The temp file written by loadCroppedImage is removed once the upload has
                // finished.
                new File(str).delete();
                Logger.log(ThemeFragment.TAG, "lin----图片上传成功 imageKey=" + imageKey);
                // In choose mode the key is turned into a full URL and handed to the host without
                // touching the server config; otherwise the config update decides the final
                // header.
                if (ThemeFragment.this.chooseMode) {
                    String imageUrl = HeaderImageUtils.buildHeaderImageUrl(imageKey);
                    ThemeFragment.this.runOnUiThread2(() -> ThemeFragment.this.setHeaderImage(imageUrl, true));
                } else {
                    ThemeFragment.this.updateHeaderImageConfig(imageKey);
                }
            }
        });
        TaskExecutor.getInstance().addTask(uploadTask);
    }

    private void loadCroppedImage(String key) {
        // The crop screen leaves its result in ImageCache; a missing or recycled bitmap ends here
        // with the generic error and no upload.
        Bitmap bitmap = ImageCache.getInstance().get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            this.showErrorMessage();
            return;
        }
        if (!this.chooseMode) {
            // The cropped bitmap is shown at once as a preview, before the upload has finished.
            this.headerImage.setImageBitmap(bitmap);
        }
        // The name is the current time in milliseconds plus ".upload" inside the temp dir, and
        // this file is what gets uploaded; a failed save shows the error and stops.
        File tempFile = new File(StorageDirs.getTempDir(), System.currentTimeMillis() + ".upload");
        if (!ImageUtils.saveImage(bitmap, tempFile, false)) {
            this.showErrorMessage();
            return;
        }
        this.uploadImage(tempFile.getAbsolutePath());
    }

    private void runOnUiThread2(Runnable runnable) {
        // When the fragment is detached there is no activity, and the runnable is dropped without
        // running.
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Single entry point for a new header. set is false for grid picks and true for
     * server-confirmed uploads. With false the url is remembered for onPause to save; with true
     * only pendingUpload changes and headerImageUrl keeps its old value. For example, picking grid
     * image A and then uploading photo B leaves pendingUpload true, so pausing saves nothing and B
     * stays. Choose mode skips all of this and only notifies the listener.
     */
    private void setHeaderImage(String headerImageUrl, boolean set) {
        if (this.chooseMode) {
            if (this.listener != null) {
                this.listener.onChoosed(headerImageUrl);
            }
            return;
        }
        showHeaderImage(headerImageUrl);
        HeaderImageUtils.updateHeaderImage(headerImageUrl);
        this.pendingUpload = set;
        if (!set) {
            this.headerImageUrl = headerImageUrl;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_theme;
    }

}
