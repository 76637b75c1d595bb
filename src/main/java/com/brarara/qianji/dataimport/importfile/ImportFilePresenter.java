package com.brarara.qianji.dataimport.importfile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.ui.dialog.CollectionUtils;
import app.task.TaskExecutor;
import app.upload.UploadFile;
import app.upload.UploadFileTask;
import app.upload.UploadFileTaskListenerAdapter;
import app.net.RequestListener;
import app.volley.VolleyManager;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.api.importbill.ImportApi;
import com.brarara.qianji.api.importbill.ImportCategoryResult;
import com.brarara.qianji.api.upload.UploadApi;
import com.brarara.qianji.data.bill.CategoryManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs the import as a chain of callbacks. startUpload checks the file, clearReceivers fetches an
 * upload token, uploadFile uploads the file as a background task, and on finish startImport is
 * posted to the main thread. startImport submits the uploaded key with the book, platform and
 * asset and hands the returned ImportPack to the view. confirmResult or cancelResult then accepts
 * or discards that pack on the server by its id. All steps share two flags: busy while a step runs
 * and hasResult once a pack is held, and hasImportResult combines them. parseArguments must run
 * before startUpload, because it sets the file and the request parameters.
 */
public class ImportFilePresenter extends BasePX<ImportView> implements ImportPresenter {

    private static final String TAG = ImportFilePresenter.class.getSimpleName();

    /**
     * Argument keys read by parseArguments. Only the platform key is required; a missing book or
     * asset reads as -1.
     */
    public static final String EXTRA_BOOK = "extra_book";
    public static final String EXTRA_PLATFORM = "extra_platform";
    public static final String EXTRA_ASSET = "extra_asset";
    public static final String EXTRA_FILE_PATH = "extra_file_path";

    /**
     * callback.
     */
    private ImportFileFragment.Callback callback;

    /**
     * current book id.
     */
    private long bookId;

    /**
     * import file platform
     */
    private int platform;

    /**
     * asset id
     */
    private long assetId;

    /**
     * file path
     */
    private String filePath;

    /**
     * the file object
     */
    private File file;

    /**
     * is in progress.
     */
    private boolean busy = false;

    /**
     * has import result.
     */
    private boolean hasResult = false;

    /**
     * main handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * the import result.
     */
    private ImportPack importPack;

    /**
     * callback may be null when the host activity does not implement it.
     */
    public ImportFilePresenter(ImportView view, ImportFileFragment.Callback callback) {
        super(view);
        this.callback = callback;
    }

    @Override
    public void cancelResult() {
        // The server is told to discard only when a result is held. This is the same confirmResult
        // API with its two flags swapped and no listener, so the outcome of the request is
        // ignored. A null pack sends id 0.
        if (hasResult) {
            int id = importPack != null ? importPack.getId() : 0;
            VolleyManager.runRequest(new ImportApi().confirmResult(id, false, true, null), null);
        }

        // State is reset and onCancel fires even when no request was sent. For example, cancelling
        // during the upload exits straight away.
        hasResult = false;
        busy = false;
        if (callback != null) callback.onCancel();
    }

    @Override
    public void confirmResult() {
        view.onConfirmStart();
        // busy is set so a back press during confirmation still prompts instead of leaving.
        busy = true;

        RequestListener<ImportCategoryResult> listener = new RequestListener<ImportCategoryResult>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                busy = false;
                hasResult = false;
                // A failed confirm clears both flags and reports through callback.onFailed.
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onExecuteRequest(ImportCategoryResult importCategoryResult) {
                super.onExecuteRequest(importCategoryResult);
                // An unsuccessful result returns early, so no categories are saved.
                if (!importCategoryResult.isSuccess()) return;

                List<Category> categories = importCategoryResult.getCategoryList();
                long bookId = importCategoryResult.getBookId();
                if (CollectionUtils.notEmpty(categories)) {
                    CategoryManager categoryManager = new CategoryManager();
                    // Returned categories are saved under the logged-in user and the book id from
                    // the response. The refresh time is recorded against the current book id,
                    // which can differ from the response's book.
                    categoryManager.saveList(AccountManager.getInstance().getLoginUserID(), bookId, -1, categories);
                    CateInitPresenterImpl.recordCategoryRefreshTime(-1, BookManager.getInstance().getCurrentBookId());
                }
            }

            @Override
            public void onFinish(ImportCategoryResult importCategoryResult) {
                super.onFinish(importCategoryResult);
                // onSuccess fires before busy is cleared. hasResult is not reset here.
                if (callback != null) callback.onSuccess();
                busy = false;
            }
        };

