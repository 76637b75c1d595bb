/*
 * Collects a nickname, a password and an optional avatar after verification, then registers the
 * account and replaces local categories with server data. parseArguments must succeed first so
 * that account and verifyCode are set. initViews then shows a random default avatar whose URL
 * becomes avatarUrl. Picking an image runs picker, cropper, temp JPEG save, upload-token request
 * and file upload in turn; uploadingAvatar blocks submission meanwhile, and success swaps
 * avatarUrl for the uploaded file key. Submitting registers with avatarUrl, stores the returned
 * user, clears categories, syncs, and finishes the activity once sync ends or fails.
 */
package com.brarara.qianji.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ImageUtils;
import app.file.share.FileShareHelper;
import app.file.share.StorageDirs;
import app.task.BaseTask;
import app.task.TaskExecutor;
import app.upload.UploadFile;
import app.upload.UploadFileTask;
import app.upload.UploadFileTaskListener;
import app.net.RequestListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.helper.HeaderImageUtils;
import com.brarara.qianji.account.api.AccountApi;
import com.brarara.qianji.account.api.LoginResult;
import com.brarara.qianji.api.upload.UploadApi;
import com.brarara.qianji.sync.SyncListener;
import com.brarara.qianji.sync.SyncManager;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.base.view.image.ImageCache;
import com.brarara.qianji.ui.base.view.image.crop.CropImageActivity;
import com.brarara.qianji.ui.fragment.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

public class RegisterInfoFragment extends BaseFragment implements View.OnClickListener {

    private EditText nicknameEdit;
    private EditText passwordEdit;
    private ImageView avatarView;
    private String avatarPath;
    private ProgressButton submitButton;

    /**
     * Verified account and code, set by parseArguments from the fragment's arguments.
     */
    String account;
    String verifyCode;
    /**
     * Sent as the avatar on registration: the default avatar URL from loadRandomAvatar or, after
     * an upload, the uploaded file key.
     */
    private String avatarUrl = null;
    /**
     * True from the start of uploadAvatar until the upload finishes or either request fails;
     * submission is refused while it is set.
     */
    private boolean uploadingAvatar = false;

