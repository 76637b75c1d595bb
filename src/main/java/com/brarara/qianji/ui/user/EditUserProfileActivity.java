/*
 * Profile editing screen for the logged-in user: shows avatar, nickname, registration date, login
 * platform, VIP status and phone/WeChat bindings, and sends changes through the account and user
 * APIs. Nickname edits and avatar uploads only change local fields and set modified; nothing
 * reaches the profile on the server until the save menu item runs saveProfile. A new avatar goes
 * from picker to crop screen to cached bitmap to temp JPEG, then an upload token request and a
 * file upload task, and the resulting file key is sent later as the avatar. Bind, unbind and
 * logout act at once, and a broadcast receiver refreshes or closes the screen when account state
 * changes.
 */
package com.brarara.qianji.ui.user;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonObject;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.account.api.AccountApi;
import com.brarara.qianji.account.api.LoginResult;
import com.brarara.qianji.api.upload.UploadApi;
import com.brarara.qianji.api.user.UserApi;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.ui.base.view.image.CircleImageView;
import com.brarara.qianji.ui.base.view.image.ImageCache;
import com.brarara.qianji.ui.base.view.image.crop.CropImageActivity;
import com.brarara.qianji.ui.base.view.image.crop.CropResultHelper;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.user.cancelaccount.CancelAccountAct;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;
import com.brarara.qianji.analytics.WeChatHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;