        int id = importPack != null ? importPack.getId() : 0;
        runRequest(new ImportApi().confirmResult(id, true, false, listener));
    }

    @Override
    public boolean hasImportResult() {
        // During upload, busy is true, so this returns true. After a fetched result, busy is false
        // but hasResult is true, so it still returns true. After a failed fetch, both flags are
        // false, so it returns false.
        return busy || hasResult;
    }

    @Override
    public boolean parseArguments(Bundle bundle) {
        // A null bundle returns true with nothing set. file then stays null, and startUpload later
        // reports the file as not found.
        if (bundle != null) {
            //extra platform must exists
            if (!bundle.containsKey(EXTRA_PLATFORM)) return false;

            bookId = bundle.getLong(EXTRA_BOOK, -1);
            platform = bundle.getInt(EXTRA_PLATFORM);
            assetId = bundle.getLong(EXTRA_ASSET, -1);
            filePath = bundle.getString(EXTRA_FILE_PATH);

            // file is assigned inside the condition, so it is set only when the path is non-empty.
            // A missing path or file shows a toast and rejects the arguments.
            if (TextUtils.isEmpty(filePath) || !(file = new File(filePath)).exists()) {
                ToastUtils.getInstance().show(R.string.import_file_lost);
                return false;
            }
        }
        return true;
    }

    @Override
    public void startImport(String uploadKey) {
        view.onGetResultStart();

        RequestListener<ValueResponse<ImportPack>> listener = new RequestListener<ValueResponse<ImportPack>>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                busy = false;
                hasResult = false;
                // Errors with code 8888 leave the progress view as it is. Any other code replaces
                // it with the generic failure text.
                if (code != 8888) {
                    view.onGetResultFailed(FunctionUtils.getString(R.string.import_failed));
                }
            }

            @Override
            public boolean onToastMsg(String msg) {
                // When the message is a JSON object, its "msg" field is shown in the progress view
                // and true marks it handled. Non-JSON text falls back to the default toast
                // handling.
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject respJsonObject = new JSONObject(msg);
                        view.onGetResultFailed(respJsonObject.optString("msg"));
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return super.onToastMsg(msg);
            }

            @Override
            public void onFinish(ValueResponse<ImportPack> importPacks) {
                super.onFinish(importPacks);
                // The pack is kept for the id that confirmResult and cancelResult send. hasResult
                // set to true makes a back press ask for confirmation.
                importPack = importPacks.getData();
                view.onGetResultSuccess(importPack);
                busy = false;
                hasResult = true;
            }
        };
        runRequest(new ImportApi().submitFile(uploadKey, bookId, platform, assetId, listener));
    }

    @Override
    public void startUpload() {
        // The file is checked again here. On failure busy is never set, so back handling is not
        // blocked.
        if (file == null || !file.exists()) {
            ToastUtils.getInstance().show(R.string.import_file_not_found);
            view.onUploadFailed();
            return;
        }

        //upload file to qiniu.
        busy = true;
        // busy stays true from here through the token fetch, the upload and the submit, until one
        // of them fails or the result arrives.
        clearReceivers();
    }

    private void clearReceivers() {
        view.onUploadStart();

        RequestListener<ValueResponse<String>> listener = new RequestListener<ValueResponse<String>>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                busy = false;
                view.onUploadFailed();
            }

            @Override
            public void onFinish(ValueResponse<String> tokenResp) {
                super.onFinish(tokenResp);
                // An empty token goes through this listener's own onError, so busy is cleared and
                // the view shows the upload failure.
                if (TextUtils.isEmpty(tokenResp.getData())) {
                    onError(0, "empty upload-token");
                } else {
                    uploadFile(tokenResp.getData());
                }
            }
        };

        runRequest(new UploadApi().getUploadToken(3, listener));
    }

    private void uploadFile(String uploadToken) {
        // The key is the directory path returned for "importfile/" with the file's extension
        // appended when there is one. The same string is later passed to startImport as the upload
        // key.
        String fileKey = FunctionUtils.getDirPath("importfile/");
        String ext = FunctionUtils.getFileExtension(filePath);
        if (!TextUtils.isEmpty(ext)) {
            fileKey += ext;
        }

        Logger.log(TAG,"dev----开始上传文件 "+ filePath+"  "+fileKey);

        UploadFileTask uploadFileTask = new UploadFileTask(fileKey);
        UploadFile uploadFile = new UploadFile.Builder().localFile(file).fileKey(fileKey).token(uploadToken).buildFile();
        uploadFileTask.addFile(uploadFile);
        // A final copy is needed so the anonymous listener can use the key.
        final String uploadedKey = fileKey;
        uploadFileTask.setTaskListener(new UploadFileTaskListenerAdapter<UploadFileTask>() {
            @Override
            public void onTaskFailed(UploadFileTask uploadFileTask) {
                super.onTaskFailed(uploadFileTask);
                busy = false;
                // Task callbacks update the view only through runOnMain, which posts to the main
                // looper.
                runOnMain(() -> view.onUploadFailed());
            }

            @Override
            public void onTaskFinished(UploadFileTask uploadFileTask) {
                super.onTaskFinished(uploadFileTask);
                Logger.log(TAG, "dev----上传七牛文件成功 " + uploadedKey);
                // Success does not clear busy, because startImport continues the same run and its
                // listener resets the flags.
                runOnMain(()-> startImport(uploadedKey));
            }
        });
        // The upload runs through the shared TaskExecutor. This method returns at once, and the
        // listener drives the next step.
        TaskExecutor.getInstance().addTask(uploadFileTask);
    }

    /**
     * run the runnable on process's main thread.
     */
    private void runOnMain(final Runnable runnable) {
        // A null runnable is ignored and nothing is posted.
        if (runnable == null) return;
        mainHandler.post(runnable);
    }

}
