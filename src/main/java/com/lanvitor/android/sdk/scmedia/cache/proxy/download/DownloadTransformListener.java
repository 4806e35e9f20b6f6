/*
 * Turns download task callbacks into OnDownloadListener calls. Progress becomes a whole percentage
 * of the task, and the task's end becomes either a completion with the file path or an error code
 * with a message. With a null listener both callbacks do nothing.
 */
package com.lanvitor.android.sdk.scmedia.cache.proxy.download;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;

public class DownloadTransformListener extends SimpleDownloadListener {

    private OnDownloadListener mListener;

    public DownloadTransformListener(OnDownloadListener listener) {
        this.mListener = listener;
    }

    @Override
    public void progress(DownloadTask task, long currentOffset) {
        if (mListener == null) {
            return;
        }
        BreakpointInfo info = task.getInfo();
        if (info != null) {
            // The percentage is downloaded bytes over total bytes, truncated: 250 of 1000 bytes
            // gives 25. Nothing is reported while the task has no breakpoint info.
            mListener.onProgress(task.getUrl(), (int) ((info.getTotalOffset() * 100) / info.getTotalLength()));
        }
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener4Assist.Listener4Model model) {
        if (mListener == null) {
            return;
        }

        // Error codes run from 0 to 4 by cause. Each uses the exception's message when there is
        // one and a fixed fallback text otherwise. A cause with no case here produces no callback.
        switch (cause) {
            case COMPLETED:
                // An empty path is passed when the task has no file.
                mListener.onComplete(task.getUrl(), task.getFile() == null ? "" : task.getFile().getAbsolutePath());
                break;
            case ERROR:
                mListener.onError(0, realCause == null ? "未知异常" : realCause.getMessage());
                break;
            case CANCELED:
                mListener.onError(1, realCause == null ? "任务取消" : realCause.getMessage());
                break;
            case FILE_BUSY:
                mListener.onError(2, realCause == null ? "文件繁忙" : realCause.getMessage());
                break;
            case SAME_TASK_BUSY:
                mListener.onError(3, realCause == null ? "相同任务占用" : realCause.getMessage());
                break;
            case PRE_ALLOCATE_FAILED:
                mListener.onError(4, realCause == null ? "空间分配异常" : realCause.getMessage());
                break;
        }
    }

}
