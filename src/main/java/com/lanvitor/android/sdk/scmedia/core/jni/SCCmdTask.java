package com.lanvitor.android.sdk.scmedia.core.jni;

import com.lanvitor.android.sdk.scmedia.core.util.SCCmdTaskEngine;

/**
 * Base for a command-line job run through a shared task engine. start or startFirst builds the
 * command with generateCommand and hands the task to the engine. The engine reports back through
 * error, progress and completion, and error and completion then tell the engine to move to the
 * next task. cancel removes the task from the engine and sets a volatile flag that every later
 * progress call returns.
 */
public abstract class SCCmdTask implements ISCCmdTask {
    private String mCommand;
    private volatile boolean isCancelled;

    public SCCmdTask() {
    }

    public void error(int error) {
        this.onError(error);
        //继续下一个任务
        SCCmdTaskEngine.getTaskEngine().next();
    }

    public boolean progress(int progress) {
        this.onProgress(progress);
        // The return is true once cancel has been called since the last start or startFirst.
        return isCancelled;
    }

    public void completion() {
        this.onCompletion();
        //继续执行下一个任务
        SCCmdTaskEngine.getTaskEngine().next();
    }

    protected abstract String generateCommand();

    protected abstract void onCompletion();

    protected abstract void onError(int error);

    protected abstract void onProgress(int progress);

    protected abstract void onCancel();

    public String getCommand() {
        return mCommand;
    }

    @Override
    public void cancel() {
        this.onCancel();
        SCCmdTaskEngine.getTaskEngine().remove(this);
        //记下任务被取消
        isCancelled = true;
    }

    @Override
    public void start() {
        // Clearing the flag first lets a task that was cancelled earlier be started again. A null
        // command means nothing is queued.
        isCancelled = false; //将取消标记清除
        mCommand = generateCommand();
        if (mCommand != null) {
            //将任务放入执行引擎
            SCCmdTaskEngine.getTaskEngine().run(this);
        }
    }

    /**
     * 优先执行
     * 将任务放到最高优先级的执行队列中，以让其立即执行
     */
    public void startFirst() {
        isCancelled = false;
        mCommand = generateCommand();
        if (mCommand != null) {
            //将任务放入执行引擎
            SCCmdTaskEngine.getTaskEngine().runFirst(this);
        }
    }
}
