/*
 * No-op implementation of every listener callback, so a caller can subclass it and override only
 * the events it needs.
 */
package app.upload;

public class UploadFileTaskListenerAdapter<T extends UploadFileTask> implements UploadFileTaskListener<T> {

    @Override
    public void onFileUploadedSuccess(T task, UploadFile file) {
    }

    @Override
    public void onFileUploadedFailed(T task, UploadFile file) {
    }

    @Override
    public void onTaskStart(T task) {
    }

    @Override
    public void onTaskFinished(T task) {

    }

    @Override
    public void onTaskFailed(T task) {
    }

    @Override
    public void onTaskCanceled(T task) {
    }

}
