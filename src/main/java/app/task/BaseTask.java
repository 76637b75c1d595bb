/*
 * Unit of work that TaskExecutor runs on its worker: run counts the attempt, notifies the
 * TaskListener, calls the subclass's execute, and records success or failure. needRetry compares
 * the run count with retryLimit, which is 1, so only one attempt is made. cancel is reached
 * through TaskExecutor.cancelTask and cancelTaskByID.
 */
package app.task;

import app.log.Logger;

/**
 * 一个任务 负责一个job的执行
 */
public abstract class BaseTask {
    private final static String TAG = "";

    public int STATUS_CANCELED = -1;//TASK取消：未执行取消、执行中取消都属于取消
    public int STATUS_IDLE = 0;//初始等待
    public int STATUS_ING = 1;//执行中，只区分单线程的情景
    public int STATUS_SUCCESS = 2;
    public int STATUS_FAILED = 3;

    protected TaskListener listener;
    public final String taskID;

    //当前状态
    protected int status = STATUS_IDLE;

    //已执行的次数
    private int runCount = 0;
    //执行次数 最多为retryLimit次
    private int retryLimit = 1;

    public BaseTask(String id){
        this.taskID = id;
    }

    /**
     * 取消执行中的任务，子类可以覆写canCancel()决定是否能够取消
     */
    boolean cancel(){
        // The status becomes canceled before canCancel is consulted, so even a refused cancel
        // leaves it canceled. Only an accepted cancel notifies the listener and returns true.
        this.status = this.STATUS_CANCELED;
        if (canCancel()){
            if (listener != null) listener.onTaskCanceled(this);
            return true;
        }
        return false;
    }

    protected boolean canCancel(){
        return true;
    }

    //具体的业务
    protected abstract boolean execute();

    protected boolean run(){
        this.runCount++;
        Logger.debug(TAG,"task run " + runCount);
        if (listener != null) listener.onTaskStart(this);
        this.status = STATUS_ING;
        boolean suc = execute();
        // A task canceled while it ran keeps its canceled status and reports nothing more.
        if (this.status == STATUS_CANCELED) return suc;
        if (listener != null) {
            // Status moves to success or failed only inside this branch, so without a listener it
            // stays STATUS_ING.
            if (suc) {
                this.status = STATUS_SUCCESS;
                listener.onTaskFinished(this);
            }else{
                this.status = STATUS_FAILED;
                listener.onTaskFailed(this);
            }
        }
        return suc;
    }

    public int getStatus(){
        return this.status;
    }

    /**
     * 是否需要重新执行
     */
    public boolean needRetry(){
        return this.runCount < retryLimit;
    }

    public void setTaskListener(TaskListener listener){
        this.listener = listener;
    }

    @Override
    public String toString() {
        return taskID;
    }
}
