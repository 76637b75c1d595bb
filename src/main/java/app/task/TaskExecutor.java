/*
 * Singleton queue that runs BaseTask jobs one at a time on a single worker started by the
 * constructor. addTask enqueues a task; the worker blocks in take, records the task as currentTask
 * and hands it to runTask, which retries while needRetry allows. cancelTask and cancelTaskByID
 * remove queued tasks or cancel the one held in currentTask. Plain Runnables passed to execute
 * bypass the queue entirely.
 */
package app.task;

import android.text.TextUtils;

import app.base.core.thread.ThreadUtils;
import app.log.Logger;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务执行者 单线程执行
 * 使用队列控制
 */
public class TaskExecutor {
    private static final String TAG = "";

    private static TaskExecutor instance;

    // 任务队列
    private LinkedBlockingQueue<BaseTask> queue = new LinkedBlockingQueue<BaseTask>();

    // 执行队列中的任务
    private void startWorker() {
        isRunning.set(true);
        ThreadUtils.execute(()-> {
            Logger.debug(TAG,"");
            // Loops while isRunning is true; an interrupt during take is caught and printed, and
            // the loop waits again.
            while (isRunning.get()) {
                try {
                    final BaseTask task = queue.take();
                    Logger.debug(TAG, "-----------开始执行任务:" + task+"  "+queue.size());
                    runTask(task);
                    Logger.debug(TAG, "一个任务执行结束");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 执行任务，重复执行至成功或失败
     */
    private void runTask(BaseTask task){
        this.currentTask = task;
        Logger.debug(TAG,"runTask "+task.toString());
        boolean run = false;
        // With retryLimit 1 the body runs once: after the first run, runCount is 1 and needRetry
        // returns false.
        while (task.needRetry()) {
            run = task.run();
            if (run) break;
        }
        if (run){
            Logger.debug(TAG,"onTaskFinished "+task.toString());
            removeTask(task);
        }else {
            Logger.debug(TAG,"onTaskFailed "+task.toString());
            // On failure currentTask keeps pointing at this task until the next runTask or a
            // cancel replaces it.
            onTaskFailed(task);
        }
    }

    private void onTaskFailed(BaseTask task){

    }

    private BaseTask currentTask = null;

    private AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * 私有构造函数
     */
    private TaskExecutor() {
        startWorker();
    }

    public static TaskExecutor getInstance(){
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    /**
     * Runs a plain job in the background, outside the task queue.
     */
    public void execute(Runnable runnable) {
        ThreadUtils.execute(runnable);
    }

    public boolean addTask(BaseTask task){
        // Rejects null and tasks already waiting. contains uses equals, which BaseTask does not
        // override, so only the same object counts. A task the worker has already taken is no
        // longer queued and can be added again.
        if (task!=null&&!queue.contains(task)){
            boolean success = queue.add(task);
            Logger.debug(TAG,task+"  task-count="+queue.size());
            return success;
        }
        return false;
    }

    /**
     * 取消任务
     */
    public boolean cancelTask(BaseTask task){
        if (task == null) return false;
        boolean canceled = false;
        if (currentTask == task) {
            canceled = task.cancel();
            currentTask = null;
        }
        // True if the task was still queued or if its running instance accepted the cancel.
        return queue.remove(task) || canceled;
    }

    /**
     * 取消任务
     */
    public boolean cancelTaskByID(String taskID){
        // The running task has already been taken from the queue.
        BaseTask current = currentTask;
        if (current != null && TextUtils.equals(current.taskID, taskID)) {
            return cancelTask(current);
        }
        Iterator<BaseTask> it = queue.iterator();
        while (it.hasNext()){
            BaseTask task = it.next();
            if (TextUtils.equals(task.taskID,taskID)){
                if (currentTask == task){
                    task.cancel();
                    currentTask = null;
                }
                queue.remove(task);
                return true;
            }
        }
        return false;
    }

    private void removeTask(BaseTask task) {
        currentTask = null;
        queue.remove(task);
    }

}
