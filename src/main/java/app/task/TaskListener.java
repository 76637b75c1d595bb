/*
 * Callbacks BaseTask invokes on start, success, failure and accepted cancellation.
 */
package app.task;

/**
 * 与Task配套的接口，用于取消、等待等状态
 */
public interface TaskListener<T extends BaseTask>{

    void onTaskCanceled(T task);
    void onTaskFinished(T task);
    void onTaskFailed(T task);
    void onTaskStart(T task);
}