import app.base.receiver.BaseActionReceiver;
import lib.base.core.ui.activity.statusbar.StatusBarUtils;
import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.net.RequestListener;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ImageUtils;
import app.ui.dialog.ViewUtils;
import app.file.share.FileShareHelper;
import app.file.share.StorageDirs;
import app.task.TaskExecutor;
import app.upload.UploadFile;
import app.upload.UploadFileTask;
import app.upload.UploadFileTaskListenerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserProfileActivity extends BaseActivity2 implements View.OnClickListener {
    private static final String TAG = EditUserProfileActivity.class.getSimpleName();
    private String avatarUrl;
    private CircleImageView avatarView;
    /**
     * Working copy of the nickname; saveProfile sends it and onFinish copies it into user.
     */
    private String editedName;
    private TextView nameText;
    private View platformLayout;
    private TextView platformText;
    /**
     * Login user captured by parseInitData; initViews and saveProfile both need it non-null.
     */
    private User user;
    /**
     * File key of the last finished avatar upload; saveProfile adds it as "avatar" only when
     * non-empty.
     */
    private String uploadedAvatarUrl;
    /**
     * Set by a new nickname or a finished upload; saveProfile skips the request and onBackPressed
     * skips the discard prompt while it is false.
     */
    private boolean modified = false;
    /**
     * True from the token request until the upload ends; saveProfile refuses to save while it is
     * set.
     */
    private boolean uploadingAvatar = false;

    /**
     * Takes the data string carried by the wechat_login_success broadcast and binds WeChat to the
     * current account; on success the returned user replaces the stored login info, and the
     * progress dialog is cleared on both error and finish.
     */
    private void bindWeChat2(String data) {
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this));
        RequestListener<LoginResult> requestListener = new RequestListener<LoginResult>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                Logger.error(EditUserProfileActivity.TAG, "login failed:" + message);
                EditUserProfileActivity.this.clearDialog();
            }

            @Override
            public void onExecuteRequest(LoginResult loginResult) {
                super.onExecuteRequest(loginResult);
                if (loginResult.isSuccess()) {
                    AccountManager.getInstance().updateUserInfo(loginResult.getUser());
                }
            }

            @Override
            public void onFinish(LoginResult loginResult) {
                super.onFinish(loginResult);
                EditUserProfileActivity.this.clearDialog();
            }
        };
        runRequest(new AccountApi().bindWeChat(AccountManager.getInstance().getLoginUserID(), data, requestListener));
    }

    // Platform 2 is the phone/email login, which cannot bind a phone separately.
    private boolean canBindPhone(User user) {
        return user.getPlatform() != 2;
    }

    // Platform 7 is the WeChat login, which cannot bind WeChat separately.
    private boolean canBindWeChat(User user) {
        return user.getPlatform() != 7;
    }

    private void chooseAvatar() {
        // Request code 4113 is matched again in onRequestPermissionsResult, which opens the picker
        // once the permission is granted.
        if (FunctionUtils.shouldRequestPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4113);
        } else {
            FileShareHelper.INSTANCE.chooseImage(this);
        }
    }

    private boolean hasVerifiedBadge(User user) {
        return false;
    }

    private void initViews() {
        // Ids looked up with this as a second argument are the ones onClick handles.
        fview(R.id.item_avatar, this);
        fview(R.id.item_name, this);
        this.avatarView = fview(R.id.profile_avatar);
        this.nameText = fview(R.id.profile_name);
        this.platformLayout = fview(R.id.item_platform, this);
        this.platformText = fview(R.id.txt_platform);
        refreshVipInfo();
        fview(R.id.vip_item).setOnClickListener(view -> openActivity(VipInfoActivity.class));
        // Reads the user set in parseInitData; the nickname and avatar shown here also seed
        // editedName and avatarUrl.
        User user = this.user;
        this.editedName = user.getName();
        this.avatarUrl = user.getAvatar();
        this.nameText.setText(this.editedName);
        Glide.with(this).load(this.avatarUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().into(this.avatarView);
        ((TextView) fview(R.id.profile_reg_time)).setText(DateUtils.formatDate(this.user.getRegTimeInSec() * 1000L));
        // The platform row is hidden when there is no platform name to show.
        String platform = User.getPlatform(this.user);
        if (!TextUtils.isEmpty(platform)) {
            this.platformLayout.setVisibility(View.VISIBLE);
            this.platformText.setText(platform);
        } else {
            this.platformLayout.setVisibility(View.GONE);
        }
        this.platformText.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasVerifiedBadge(this.user) ? R.drawable.ic_verified : 0, 0);
        // The password button is shown only for users whose account allows a password reset.
        fview(R.id.btn_findpwd, this).setVisibility(User.canResetPwd(this.user) ? View.VISIBLE : View.GONE);
        fview(R.id.btn_logout, this);
        fview(R.id.btn_delete_account, this);
        refreshBindViews();
    }

    private void onAvatarUploaded(String fileKey) {
        if (TextUtils.isEmpty(fileKey)) {
            return;
        }
        Logger.debug(TAG, "sam----上传七牛图片成功 " + fileKey);
        this.modified = true;
        this.uploadedAvatarUrl = fileKey;
        this.uploadingAvatar = false;
    }

    /**
     * Uses the current login user from AccountManager rather than the user field, so rows reflect
     * binds and unbinds made after the screen opened. Each row is shown only when that binding is
     * allowed for the user's platform; its text is "not bound" when the id or phone is empty,
     * otherwise the change text or the phone number after its label.
     */
    private void refreshBindViews() {
        AccountManager accountManager = AccountManager.getInstance();
        User loginUser = accountManager.getLoginUser();
        if (loginUser == null) {
            return;
        }
        if (canBindWeChat(loginUser)) {
            int textRes = R.string.bind_wechat_change;
            if (TextUtils.isEmpty(loginUser.getWeixinId())) {
                textRes = R.string.not_bound;
            }
            ((TextView) fview(R.id.txt_wechat)).setText(textRes);
            // Only the visible button gets this activity as its click target; the hidden one is
            // looked up without it.
            fview(R.id.btn_wechat, this).setVisibility(View.VISIBLE);
        } else {
            fview(R.id.btn_wechat).setVisibility(View.GONE);
        }
        if (canBindPhone(loginUser)) {
            TextView textView = fview(R.id.txt_phone);
            if (TextUtils.isEmpty(loginUser.getPhone())) {
                textView.setText(R.string.not_bound);
            } else {
                textView.setText(FunctionUtils.getString(R.string.phone_label) + loginUser.getPhone());
            }
            fview(R.id.btn_phone, this).setVisibility(View.VISIBLE);
            return;
        }
        fview(R.id.btn_phone).setVisibility(View.GONE);
    }

    /**
     * Three cases: an active VIP shows the tier name, plus an expiry line unless super VIP; an
     * expired VIP shows the expired text; anyone else shows the tier name only. 8 and 0 are
     * View.GONE and View.VISIBLE.
     */
    private void refreshVipInfo() {
        AccountManager accountManager = AccountManager.getInstance();
        User loginUser = accountManager.getLoginUser();
        if (loginUser == null) {
            return;
        }
        TextView textView = (TextView) fview(R.id.vip_text);
        TextView textView2 = (TextView) fview(R.id.vip_time_text);
        if (AccountManager.getInstance().isVip()) {
            textView.setText(User.getVipName(loginUser.getVipType()));
            if (AccountManager.getInstance().isSuperVIP()) {
                textView2.setVisibility(8);
                return;
            }
            textView2.setVisibility(0);
            // Seconds are turned into milliseconds for the date formatter, for example 1 s becomes
            // 1000 ms.
            textView2.setText(String.format(getString(R.string.vip_expire_at), DateUtils.formatDate(loginUser.getVipEndInSec() * 1000L)));
        } else if (AccountManager.getInstance().isVipExpired()) {
            textView.setText(R.string.vip_expired_text);
            textView2.setVisibility(8);
        } else {
            textView.setText(User.getVipName(loginUser.getVipType()));
            textView2.setVisibility(8);
        }
    }

    private void requestWeChatAuth() {
        // Asks the WeChat SDK for user-info authorisation with a random state string; the receiver
        // set up in onCreate handles wechat_login_success by passing its data to bindWeChat2.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = FunctionUtils.randomString();
        WeChatHelper.INSTANCE.getWXInstance().sendReq(req);
    }

    /**
     * Checks run in order: an upload in progress blocks saving, an unchanged profile just closes,
     * an empty name is refused, and only then is the update sent. A failed JSON put is logged and
     * the request is still sent.
     */
    private void saveProfile() {
        if (this.uploadingAvatar) {
            ToastUtils.getInstance().showInfo("正在上传头像，请稍候...");
        } else if (!this.modified) {
            finish();
        } else if (TextUtils.isEmpty(this.editedName)) {
            ToastUtils.getInstance().showInfo("");
        } else {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("name", this.editedName);
                if (!TextUtils.isEmpty(this.uploadedAvatarUrl)) {
                    jSONObject.put("avatar", this.uploadedAvatarUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this, R.string.dialog_saving, false));
            RequestListener<SingleResponse> requestListener = new RequestListener<SingleResponse>() {
                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    EditUserProfileActivity.this.clearDialog();
                }

                @Override
                public void onFinish(SingleResponse singleResponse) {
                    super.onFinish(singleResponse);
                    // The name is applied locally; the avatar is taken from the response's
                    // "avatar" field, and only when an upload happened, so the stored user gets
                    // the URL the server returns rather than the raw file key.
                    EditUserProfileActivity.this.user.setName(EditUserProfileActivity.this.editedName);
                    Logger.debug(EditUserProfileActivity.TAG, "" + EditUserProfileActivity.this.uploadedAvatarUrl + "   " + EditUserProfileActivity.this.user.getAvatar());
                    if (!TextUtils.isEmpty(EditUserProfileActivity.this.uploadedAvatarUrl)) {
                        JsonObject dataJson = singleResponse.getDataJson();
                        if (dataJson.has("avatar")) {
                            EditUserProfileActivity.this.user.setAvatar(dataJson.get("avatar").getAsString());
                        }
                    }
                    ToastUtils.getInstance().showSuccess("");
                    // Stores the edited user as the login user before closing the screen.
                    AccountManager.getInstance().updateUserInfo(EditUserProfileActivity.this.user);
                    EditUserProfileActivity.this.clearDialog();
                    EditUserProfileActivity.this.finish();
                }
            };
            runRequest(new UserApi().updateInfo(this.user.getId(), jSONObject, requestListener));
        }
    }

    private void showAvatarError() {
        ToastUtils.getInstance().showError(R.string.avatar_upload_failed);
    }

    private void showNameInputDialog() {
        // The input starts with the current name. Input is trimmed, and empty or unchanged values
        // leave everything as is: with editedName "Bob", entering "  Bob " trims to "Bob" and
        // modified stays false.
        showDialog(DialogHelper.INSTANCE.buildSimpleInputDialog(this, getString(R.string.edit_nickname), "", getString(R.string.nickname_input_hint), this.editedName, (dialog, input) -> {
            String trim = input.toString().trim();
            if (TextUtils.isEmpty(trim) || trim.equals(this.editedName)) {
                return;
            }
            this.modified = true;
            this.editedName = trim;
            this.nameText.setText(trim);
        }));
    }

    /**
     * Platform is 2 for phone or 7 for WeChat, as passed from onClick; on success the returned
     * user replaces the stored login info.
     */
    private void unbindPlatform(int platform) {
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this));
        RequestListener<LoginResult> requestListener = new RequestListener<LoginResult>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                EditUserProfileActivity.this.clearDialog();
            }

            @Override
            public void onExecuteRequest(LoginResult loginResult) {
                super.onExecuteRequest(loginResult);
                if (loginResult.isSuccess()) {
                    AccountManager.getInstance().updateUserInfo(loginResult.getUser());
                }
            }

            @Override
            public void onFinish(LoginResult loginResult) {
                super.onFinish(loginResult);
                EditUserProfileActivity.this.clearDialog();
            }
        };
        runRequest(new AccountApi().unBind(platform, AccountManager.getInstance().getLoginUserID(), requestListener));
    }

    /**
     * First step of the upload: asks for a type-2 upload token and passes it with the file path to
     * uploadImageFile. An empty token is routed into onError, so uploadingAvatar is reset and the
     * failure toast is shown as for a request error.
     */
    private void uploadAvatarToken(final String filePath) {
        this.uploadingAvatar = true;
        RequestListener<ValueResponse<String>> requestListener = new RequestListener<ValueResponse<String>>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                EditUserProfileActivity.this.uploadingAvatar = false;
                Logger.debug(EditUserProfileActivity.TAG, "");
                ToastUtils.getInstance().showError(R.string.profile_save_failed);
            }

            @Override
            public void onFinish(ValueResponse<String> valueResponse) {
                super.onFinish(valueResponse);
                if (TextUtils.isEmpty(valueResponse.getData())) {
                    onError(0, "empty upload-token");
                } else {
                    EditUserProfileActivity.this.uploadImageFile(valueResponse.getData(), filePath);
                }
            }
        };
        runRequest(new UploadApi().getUploadToken(2, requestListener));
    }

    /**
     * Previews the cropped bitmap at once, then saves it as a JPEG named with the current time in
     * milliseconds in the temp directory before uploading. A missing or recycled bitmap, or a
     * failed save, shows the avatar error and starts no upload.
     */
    private void uploadCachedImage(String cacheKey) {
        Bitmap bitmap = ImageCache.getInstance().get(cacheKey);
        if (bitmap == null || bitmap.isRecycled()) {
            showAvatarError();
            return;
        }
        this.avatarView.setImageBitmap(bitmap);
        File file = new File(StorageDirs.getTempDir(), System.currentTimeMillis() + "tmp.jpg");
        if (ImageUtils.saveImage(bitmap, file, false)) {
            uploadAvatarToken(file.getAbsolutePath());
        } else {
            showAvatarError();
        }
    }

    private void uploadImageFile(String token, final String filePath) {
        Logger.debug(TAG, "sam----开始上传图片");
        // The key is made before the task starts so the uploaded file and the success callback
        // share the same value.
        final String fileKey = FunctionUtils.createFileKey((String) null);
        UploadFileTask uploadFileTask = new UploadFileTask(filePath);
        uploadFileTask.addFile(new UploadFile.Builder().localFile(new File(filePath)).fileKey(fileKey).token(token).buildFile());
        uploadFileTask.setTaskListener(new UploadFileTaskListenerAdapter<UploadFileTask>() {
            @Override
            public void onTaskFailed(UploadFileTask task) {
                super.onTaskFailed(task);
                EditUserProfileActivity.this.uploadingAvatar = false;
                // UI work from the upload listener is posted with runOnUiThread so dialogs, toasts
                // and fields change on the main thread.
                EditUserProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EditUserProfileActivity.this.clearDialog();
                        ToastUtils.getInstance().showError("");
                    }
                });
            }

            @Override
            public void onTaskFinished(UploadFileTask task) {
                super.onTaskFinished(task);
                EditUserProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().showInfo("");
                        EditUserProfileActivity.this.onAvatarUploaded(fileKey);
                    }
                });
                // The temp JPEG is removed after a finished upload; the delete result is not
                // checked.
                new File(filePath).delete();
            }
        });
        TaskExecutor.getInstance().addTask(uploadFileTask);
    }

    @Override
    protected void onInitToolbar() {
        super.onInitToolbar();
        // Toolbar icons are tinted with the theme's on-secondary color.
        ViewUtils.changeToolbarIconColor(this.toolbar, ThemeColors.getColorOnSecondary(thisActivity()));
    }

    @Override
    public int getLayout() {
        return R.layout.act_edit_user_profile;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_edit_profile;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_item_option_save) {
            saveProfile();
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    // 257: an image was picked, 6709: the crop screen returned.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result code -1 is Activity.RESULT_OK; the picked image is sent to the crop screen with a
        // 720 by 720 limit and crop mode 2.
        if (requestCode == 257) {
            if (resultCode == -1 && intent != null) {
                try {
                    Uri data = intent.getData();
                    Logger.debug(TAG, "选择的图片是 " + data);
                    Intent cropIntent = new Intent(this, CropImageActivity.class);
                    cropIntent.putExtra("allow_crop_model", 2);
                    cropIntent.putExtra("max_x", 720);
                    cropIntent.putExtra("max_y", 720);
                    cropIntent.putExtra("source_uri", data);
                    startActivityForResult(cropIntent, 6709);
                } catch (Throwable th) {
                    ToastUtils.getInstance().showError(R.string.operation_error);
                    th.printStackTrace();
                }
            }
        } else if (requestCode == 6709) {
            if (resultCode == -1 && intent != null) {
                CropResultHelper.getCropModel(intent);
                // The crop screen leaves its bitmap in ImageCache under this key, which
                // uploadCachedImage reads.
                uploadCachedImage("crpped_image_memory");
            } else if (resultCode != 0) {
                showAvatarError();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Unsaved nickname or avatar changes ask before leaving; confirming closes the screen
        // without saving.
        if (this.modified) {
            showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this, R.string.dialog_title_hint, R.string.profile_discard_changes, (dialog, which) -> finish()));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_avatar:
                chooseAvatar();
                break;
            case R.id.item_name:
                showNameInputDialog();
                break;
            case R.id.btn_phone:
                // With no phone bound the bind screen opens; otherwise a confirmation dialog
                // unbinds platform 2. The WeChat button below follows the same pattern with
                // platform 7.
                if (TextUtils.isEmpty(AccountManager.getInstance().getLoginUser().getPhone())) {
                    openActivity(BindPhoneOrEmailAct.class);
                    break;
                }
                showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this, getString(R.string.unbind_platform_title),
                        getString(R.string.unbind_platform_msg, getString(R.string.phone_label)), (dialog, which) -> unbindPlatform(2)));
                break;
            case R.id.btn_wechat:
                if (TextUtils.isEmpty(AccountManager.getInstance().getLoginUser().getWeixinId())) {
                    requestWeChatAuth();
                    break;
                }
                showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this, getString(R.string.unbind_platform_title),
                        getString(R.string.unbind_platform_msg, getString(R.string.platform_wechat)), (dialog, which) -> unbindPlatform(7)));
                break;
            case R.id.btn_delete_account:
                MaterialAlertDialogBuilder builder = DialogHelper.INSTANCE.buildBaseDialog(this);
                // The negative button only closes the dialog; the positive one opens the account
                // cancellation screen.
                builder.setTitle(R.string.cancel_account_title).setMessage(R.string.cancel_account_confirm_msg).setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                }).setPositiveButton(R.string.btn_continue_cancel_account, (dialog, which) -> openActivity(CancelAccountAct.class));
                showDialog(builder.create());
                break;
            case R.id.btn_findpwd:
                Intent intent = new Intent(this, FindPasswordActivity.class);
                intent.putExtra("extra_title", getResources().getString(R.string.modify_password));
                startActivity(intent);
                break;
            case R.id.btn_logout:
                showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this, R.string.dialog_title_logout, R.string.logout_confirm_msg, (dialog, which) -> {
                    // Local categories are deleted before logout, then the screen closes.
                    new CategoryManager().deleteAll();
                    AccountManager.getInstance().logout();
                    finish();
                }));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtils.setStatusBarColor(this, 0);
        initViews();
        // Compares the action's hash code first and confirms with equals: loginchanged closes the
        // screen, infochanged refreshes the VIP and binding rows, and wechat_login_success binds
        // WeChat with the "data" extra. Any other action leaves actionType at -1 and is ignored.
        registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                int actionType = -1;
                int hashCode = action.hashCode();
                if (hashCode != -1517996985) {
                    if (hashCode != -1422555830) {
                        if (hashCode == 2096906196 && action.equals("wechat_login_success")) {
                            actionType = 2;
                        }
                    } else if (action.equals("com.free2017.broadcast.account.loginchanged")) {
                        actionType = 0;
                    }
                } else if (action.equals("com.free2017.broadcast.account.infochanged")) {
                    actionType = 1;
                }
                if (actionType == 0) {
                    EditUserProfileActivity.this.finish();
                } else if (actionType == 1) {
                    EditUserProfileActivity.this.refreshVipInfo();
                    EditUserProfileActivity.this.refreshBindViews();
                } else if (actionType != 2) {
                } else {
                    EditUserProfileActivity.this.bindWeChat2(intent.getStringExtra("data"));
                }
            }
        }, "com.free2017.broadcast.account.loginchanged", "com.free2017.broadcast.account.infochanged", "wechat_login_success");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4113) {
            // 0 is PackageManager.PERMISSION_GRANTED; an empty result array is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                FileShareHelper.INSTANCE.chooseImage(this);
                return;
            }
            ToastUtils.getInstance().showError(getString(R.string.permission_guide_content, ""));
        }
    }

    @Override
    public boolean parseInitData() {
        // Without an intent or a logged-in user the screen closes with an error and returns false;
        // true means user is set for initViews.
        Intent intent = getIntent();
        this.user = AccountManager.getInstance().getLoginUser();
        if (intent == null || this.user == null) {
            finish();
            ToastUtils.getInstance().showError(R.string.asset_not_found);
            return false;
        }
        return true;
    }
}