    /**
     * Checks the nickname, then whether a password is present, then its length. The trimmed length
     * must be 6 to 16 inclusive, so "12345" fails and "123456" passes. The first failing field
     * gets focus.
     */
    private boolean checkInput() {
        String nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.getInstance().showShort(R.string.input_nickname_hint);
            nicknameEdit.requestFocus();
            return false;
        }

        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().showShort(R.string.input_password_hint);
            passwordEdit.requestFocus();
            return false;
        }
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.getInstance().showShort(R.string.input_pwd_size_wrong);
            passwordEdit.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * 随机选头像
     */
    private void loadRandomAvatar() {
        // Once a cropped avatar has been saved, avatarPath is set, and the default is not loaded
        // again when the views are rebuilt.
        if (!TextUtils.isEmpty(this.avatarPath)) {
            return;
        }

        // nextInt(100) < 50 splits evenly between 0..49 and 50..99.
        boolean man = new Random().nextInt(100) < 50;
        this.avatarUrl = HeaderImageUtils.getDefaultAvatar(man);
        Glide.with(getActivity())
                .load(this.avatarUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(200, 200)
                .into(avatarView);
    }

    /**
     * 停止提交按钮进度条动画
     */
    private void stopSubmitProgress() {
        submitButton.stopProgress();
    }

    private void onRegisterComplete() {
        dismissDialog();
        BroadcastSender.sendAccountLoginChanged(true);
        getActivity().finish();
    }

    /**
     * 注册
     */
    private void submitRegister() {
        String nickName = nicknameEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();

        // 6 for an email account and 2 otherwise; it tags every analytics event of this attempt.
        int regType = FunctionUtils.isEmail(account) ? 6 : 2;

        RequestListener<LoginResult> listener = new RequestListener<LoginResult>() {
            @Override
            public void onError(int reason, String message) {
                super.onError(reason, message);
                stopSubmitProgress();

                FlurryAnalytics.NormalRegEvents.logNormalRegFailed(regType);
            }

            @Override
            public void onFinish(LoginResult result) {
                super.onFinish(result);

                User user = result.getUser();
                // If onLogin reports failure, the error path runs instead of syncing, so the
                // button stops and a failure event is logged.
                boolean saved = AccountManager.getInstance().onLogin(user, null);
                Logger.d("RegisterInfoFragment", "dev------保存用户信息 " + saved);
                if (saved) {
                    //注册成功
                    FlurryAnalytics.NormalRegEvents.logNormalRegSuccess(regType);

                    //同步
                    syncData();
                } else {
                    //保存失败，给一个错误提示
                    onError(0, null);
                }
            }
        };

        AccountApi api = new AccountApi();
        // avatarUrl is read at this moment, which is why submission is blocked while an upload
        // could still change it.
        runRequest(api.registerByPhoneOrEmail(avatarUrl, account, verifyCode, nickName, pwd, listener));

        FlurryAnalytics.NormalRegEvents.logNormalRegInfoSubmit(regType);
    }

    private void syncData() {
        // 注册成功了，需要删除掉本地的类型数据
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getActivity(), R.string.doing_sync, false));
        // Local categories are deleted before the sync so the server's set takes their place.
        CategoryManager cm = new CategoryManager();
        cm.deleteAll();
        // 同步线上数据
        SyncManager.getInstance().syncAll("", new WeakSyncListener(this));
    }

    @Override
    public void initViews() {
        nicknameEdit = (EditText) fview(R.id.account_register_nickname);
        passwordEdit = (EditText) fview(R.id.account_register_password);
        avatarView = (ImageView) fview(R.id.avatar);

        fview(R.id.avatar_edit_layout).setOnClickListener(this);
        submitButton = (ProgressButton) fviewWithClick(R.id.submit_button, this);

        loadRandomAvatar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picked image URI is passed to CropImageActivity with a 720x720 cap; its result
        // returns under 6709.
        if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    Uri uri = data.getData();
                    Logger.d("RegisterInfoFragment", "选择的图片是 " + uri);
                    Intent intent = new Intent(getActivity(), CropImageActivity.class);
                    intent.putExtra("allow_crop_model", 2);
                    intent.putExtra("max_x", 720);
                    intent.putExtra("max_y", 720);
                    intent.putExtra("source_uri", uri);
                    startActivityForResult(intent, 6709);

                } catch (Throwable e) {
                    ToastUtils.getInstance().showLong(R.string.choose_image_failed);
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 6709) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The cropped bitmap is not read from the intent but from ImageCache under this
                // key.
                loadCroppedImage("crpped_image_memory");
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showError(101);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                // Submission waits for any avatar upload in progress.
                if (uploadingAvatar) {
                    //头像还没有上传完毕
                    ToastUtils.getInstance().showShort("正在上传头像，请稍候...");
                    return;
                }
                if (checkInput()) {
                    submitButton.startProgress();
                    submitRegister();
                }
                break;
            case R.id.avatar_edit_layout:
                FileShareHelper.INSTANCE.chooseImage(this);
                break;
        }
    }

    @Override
    public boolean parseArguments() {
        Bundle bundle = getArguments();
        // The assignments happen inside the condition; evaluation stops at the first empty value,
        // and in that case the activity is closed.
        if (bundle == null ||
                TextUtils.isEmpty(account = bundle.getString("extra_input_account")) ||
                TextUtils.isEmpty(verifyCode = bundle.getString("extra_input_code"))) {
            //校验失败，关闭
            ToastUtils.getInstance().showLong(R.string.account_verify_failed);
            getActivity().finish();
            return false;
        }
        return true;
    }

    /**
     * Shows a toast and stops if the cached bitmap is missing or recycled, or the view is gone;
     * otherwise the preview appears before the file is saved.
     */
    private void loadCroppedImage(String key) {
        Bitmap bitmap = ImageCache.getInstance().get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            showError(102);
            return;
        }

        if (this.avatarView == null) {
            showError(104);
            return;
        }
        this.avatarView.setImageBitmap(bitmap);

        // The timestamp in the name keeps successive crops from sharing one temp file.
        File dstFile = new File(StorageDirs.getTempDir(), System.currentTimeMillis() + "tmp.jpg");
        if (!ImageUtils.saveImage(bitmap, dstFile, false)) {
            showError(103);
        } else {
            this.avatarPath = dstFile.getAbsolutePath();

            //上传到七牛
            uploadAvatar(dstFile.getAbsolutePath());
        }
    }

    /**
     * Every error code produces the same generic toast.
     */
    private void showError(int errCode) {
        ToastUtils.getInstance().showLong(R.string.operation_failed);
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String filePath) {
        // Set before the token request, so submission stays blocked through both the token request
        // and the upload.
        uploadingAvatar = true;

        //显示头像
        avatarView.setVisibility(View.VISIBLE);

        //获取uploadToken
        RequestListener<ValueResponse<String>> listener = new RequestListener<ValueResponse<String>>() {

            @Override
            public void onError(int reason, String message) {
                super.onError(reason, message);
                uploadingAvatar = false;

                Logger.d("RegisterInfoFragment", "dev----获取七牛token失败 onCancled");

                ToastUtils.getInstance().showLong(R.string.error_register);
            }

            @Override
            public void onFinish(ValueResponse<String> result) {
                super.onFinish(result);
                // An empty token is handled like a failed request, which also clears
                // uploadingAvatar.
                if (TextUtils.isEmpty(result.getData())) {
                    onError(0, "empty upload-token");
                    return;
                }

                uploadFile(result.getData(), filePath);
            }
        };
        UploadApi uploadApi = new UploadApi();
        runRequest(uploadApi.getUploadToken(2, listener));

    }

    /**
     * 上传完毕了
     */
    private void onAvatarUploaded(String fileKey) {
        if (TextUtils.isEmpty(fileKey)) {
            return;
        }

        Logger.d("RegisterInfoFragment", "dev----上传七牛图片成功 " + fileKey);
        // The uploaded key replaces the default avatar URL, so registration sends the chosen
        // image.
        avatarUrl = fileKey;
        uploadingAvatar = false;
    }

    private void uploadFile(final String token, final String filePath) {
        Logger.d("RegisterInfoFragment", "dev----开始上传图片");

        //设置上传文件名称
        final String fileKey = FunctionUtils.generateFileKey(null);

        //使用UploadFileTask开始上传
        UploadFileTask task = new UploadFileTask(fileKey);
        //添加文件
        UploadFile file = new UploadFile.Builder()
                .localFile(new File(filePath)).fileKey(fileKey).token(token).buildFile();

        task.addFile(file);

        //设置监听
        task.setTaskListener(new UploadFileTaskListener() {

            @Override
            public void onTaskStart(BaseTask task) {

            }

            @Override
            public void onTaskFinished(BaseTask task) {
                // UI work is posted with runOnUiThread; when the fragment has no activity, nothing
                // is shown and uploadingAvatar stays set.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        ToastUtils.getInstance().showShort("上传完毕");
                        onAvatarUploaded(fileKey);
                    });
                }

                //删除临时文件
                new File(filePath).delete();
            }

            @Override
            public void onFileUploadedSuccess(UploadFileTask task, UploadFile file) {

            }

            @Override
            public void onFileUploadedFailed(UploadFileTask task, UploadFile file) {

            }

            @Override
            public void onTaskCanceled(BaseTask task) {

            }

            @Override
            public void onTaskFailed(BaseTask task) {
                // The flag is cleared before the activity check, so it resets even when no
                // activity is attached.
                uploadingAvatar = false;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        dismissDialog();
                        ToastUtils.getInstance().showLong("上传图片失败，请重试");
                    });
                }
            }
        });

        //上传
        TaskExecutor.getInstance().addTask(task);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_register_info;
    }


    /**
     * Both callbacks end registration, because the account already exists once sync starts; an
     * error only adds a toast first.
     */
    private static class WeakSyncListener implements SyncListener {

        private WeakReference<RegisterInfoFragment> fragmentRef;

        WeakSyncListener(RegisterInfoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSyncError(String message) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                ToastUtils.getInstance().showLong(R.string.sync_failed);
                this.fragmentRef.get().onRegisterComplete();
            }
        }

        @Override
        public void onSyncFinished() {
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                this.fragmentRef.get().onRegisterComplete();
            }
        }
    }

}
