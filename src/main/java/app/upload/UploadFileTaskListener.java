/*
 * Task listener with extra callbacks for each file's upload success or failure.
 */
package app.upload;

import app.task.TaskListener;

public interface UploadFileTaskListener<T extends UploadFileTask> extends TaskListener<T> {

    void onFileUploadedSuccess(T task, UploadFile file);

    void onFileUploadedFailed(T task, UploadFile file);

}
