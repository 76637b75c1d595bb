/*
 * Background task that uploads queued files one at a time. Files are added with addFile only while
 * the task is idle; execute then passes each through the image pre-processor and a synchronous put
 * to the upload host, reporting each outcome to the listener and stopping at the first failure.
 * After a successful run each entry's local file is deleted unless setDeleteUploadFile(false) was
 * called.
 */
package app.upload;

import com.brarara.qianji.R;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import app.base.context.AppContextHolder;
import app.log.Logger;
import app.task.BaseTask;
import app.ui.dialog.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadFileTask extends BaseTask {

    private List<UploadFile> fileList = new ArrayList<>();

    private boolean deleteUploadFile = true;

    private FilePreProcessor preProcessor;

    private UploadFileTaskListener taskListener;

    public UploadFileTask(String tag) {
        super(tag);
        preProcessor = new ImageUploadProcessor();
    }

    /**
     * Any Throwable, including one from pre-processing, counts as failure. The host comes from an
     * app string resource, a new upload manager pinned to it is built for every file, and success
     * is the response's isOK.
     */
    private boolean uploadFile(UploadFile file) {
        try {
           file = preProcessor.preProcess(file);
            if (Logger.isDebug()){
                Logger.debug("UploadFileTask", "kai-----上传文件 " + file.localFile + "   文件大小 " + file.localFile.length());
            }
            String host = AppContextHolder.getApplication().getString(R.string.upload_host);
            UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{host})).build());
            ResponseInfo info = uploadManager.syncPut(file.localFile, file.fileKey, file.token, null);
            return info.isOK();
        } catch (Throwable e ){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Deletes each entry's current localFile, whichever file pre-processing last set it to.
     */
    private void deleteTempFiles() {
        //删除临时文件
        if (CollectionUtils.notEmpty(fileList)) {
            for (UploadFile uploadFile : fileList) {
                if (uploadFile.localFile != null) {
                    uploadFile.localFile.delete();
                    if (Logger.isDebug()) {
                        Logger.debug("UploadFileTask", "-----------删除临时文件 " + uploadFile.localFile.getAbsolutePath());
                    }

                }
            }
        }
    }

    public boolean addFile(UploadFile file) {
        // Duplicates, judged by equals (which UploadFile does not override, so by identity), are
        // rejected, as is any addition once the task has left the idle status.
        if (status == STATUS_IDLE && !fileList.contains(file)) {
            synchronized (fileList) {
                fileList.add(file);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean execute() {
        boolean result = true;
        // Files after the first failure are neither uploaded nor reported to the listener.
        for (UploadFile file : fileList) {
            if (uploadFile(file)) {
                if (taskListener != null) {
                    taskListener.onFileUploadedSuccess(this, file);
                }
            } else {
                result = false;
                if (taskListener != null) {
                    taskListener.onFileUploadedFailed(this, file);
                }
                break;
            }
        }
        return result;
    }

    @Override
    protected boolean run() {
        boolean result = super.run();
        // Local files are deleted only when the base run reports success.
        if (result) {
            if (deleteUploadFile) {
                deleteTempFiles();
            }
        }
        return result;
    }

    public List<UploadFile> getFileList() {
        return fileList;
    }

    public void setDeleteUploadFile(boolean deleteUploadFile) {
        this.deleteUploadFile = deleteUploadFile;
    }


    /**
     * Kept here for the per-file callbacks and also handed to the base task.
     */
    public void setTaskListener(UploadFileTaskListener taskListener) {
        this.taskListener = taskListener;
        super.setTaskListener(taskListener);
    }

}
